// Stand-in for Google Mobile Ads: the callbacks an ad would call; the stand-in never calls them.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
