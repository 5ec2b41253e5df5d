/*
 * Shows a list of profile title and value rows in a RecyclerView. A row whose model carries a
 * non-empty phone hides its value text and shows a tappable phone text with a call icon on its
 * right. The activity supplies the list and an OnItemClickListener. onCreateViewHolder inflates
 * profile_item, and onBindViewHolder fills the holder and calls bind, which sends taps on the
 * phone text to the listener with that row's model. Fonts are loaded from FontTypeface once, at
 * construction.
 */
package adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import data.ProfileModel;

import java.util.ArrayList;

import support.FontTypeface;

public class ProfileAdapterTwo extends RecyclerView.Adapter<ProfileAdapterTwo.ViewHolder> {

    private boolean flag1 = false;
    private String number1 = "";

    private static final int SINGLE_REQUEST = 125;
    private int PHONE_PERMISSION_CODE = 3;

    /**
     * Holder class to store the inflated view so that it can be reused.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView titleTextView;
        TextView valueTextView;

        TextView phoneTextView;

        public ViewHolder(View view) {
            super(view);

            titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            valueTextView = (TextView) view.findViewById(R.id.valueTextView);

            phoneTextView = (TextView) view.findViewById(R.id.phoneTextView);
        }

        /**
         * Attaches a tap handler to the phone text that passes this item to the adapter's
         * listener. It is called on every bind, so a reused holder's earlier handler is replaced
         * and a tap always reports the item currently shown.
         */
        public void bind(final ProfileModel item, final ProfileAdapterTwo.OnItemClickListener listener) {
            phoneTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(item);
                }
            });
        }

    }

    private LayoutInflater inflater;
    LinearLayout layout;
    TextView  no_resultTextView;
    private ArrayList<ProfileModel> feedItems;
    private Activity activity;

    String auth_key;

    private final OnItemClickListener listener;
    private final FontTypeface typefaces;
    private final Typeface headerTypeface,subheaderTypeface,descriptionTypeface,tagTypeface;

    /**
     * The owner supplies this callback to react to a tap on a row's phone text; it receives the
     * ProfileModel of that row.
     */
    public interface OnItemClickListener {
        void onItemClick(ProfileModel item);
    }


    /**
     * Constructor to pass and store essential values.
     *
     * @param activity Activity instance.
     */
    public ProfileAdapterTwo(Activity activity, ArrayList<ProfileModel> feedItemList, String auth_key, OnItemClickListener listener) {

        this.feedItems = feedItemList;
        this.activity = activity;

        this.auth_key=auth_key;

        this.listener = listener;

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

        View itemView;
        ViewHolder holder;

        itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.profile_item, parent, false);

        holder = new ViewHolder(itemView);

        itemView.setTag(holder);

        return holder;
    }

    /**
     * Method to attach/map each view in the adapter with the incoming data.
     *
     * @param holder ViewHolder instance.
     * @param position Position of an item in the list.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.bind(feedItems.get(position),listener);

        // Visibility is reset on every bind because holders are reused; without it, a holder that
        // last showed a phone row would keep its value text hidden for a row without a phone.
        holder.phoneTextView.setVisibility(View.GONE);
        holder.valueTextView.setVisibility(View.VISIBLE);

        ProfileModel profileModel = feedItems.get(position);

        holder.titleTextView.setText(profileModel.getTitle());
        holder.valueTextView.setText(profileModel.getValue());

        try {
            // A non-empty phone switches the row to phone mode. If getPhone returns null, equals
            // throws before any view changes, so the catch below leaves the plain value row
            // showing.
            if(!profileModel.getPhone().equals("")){

                number1 = profileModel.getPhone();

                holder.valueTextView.setVisibility(View.GONE);

                holder.phoneTextView.setVisibility(View.VISIBLE);
                holder.phoneTextView.setText(profileModel.getPhone());

                Drawable d = activity.getResources().getDrawable(R.drawable.call_icon);

                // setCompoundDrawables draws a drawable at its current bounds, so they must be set
                // first. Here the icon becomes a 40 by 40 pixel square placed at the right end of
                // the phone text.
                d.setBounds( 0,0,40,40 );

                holder.phoneTextView.setCompoundDrawables( null, null, d, null );

            }

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {

        return feedItems.size();
    }

    /**
     * Reports whether the TextView's editable text holds at least one ImageSpan anywhere between 0
     * and its length. Any exception while reading the spans is swallowed and leaves the result
     * false.
     */
    public boolean hasImageSpan(TextView view){
        Editable string = view.getEditableText();
        boolean has = false;
        try {
            ImageSpan[] spans = string.getSpans(0, string.length(), ImageSpan.class);
            if(spans.length > 0){
                has = true;
            }
        } catch (Exception e) {}
        return has;
    }

}
