/*
 * Feeds a list of inbox messages to a ListView through the BaseAdapter contract, building each row
 * on demand in getView. Each row shows the sender name, email, conversation id and timestamp. It
 * also shows an optional HTML-formatted status message, an optional URL, and a round badge holding
 * the sender's initial. Row views are reused when the list supplies one, but child views are
 * looked up and fonts loaded afresh on every call.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.jaltetor.iqss.R;

import java.util.List;

public class inbox_adapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<FeedItem> feedItems;

    public inbox_adapter(Activity activity, List<FeedItem> feedItems) {
        this.activity = activity;
        this.feedItems = feedItems;
    }
    @Override
    public int getCount() {
        return feedItems.size();
    }

    @Override
    public Object getItem(int location) {
        return feedItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched lazily on the first getView call and kept for later calls.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A non-null convertView is a recycled row and is reused as it is. Every text, visibility
        // and image below is reset, so nothing from the row it showed before remains.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.feed_inbox, null);



        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView timestamp = (TextView) convertView
                .findViewById(R.id.timestamp);
        TextView statusMsg = (TextView) convertView
                .findViewById(R.id.txtStatusMsg);
        ImageView user_pic=(ImageView) convertView.findViewById(R.id.user_pic);
        TextView url = (TextView) convertView.findViewById(R.id.txtUrl);
        TextView senderemail=(TextView) convertView.findViewById(R.id.senderemail);
        TextView con_id=(TextView) convertView.findViewById(R.id.con_id);

        FeedItem item = feedItems.get(position);
        senderemail.setText(item.getsenderemail());
        con_id.setText(item.getcon_id());
        name.setText(item.getName());
        ImageView stamp=(ImageView) convertView.findViewById(R.id.stamp);
        // Four fonts are loaded from assets on each call, using file paths held in string
        // resources.
        Typeface medium = Typeface.createFromAsset(activity.getAssets(), activity.getApplicationContext().getResources().getString(R.string.semibold_opensan));
        Typeface regular= Typeface.createFromAsset(activity.getAssets(),activity.getApplicationContext().getResources().getString(R.string.regular_opensan));
        Typeface lightitalic = Typeface.createFromAsset(activity.getAssets(),activity.getApplicationContext().getResources().getString(R.string.light_italic_opensan));
        Typeface light = Typeface.createFromAsset(activity.getAssets(),activity.getApplicationContext().getResources().getString(R.string.light_opensan));
        name.setTypeface(medium);
        statusMsg.setTypeface(regular);
        timestamp.setTypeface(lightitalic);
        senderemail.setTypeface(light);
        timestamp.setText(item.getTimeStamp());

        // Check for empty status message
        if (!TextUtils.isEmpty(item.getStatus())) {
            // The status is parsed as HTML, so markup in the message is rendered rather than shown
            // as text.
            statusMsg.setText(Html.fromHtml(item.getStatus()));
            statusMsg.setVisibility(View.VISIBLE);
        } else {
            // status is empty, remove from view
            statusMsg.setVisibility(View.GONE);
        }

        // Checking for null feed url
        if (item.getUrl() != null) {
            // Only null hides the URL view. An empty string still makes the view visible with no
            // text.
            url.setText(item.getUrl());
            url.setVisibility(View.VISIBLE);
        } else {
            // url is null, remove from the view
            url.setVisibility(View.GONE);
        }
        // A random Material colour is picked on every call, so the same sender's badge can change
        // colour each time its row is redrawn.
        int color = ColorGenerator.MATERIAL.getRandomColor();

        // The badge label is the first character of the trimmed name, upper-cased by the builder.
        // A null, empty or blank name gives an empty label. Example: "  alex " trims to "alex" and
        // shows "A".
        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound(TextUtils.isEmpty(item.getName()) || item.getName().trim().isEmpty() ? "" : item.getName().trim().substring(0,1).toString(), color);

        stamp.setImageDrawable(drawable);
        return convertView;
    }
}
