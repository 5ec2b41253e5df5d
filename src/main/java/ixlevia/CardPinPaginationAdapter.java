/*
 * Binds a shared list of card-PIN requests to a RecyclerView and asks for the next page once the
 * user reaches the end. The scroll listener sets loading and calls onLoadMore, and the caller must
 * call setLoaded after the page arrives, or no later page is ever requested. Rows are bound by
 * view type, and an edit tap opens CardPinDialog with the row's id, position and model. The
 * dialog's new reason comes back through setData, which updates that row in place.
 */
package ixlevia;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import java.util.ArrayList;

import Database.SQLiteHandler;
import utilites.OnLoadMoreListener;

/** Card-PIN requests, a page at a time (null rows are the loading row); own pending requests can be edited. */
public class CardPinPaginationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_PROG = 0;
    private static final int VIEW_ITEM = 1;
    private final CardPinListing activity;
    private final ArrayList<CardPinModel> results;
    /**
     * Read once from the local SQLite user record at construction; user types "4" and "6" never
     * get the edit button.
     */
    private final String user_type;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * Stops the same page from being requested twice: it is set true just before onLoadMore and
     * cleared only by setLoaded.
     */
    private boolean loading;

    public CardPinPaginationAdapter(CardPinListing activity, ArrayList<CardPinModel> results, RecyclerView recyclerView) {
        this.activity = activity;
        this.results = results;
        SQLiteHandler db = new SQLiteHandler(activity);
        user_type = db.getUserDetails().get("user_type");
        db.close();
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Fires only when the list can't scroll further down and the last item is visible;
                // with 20 items, position 19 must be on screen.
                if (!recyclerView.canScrollVertically(1) && !loading && onLoadMoreListener != null
                        && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                    loading = true;
                    onLoadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public void setLoaded() {
        loading = false;
    }

    /** The reason of the row at pos (with this id) was changed in CardPinDialog. */
    public void setData(String pos, String id, String reason) {
        // The position arrives as a string extra; null gives -1 and skips the update, while
        // non-numeric text makes parseInt throw.
        int position = pos == null ? -1 : Integer.parseInt(pos);
        // The id check stops the reason from landing on a different request if that position now
        // holds another row.
        if (position >= 0 && position < results.size() && results.get(position) != null
                && results.get(position).getId().equals(id)) {
            results.get(position).setReason(reason);
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return results.get(position) == null ? VIEW_PROG : VIEW_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_ITEM) {
            return new ViewHolder(inflater.inflate(R.layout.card_pin_list_item, parent, false));
        }
        // An anonymous subclass, because RecyclerView.ViewHolder is abstract; the progress row has
        // no views to bind.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_progress, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Progress rows have nothing to bind.
        if (!(holder instanceof ViewHolder)) {
            return;
        }
        final ViewHolder row = (ViewHolder) holder;
        final CardPinModel item = results.get(position);
        row.requested_by.setText(item.getRequested_by());
        row.role.setText(item.getRole());
        row.requested_date.setText(item.getRequested_date());
        row.reason.setText(item.getReason());
        row.status.setText(item.getStatus());
        // Example: status_value "0" with user type "2" shows the button; status_value "1", or user
        // type "4", hides it.
        boolean editable = "0".equals(item.getStatus_value()) && !"4".equals(user_type) && !"6".equals(user_type);
        row.edit_button.setVisibility(editable ? View.VISIBLE : View.GONE);
        row.edit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CardPinDialog.class);
                intent.putExtra("SELECTED_ID", item.getId());
                // Read at click time rather than captured at bind time, so it matches the row's
                // current place; a NO_POSITION value of -1 makes setData ignore the edit later.
                intent.putExtra("SELECTED_POSITION", String.valueOf(row.getAdapterPosition()));
                // The whole model travels to the dialog as a Serializable extra.
                intent.putExtra("SELECTED_ROW", item);
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView requested_by, role, requested_date, reason, status, edit_button;

        ViewHolder(View itemView) {
            super(itemView);
            requested_by = (TextView) itemView.findViewById(R.id.requested_by);
            role = (TextView) itemView.findViewById(R.id.role);
            requested_date = (TextView) itemView.findViewById(R.id.requested_date);
            reason = (TextView) itemView.findViewById(R.id.reason);
            status = (TextView) itemView.findViewById(R.id.status);
            edit_button = (TextView) itemView.findViewById(R.id.edit_button);
        }
    }
}
