/*
 * Shows feed entries as timetable rows. Each row gets a name, a timestamp, an optional status
 * message and an optional URL, with semibold and regular Open Sans typefaces loaded from assets.
 * getView reuses a recycled row when one is given, and it hides the status or URL view when the
 * item has none.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import java.util.List;

public class timetable_adapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<FeedItem> feedItems;


    public timetable_adapter(Activity activity, List<FeedItem> feedItems) {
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

    /**
     * The position serves as the id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.feed_timetable, null);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView timestamp = (TextView) convertView
                .findViewById(R.id.timestamp);
        TextView statusMsg = (TextView) convertView
                .findViewById(R.id.txtStatusMsg);
        TextView url = (TextView) convertView.findViewById(R.id.txtUrl);

        FeedItem item = feedItems.get(position);

        name.setText(item.getName());
        timestamp.setText(item.getTimeStamp());

        Typeface typeFace1 = Typeface.createFromAsset(activity.getAssets(),
                activity.getApplicationContext().getResources().getString(R.string.semibold_opensan));
        Typeface typeFace_ = Typeface.createFromAsset(activity.getAssets(),
                activity.getApplicationContext().getResources().getString(R.string.regular_opensan));
        name.setTypeface(typeFace1);
        statusMsg.setTypeface(typeFace_);
        timestamp.setTypeface(typeFace_);
        // Chcek for empty status message
        if (!TextUtils.isEmpty(item.getStatus())) {
            statusMsg.setText(item.getStatus());
            statusMsg.setVisibility(View.VISIBLE);
        } else {
            // status is empty, remove from view
            statusMsg.setVisibility(View.GONE);
        }

        // Checking for null feed url
        if (item.getUrl() != null) {
            url.setText(item.getUrl());
            url.setVisibility(View.VISIBLE);
        } else {
            // url is null, remove from the view
            url.setVisibility(View.GONE);
        }

        return convertView;
    }
}
