/*
 * Help screen on which both the back icon and the cancel text act like the system back button,
 * while the third control calls AppForestUtility.openWhatsApp with this activity.
 */
package app.forest.storysaver;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.forest.utility.AppForestUtility;

public class App_Forest_HelpActivity extends Activity {
    /**
     * Each of these views is bound in onCreate and given its click listener there.
     */
    ImageView back;
    TextView txtBtnCancelDialog;
    TextView txtBtnOpenWhatsApp;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_forest_help);


        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        txtBtnCancelDialog = findViewById(R.id.txtBtnCancelDialog);
        txtBtnCancelDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        txtBtnOpenWhatsApp = findViewById(R.id.txtBtnOpenWhatsApp);
        txtBtnOpenWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AppForestUtility.openWhatsApp(App_Forest_HelpActivity.this);
            }
        });
    }
}
