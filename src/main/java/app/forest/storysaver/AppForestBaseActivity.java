package app.forest.storysaver;

import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import app.forest.utility.AppForestUtility;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Base of the screens that show a banner and toasts.
 */
public class AppForestBaseActivity extends AppCompatActivity {

    /**
     * Puts a banner for the given ad unit into the container and asks it for an ad.
     */
    protected void loadAds(FrameLayout container, String adUnitId) {
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void showToast(String message) {
        AppForestUtility.showToast(this, message);
    }
}
