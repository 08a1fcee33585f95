/*
 * Binds each status in a list it shares with its owner to a row showing that file's picture. A tap
 * starts AppForestStatusDetails with the whole list, the row's position and the status kind. Both
 * static helpers, one building the row and one loading its picture, are also used by
 * AppForestSaveAdapter, so both lists look alike. The list is held by reference and read live on
 * every bind and count. Whoever refills it must notify the adapter before rows are bound again.
 */
package app.forest.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.forest.model.AppForestModelStatus;
import app.forest.storysaver.AppForestStatusDetails;
import app.forest.storysaver.R;
import app.forest.utility.AppForestViewWrapper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows of the Status page over the list it is given, which the page refills in place. A tap opens
 * the status viewer at that row.
 */
public class AppForestCheckAdapter extends RecyclerView.Adapter<AppForestViewWrapper<View>> {
    private final Context context;
    /**
     * The owner's list, not a copy. getItemCount and onBindViewHolder read its current size and
     * items.
     */
    private final ArrayList<AppForestModelStatus> list;
    /**
     * Never used for drawing. It is only passed on to the viewer as EXTRA_STATUS.
     */
    private final int status;

    public AppForestCheckAdapter(Context context, ArrayList<AppForestModelStatus> list, int status) {
        this.context = context;
        this.list = list;
        this.status = status;
    }

    /**
     * The row layout both adapters share.
     */
    static AppForestViewWrapper<View> createRow(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent only
        // supplies the layout params.
        return new AppForestViewWrapper<>(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_forest_status_item, parent, false));
    }

    /**
     * Glide decodes the picture, or a frame of a video, straight from the file.
     */
    static void showPicture(View row, String filePath) {
        // DiskCacheStrategy.NONE keeps Glide from writing to its disk cache, so every bind decodes
        // the file again.
        Glide.with(row.getContext()).load(Uri.fromFile(new File(filePath)))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into((ImageView) row.findViewById(R.id.imgStatus));
    }

    @Override
    public AppForestViewWrapper<View> onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent);
    }

    @Override
    public void onBindViewHolder(AppForestViewWrapper<View> holder, int position) {
        showPicture(holder.itemView, list.get(position).filePath);
        // The listener keeps the holder rather than this position, because the row's position can
        // shift after binding.
        holder.itemView.setOnClickListener(new openDetails(holder));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class openDetails implements View.OnClickListener {
        private final AppForestViewWrapper<View> holder;

        openDetails(AppForestViewWrapper<View> holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(context, AppForestStatusDetails.class);
            // The ArrayList goes into the Intent as a Serializable extra, so every
            // AppForestModelStatus in it must be serializable too.
            intent.putExtra(AppForestStatusDetails.EXTRA_LIST_MODEL_STATUS, list);
            // Read at tap time, not bind time, so a row that moved since binding opens the viewer
            // at its current index.
            intent.putExtra(AppForestStatusDetails.EXTRA_POSITION, holder.getAdapterPosition());
            intent.putExtra(AppForestStatusDetails.EXTRA_STATUS, status);
            context.startActivity(intent);
        }
    }
}
