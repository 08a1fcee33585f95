package app.forest.utility;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transformer base: unless paging is enabled, a page is kept in place while it scrolls, and
 * the subclass's onTransform then animates it.
 */
public abstract class AppForestBaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View page, float position);

    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(isPagingEnabled() ? 0 : -page.getWidth() * position);
        onTransform(page, position);
    }

    protected boolean isPagingEnabled() {
        return false;
    }
}
