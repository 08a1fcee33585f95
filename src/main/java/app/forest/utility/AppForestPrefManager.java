/*
 * Wraps one private preferences file for a set of permission flags and a flag that records whether
 * the how-to dialog was shown.
 */
package app.forest.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class AppForestPrefManager {

    private static final String PRE_NAME = "app_pref";

    /**
     * Static and set only when null, so the first context passed in loads the file and every later
     * instance shares it.
     */
    private static SharedPreferences pref;
    private SharedPreferences.Editor editor;

    public static final String KEY_DIALOG_HOW_TO = "dialog_how_to";

    public AppForestPrefManager(Context context) {
        if (pref == null) {
            pref = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
        }
    }

    public void setPermissionStatus(String permission, boolean status) {
        editor = pref.edit();
        editor.putBoolean(permission, status);
        // commit writes to storage synchronously before returning.
        editor.commit();
    }

    /**
     * A permission that was never stored reads as false.
     */
    public boolean getPermissionStatus(String permission) {
        return pref.getBoolean(permission, false);
    }

    public void setDialogHowToIsShown() {
        editor = pref.edit();
        editor.putBoolean(KEY_DIALOG_HOW_TO, true);
        editor.commit();
    }

    public boolean isDialogHowToShown() {
        return pref.getBoolean(KEY_DIALOG_HOW_TO, false);
    }


}
