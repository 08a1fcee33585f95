/*
 * Page transformer that tilts each page around its bottom centre by 18.75 degrees for each
 * page-width of offset: position 1 gives 18.75, position -1 gives -18.75, and position 0 stays
 * upright.
 */
package app.forest.utility;

import android.view.View;

public class AppForestRotateDownTransformer extends AppForestBaseTransformer {

    private static final float ROT_MOD = -15.0f;

    @Override
    protected void onTransform(View view, float position) {
        final float height = view.getHeight();
        final float rotation = ROT_MOD * position * -1.25f;

        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(height);
        view.setRotation(rotation);
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
}
