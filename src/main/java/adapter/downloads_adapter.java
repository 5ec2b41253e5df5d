/*
 * Fills a ListView with downloadable files from FeedItem objects, one feed_downloads row per item.
 * getView reuses a recycled row when it is given one, tints its colour view from a fixed
 * five-colour palette by position, shows the description only for user types 1, 2 and 3, and
 * applies fonts taken from a FontTypeface helper in the constructor. Tapping a row's download
 * button hands the item's URL to whichever app handles ACTION_VIEW.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import java.util.List;

import support.FontTypeface;

public class downloads_adapter extends BaseAdapter {
    private List<FeedItem> feedItems;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Palette cycled by row position, so neighbouring rows differ and the pattern repeats every
     * five rows.
     */
    private int[] colors = new int[] { Color.parseColor("#5491d0"), Color.parseColor("#ff6180"),
            Color.parseColor("#8d84ff"), Color.parseColor("#feaa50"), Color.parseColor("#11c350") };

    private final FontTypeface typefaces;
    private final Typeface headerTypeface, subheaderTypeface, descriptionTypeface, tagTypeface;

    /**
     * Compared with equals in getView, so it must be non-null.
     */
    String user_type;
    public downloads_adapter(Activity activity, List<FeedItem> feedItems,String user_type) {
        this.activity = activity;
        this.feedItems = feedItems;
        this.user_type=user_type;

        typefaces=new FontTypeface(activity);
        headerTypeface=typefaces.getHeaderTypeface();
        subheaderTypeface=typefaces.getSubheaderTypeface();
        descriptionTypeface=typefaces.getDescriptionTypeface();
        tagTypeface=typefaces.getTagTypeface();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is fetched once, on the first getView call, and cached in the field.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled convertView is reused as is, so every field that differs per item has to be
        // set again below.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.feed_downloads, null);

        // Wraps the position into the palette; position 7 gives 7 % 5 = 2, the third colour.
        int colorPos = position % colors.length;

        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView descriptionView = (TextView) convertView.findViewById(R.id.descriptionView);
        TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
        View color_view = convertView.findViewById(R.id.color_view);
        color_view.setBackgroundColor(colors[colorPos]);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView button = (TextView) convertView.findViewById(R.id.download_button);
        final TextView urlView = (TextView) convertView.findViewById(R.id.txtUrl);
        final FeedItem item = feedItems.get(position);

        title.setText(item.getName());
        if(user_type.equals("1")|| user_type.equals("2") || user_type.equals("3")) {
            // matches("") is true only for the empty string, so a description made of spaces is
            // still shown; visible text gets a three-space indent.
            if (item.getDescription() == null || item.getDescription().matches(""))
                descriptionView.setVisibility(View.GONE);
            else {
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText("   "+item.getDescription());
            }
        }else {
            descriptionView.setVisibility(View.GONE);
        }

        name.setText("- "+item.getCreatedBy());

        // Checking for null feed url
        if (item.getUrl() != null) {
            urlView.setText(item.getUrl());

        } else {
            urlView.setVisibility(View.GONE);
        }

        // Any exception from getTimeStamp or setText is swallowed, leaving the timestamp view with
        // whatever text it already had.
        try {
            // Feed timestamp
            timestamp.setText(item.getTimeStamp());
        }
        catch (Exception e){ }

        title.setTypeface(headerTypeface);
        timestamp.setTypeface(descriptionTypeface);
        name.setTypeface(descriptionTypeface);
        button.setTypeface(headerTypeface);
        descriptionView.setTypeface(descriptionTypeface);

        // The listener reads the item captured for this row; a null URL makes the tap do nothing,
        // and otherwise the parsed URI is handed to an ACTION_VIEW intent.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (item.getUrl() == null)
                    return;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(item.getUrl()));
                activity.startActivity(i);
            }
        });
        return convertView;
    }

}
