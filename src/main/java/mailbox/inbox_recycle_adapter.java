/*
 * RecyclerView adapter for inbox entries that shows the name, time, sender, conversation id and
 * status text on each row. A row gets a Glide-loaded picture when an image path exists and a round
 * coloured letter badge when it does not. Tapping a row finds its entry through the holder stored
 * in the view tag and opens the message view, passing the entry's fields as extras. filiter
 * rebuilds the visible list from a snapshot supplied by set_items and reports whether the result
 * is empty.
 */
package mailbox;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.jaltetor.iqss.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import utilites.inbox_intent;

/**
 * The adapter itself is the click listener set on every row view in onCreateViewHolder.
 */
public class inbox_recycle_adapter extends RecyclerView.Adapter<inbox_recycle_adapter.ViewHolder> implements View.OnClickListener {

    private List<FeedItem_inbox> feedItemInboxes;
    /**
     * Snapshot read by filiter; it starts empty and is filled only by set_items.
     */
    private List<FeedItem_inbox> temp_array;
    LinearLayout layout;
    TextView no_resultTextView;
    private LayoutInflater inflater;
    private Activity activity;
    String auth_key;
    public inbox_recycle_adapter(Activity activity, List<FeedItem_inbox> feedItems, String auth_key) {
        this.feedItemInboxes = feedItems;
        this.activity = activity;
        temp_array = new ArrayList<FeedItem_inbox>();
        this.auth_key = auth_key;
    }


    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int i) {

        //Create a new view.
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feed_inbox, parent, false);
        // The holder is stored as the view tag so that onClick can recover the row's position.
        v.setOnClickListener(this);
        final ViewHolder holder = new ViewHolder(v);
        v.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {

        final FeedItem_inbox item = feedItemInboxes.get(i);
        final ColorGenerator generator = ColorGenerator.MATERIAL; // or use DEFAULT
        // A random colour is picked from the material palette on every bind, so a badge can change
        // colour when its row is bound again.
        int color1 = generator.getRandomColor();

        viewHolder.name.setText(item.getName());
        viewHolder.timestamp.setText(item.getTimeStamp());
        // The sender line shows the item's url value.
        viewHolder.senderemail.setText(item.getUrl());
        viewHolder.con_id.setText(item.getcon_id());
        viewHolder.statusMsg.setText(item.getStatus());
        // Glide shows profile_head while loading, and dontAnimate disables the crossfade.
        if(feedItemInboxes.get(i).getImge() !=null) {
            Glide.with(activity).load(feedItemInboxes.get(i).getImge()).placeholder(R.drawable.profile_head).dontAnimate().into(viewHolder.pic);
        }

        else {
            // round badge with the first letter of the name
            TextDrawable drawable1 = TextDrawable.builder()
                    .beginConfig()
                    .width(50)  // width in px
                    .height(50) // height in px
                    .bold()
                    .toUpperCase()
                    .endConfig()
                    .buildRound(item.getName().trim().isEmpty() ? "" : "" + item.getName().trim().substring(0, 1).toString(), color1);
            // The badge is a 50 by 50 px circle holding the first letter of the trimmed,
            // uppercased name: "  bob " becomes "B", and a blank name gives an empty badge.
            viewHolder.pic.setImageDrawable(drawable1);
        }
    }

    public int getItemCount() {
        return feedItemInboxes.size();
    }

    @Override
    public void onClick(final View v) {
        try {
            final RecyclerView.ViewHolder holder = (RecyclerView.ViewHolder) v.getTag();
            // getLayoutPosition gives the row's current position, which reads the entry from the
            // visible list; any exception here is logged and the tap is ignored.
            final FeedItem_inbox item = feedItemInboxes.get(holder.getLayoutPosition());
            Intent intent = new Intent(activity, inbox_intent.class);
            intent.putExtra("header", item.getName());
            intent.putExtra("content", item.getStatus());
            intent.putExtra("date", item.getTimeStamp());
            // A null image path is sent as an empty string, so the receiving screen always gets a
            // string.
            if (item.getImge() != null) {
                intent.putExtra("image_path", item.getImge());
            } else {
                intent.putExtra("image_path", "");
            }
            // The from extra carries the url value, while sender_email carries the separate sender
            // email getter.
            intent.putExtra("from", item.getUrl());
            intent.putExtra("con_id", item.getcon_id());
            intent.putExtra("sender_email", item.getsenderemail());
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the visible list and refills it from the snapshot. An empty query copies every entry;
     * otherwise only names containing the query, compared in lowercase, are kept. Returns true
     * when nothing matched, so the caller can show a no-results view. If set_items was never
     * called, every query returns true.
     */
    public boolean filiter(String charText) {
        charText = charText.toString().toLowerCase(Locale.getDefault());
        Log.e("list", charText);
        feedItemInboxes.clear();
        if (charText.length() == 0) {
            feedItemInboxes.addAll(temp_array);
        } else {
            for (FeedItem_inbox wp : temp_array) {
                if (wp.getName().toLowerCase(Locale.getDefault())
                        .contains(charText)) {

                    feedItemInboxes.add(wp);
                }
            }
        }
        boolean empty = feedItemInboxes.size() == 0;
        notifyDataSetChanged();
        return empty;
    }

    /**
     * Replaces the snapshot with the given list; call it with the full list before filtering,
     * because filiter reads only from here.
     */
    public void set_items(List<FeedItem_inbox> list) {
        temp_array.clear();
        temp_array.addAll(list);
    }

    /**
     * Looks up each row view once when the holder is created, so binding only sets values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        CircularImageView pic;
        TextView name;
        TextView url;
        TextView timestamp;
        TextView con_id;
        TextView statusMsg;
        TextView senderemail;

        public ViewHolder(View convertView) {
            super(convertView);

            pic = (CircularImageView) convertView.findViewById(R.id.user_pic);
            name = (TextView) convertView.findViewById(R.id.name);
            timestamp = (TextView) convertView.findViewById(R.id.timestamp);
            statusMsg = (TextView) convertView.findViewById(R.id.txtStatusMsg);
            senderemail = (TextView) convertView.findViewById(R.id.senderemail);
            con_id = (TextView) convertView.findViewById(R.id.con_id);


        }
    }
}
