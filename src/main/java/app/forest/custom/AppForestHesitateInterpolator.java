/*
 * Maps progress through two square-root halves that meet at 0.5, so motion starts fast, slows
 * around the midpoint, then speeds up again.
 */
package app.forest.custom;

import android.view.animation.Interpolator;

class AppForestHesitateInterpolator implements Interpolator {
    private static double POW = 0.5;

    @Override
    public float getInterpolation(float input) {
        if ((input < 0.5))
            return (float) Math.pow((input * 2), POW) * 1 / 2;
        else
            return (float) Math.pow((1 - input) * 2, POW) * -1 / 2 + 1;
    }
}
