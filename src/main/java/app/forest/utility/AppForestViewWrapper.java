/*
 * A RecyclerView holder that only keeps the given view, typed to its view class.
 */
package app.forest.utility;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class AppForestViewWrapper <V extends View> extends RecyclerView.ViewHolder {
    public AppForestViewWrapper(V itemView) {
        super(itemView);
    }
}
