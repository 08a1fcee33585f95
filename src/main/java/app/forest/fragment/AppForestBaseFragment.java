package app.forest.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments.
 */
public class AppForestBaseFragment extends Fragment {
}
