/*
 * Shows a splash layout and, after a fixed delay, opens the main activity and finishes itself, so
 * back from the main screen does not return here.
 */
package app.forest.storysaver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class AppForestStatusSplash extends Activity {
    /**
     * Delay in milliseconds: 5000 opens the main screen five seconds after onCreate.
     */
    private static int SPLASH_TIME_OUT = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_forest_crown_splash);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(AppForestStatusSplash.this, AppForestMainActivity.class));
                finish();
            }
        }, SPLASH_TIME_OUT);
    }

    @Override
    public void onBackPressed() {
        // System.exit ends the process, so the delayed launch of the main screen never runs.
        System.exit(0);
        finish();
    }
}
