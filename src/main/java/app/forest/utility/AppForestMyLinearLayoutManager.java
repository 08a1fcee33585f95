package app.forest.utility;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Vertical list layout used by the status and saved lists.
 */
public class AppForestMyLinearLayoutManager extends LinearLayoutManager {
    public AppForestMyLinearLayoutManager(Context context) {
        super(context);
    }
}
