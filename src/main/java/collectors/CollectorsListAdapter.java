/*
 * Shows a list of collector records in a RecyclerView and turns three taps on each row into
 * actions. Tapping the phone hands the record to the caller's listener, view opens
 * CollectorDetails with the whole record, and edit opens AddCollector with the record's id. The
 * adapter keeps the list it was given, so the owner changes that list and then calls updateAdapter
 * to redraw.
 */
package collectors;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import java.util.ArrayList;

/** The parent's own collectors: call, view (with shares) and edit. */
public class CollectorsListAdapter extends RecyclerView.Adapter<CollectorsListAdapter.ViewHolder> {

    /**
     * Callback for a tap on a row's phone field; it receives that row's record.
     */
    public interface OnItemClickListener {
        void onItemClick(CollectorModel item);
    }

    private Activity activity;
    private ArrayList<CollectorModel> items = new ArrayList<>();
    private OnItemClickListener listener;

    public CollectorsListAdapter() {
    }

    public CollectorsListAdapter(Activity activity, ArrayList<CollectorModel> items, String auth_key, OnItemClickListener listener, RecyclerView recyclerView) {
        this.activity = activity;
        // The caller's list object itself is stored, not a copy, so changes the caller makes to it
        // show once updateAdapter is called.
        this.items = items;
        this.listener = listener;
    }

    /**
     * Redraws every row; call it after changing the list passed to the constructor.
     */
    public void updateAdapter() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.collectors_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final CollectorModel item = items.get(position);
        holder.name.setText(item.getName());
        holder.identifier.setText(item.getIdentifier());
        holder.category.setText(item.getCategory());
        holder.phone.setText(item.getPhone());
        holder.address.setText(item.getAddress());
        // Click handlers are set on every bind because holders are recycled between rows. Each new
        // handler captures the record now at this position, so a reused row never acts on the
        // record it showed before.
        holder.phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });
        holder.view_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CollectorDetails.class);
                // The whole record goes as a Serializable extra under "array", and INTENT carries
                // COLLECTORS_LIST to the target screen.
                intent.putExtra("array", item);
                intent.putExtra("INTENT", "COLLECTORS_LIST");
                activity.startActivity(intent);
            }
        });
        holder.edit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AddCollector.class);
                intent.putExtra("SELECTED_ID", item.getId());
                intent.putExtra("INTENT", "EDIT_COLLECTOR");
                activity.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up a row's seven views once, when the holder is made, so binding only sets text and
     * listeners. The view and edit buttons are cast to TextView too, so the layout must declare
     * these ids as TextViews or subclasses of it.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, identifier, category, phone, address, view_button, edit_button;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            identifier = (TextView) itemView.findViewById(R.id.identifier);
            category = (TextView) itemView.findViewById(R.id.category);
            phone = (TextView) itemView.findViewById(R.id.phone);
            address = (TextView) itemView.findViewById(R.id.address);
            view_button = (TextView) itemView.findViewById(R.id.view_button);
            edit_button = (TextView) itemView.findViewById(R.id.edit_button);
        }
    }
}
