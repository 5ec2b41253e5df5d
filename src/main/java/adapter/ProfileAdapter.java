package adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import data.ProfileModel;

import java.util.List;

import support.FontTypeface;

/**
 * Shows each ProfileModel as a title/value row from profile_item_new. The list is kept by
 * reference, so changes made to it elsewhere must be followed by a notify call on this adapter
 * before the next bind.
 */
public class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ViewHolder> {

    /**
     * Holder class to store the inflated view so that it can be reused.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView titleTextView;
        TextView valueTextView;

        public ViewHolder(View view) {
            super(view);

            titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            valueTextView = (TextView) view.findViewById(R.id.valueTextView);
        }
    }

    private LayoutInflater inflater;
    LinearLayout layout;
    TextView  no_resultTextView;
    private List<ProfileModel> items;
    private Activity activity;

    String auth_key;

    private final FontTypeface typefaces;
    private final Typeface headerTypeface,subheaderTypeface,descriptionTypeface,tagTypeface;


    /**
     * Constructor to pass and store essential values.
     *
     * @param activity Activity instance.
     */
    public ProfileAdapter(Activity activity, List<ProfileModel> items, String auth_key) {

        // A null items list throws NullPointerException here, before any field is assigned.
        for (ProfileModel profileModelModel : items) {
            Log.e("lucas = ", profileModelModel.getTitle());
        }

        this.items = items;
        this.activity = activity;

        this.auth_key=auth_key;

        typefaces = new FontTypeface(activity);

        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();
    }

    /**
     * Called when RecyclerView needs a new RecyclerView.ViewHolder of the given type to represent
     * an item.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // This loop runs once for every new holder, so its cost is the list size times the number
        // of holders created.
        for (ProfileModel profileModelModel : items) {
            Log.e("lu = ", profileModelModel.getTitle());
        }

        View itemview;
        ViewHolder viewHolder;

        // Passing parent gives the row its layout params. attachToRoot is false because
        // RecyclerView adds the view itself.
        itemview = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.profile_item_new, parent, false);

        viewHolder = new ViewHolder(itemview);

        // The tag lets code that holds only the item view get back to its holder.
        itemview.setTag(viewHolder);

        return viewHolder;
    }

    /**
     * Method to attach/map each view in the adapter with the incoming data.
     *
     * @param holder ViewHolder instance.
     * @param position Position of an item in the list.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Position indexes items directly, so it is valid only while the list matches what the
        // adapter last reported.
        Log.e("luca = ", items.get(position).getTitle());

        ProfileModel profileModel = items.get(position);

        holder.titleTextView.setText(profileModel.getTitle());
        holder.valueTextView.setText(profileModel.getValue());

    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {

        return items.size();
    }

}
