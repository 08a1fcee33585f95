/*
 * Shows saved files with the same row layout and picture loading as AppForestCheckAdapter. Each
 * row also has a delete mark, visible only in delete mode. The deleteMode flag decides what a tap
 * does: open AppForestSavedDetails with the list and position, or delete that file from the saved
 * folder and drop its row. When a deletion empties the list, the adapter leaves delete mode and
 * then calls the Listener, if one is set. The list belongs to the owner and rows are removed from
 * it directly.
 */
package app.forest.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import app.forest.model.AppForestModelSaved;
import app.forest.storysaver.AppForestSavedDetails;
import app.forest.storysaver.R;
import app.forest.utility.AppForestUtility;
import app.forest.utility.AppForestViewWrapper;

import java.util.ArrayList;

/**
 * Rows of saved files over the list it is given. A tap opens the saved viewer at that row; in
 * delete mode it deletes that file and its row instead, and deleting the last row ends delete mode.
 */
public class AppForestSaveAdapter extends RecyclerView.Adapter<AppForestViewWrapper<View>> {

    /**
     * Hears that delete mode ended because the list became empty.
     */
    public interface Listener {
        void onListClearListener();
    }

    private final Context context;
    private final ArrayList<AppForestModelSaved> list;
    private final int status;
    /**
     * Read at bind time to show or hide the marks and at click time to pick the action. A change
     * only reaches the marks through the rebind in setDeleteMode.
     */
    private boolean deleteMode = false;
    /**
     * May stay null. It is checked before the one call made to it.
     */
    private Listener listener;

    public AppForestSaveAdapter(Context context, ArrayList<AppForestModelSaved> list, int status) {
        this.context = context;
        this.list = list;
        this.status = status;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    /**
     * Redraws the rows so the delete marks show or hide.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        // Rebinds every row, which also reruns each Glide load.
        notifyDataSetChanged();
    }

    @Override
    public AppForestViewWrapper<View> onCreateViewHolder(ViewGroup parent, int viewType) {
        return AppForestCheckAdapter.createRow(parent);
    }

    @Override
    public void onBindViewHolder(AppForestViewWrapper<View> holder, int position) {
        AppForestCheckAdapter.showPicture(holder.itemView, list.get(position).filePath);
        // GONE rather than INVISIBLE, so outside delete mode the mark takes no space in the row.
        holder.itemView.findViewById(R.id.imgDelete).setVisibility(deleteMode ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new onRowClick(holder));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class onRowClick implements View.OnClickListener {
        private final AppForestViewWrapper<View> holder;

        onRowClick(AppForestViewWrapper<View> holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION (-1) while the row has no place in the adapter, such as just after its
            // removal. A tap then does nothing.
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            if (!deleteMode) {
                Intent intent = new Intent(context, AppForestSavedDetails.class);
                intent.putExtra(AppForestSavedDetails.EXTRA_LIST_MODEL_STATUS, list);
                intent.putExtra(AppForestSavedDetails.EXTRA_POSITION, position);
                intent.putExtra(AppForestSavedDetails.EXTRA_STATUS, status);
                context.startActivity(intent);
            } else if (AppForestUtility.deleteFileInSavedDir(list.get(position).filePath)) {
                // The item is removed from the list before notifyItemRemoved, so the count already
                // matches. For example, with 3 rows, tapping row 0 leaves 2 items and the rows
                // below shift up, so the next top row is position 0 again.
                list.remove(position);
                notifyItemRemoved(position);
                if (list.isEmpty()) {
                    // Delete mode ends before the listener runs, so the owner already sees
                    // isDeleteMode() as false when it is told.
                    setDeleteMode(false);
                    if (listener != null) {
                        listener.onListClearListener();
                    }
                }
            }
        }
    }
}
