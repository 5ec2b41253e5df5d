/*
 * List adapter for inbox entries that inflates a row per position and fills in the name and
 * timestamp. Each sender picture comes from a shared bitmap cache or, if it is not there, from the
 * server. A picture arrives as Base64 text in a JSON reply, is decoded, is stored in the cache
 * under the entry id and is set on the row's image view. A second list keeps a snapshot of
 * entries, so filiter can rebuild the visible list from it with a case-insensitive name match.
 */
package mailbox;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.jaltetor.iqss.R;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class inbox_adapter extends BaseAdapter {
    private Activity activity;
    /**
     * Visible list, shared with the caller, which filiter empties and refills.
     */
    private List<FeedItem_inbox> feedItemInboxes;
    private LayoutInflater inflater;
    WeakReference<ImageView> reference;
    /**
     * Snapshot that filiter uses as its source; it starts as a copy of the list passed to the
     * constructor.
     */
    private List<FeedItem_inbox> temp_array;

    public inbox_adapter(Activity activity, List<FeedItem_inbox> feedItems) {
        Log.e("ok", "ok");
        this.activity = activity;
        this.feedItemInboxes = feedItems;
        temp_array = new ArrayList<FeedItem_inbox>();
        // Copies the entries at construction time, so later additions to the caller's list do not
        // reach this snapshot.
        temp_array.addAll(feedItemInboxes);

    }

    public void set_items(List<FeedItem_inbox> list) {

        // Appends to the snapshot without clearing it, so entries passed twice appear twice in
        // filter results.
        temp_array.addAll(list);

    }

    @Override
    public int getCount() {
        return feedItemInboxes.size();
    }

    @Override
    public Object getItem(int location) {
        return feedItemInboxes.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call instead of reusing convertView, so each row gets a
        // fresh holder and image view.
        View view = inflater.inflate(R.layout.feed_inbox, null);
        final ViewHolder holder = new ViewHolder();
        holder.pic = (CircularImageView) view.findViewById(R.id.user_pic);
        view.setTag(holder);


        TextView name = (TextView) view.findViewById(R.id.name);
        TextView timestamp = (TextView) view.findViewById(R.id.timestamp);

        FeedItem_inbox item = feedItemInboxes.get(position);
        name.setText(item.getName());
        ImageView imageView = ((ImageView) view.findViewById(R.id.user_pic));
        // The placeholder is set first, so a row shows the default head until a picture arrives.
        imageView.setImageResource(R.drawable.profile_head);
        timestamp.setText(item.getTimeStamp());

        // use the cached picture, otherwise fetch it from the server
        Bitmap bitmap = appcontroller.getInstance().getBitmap("" + item.getId());
        if (bitmap != null) {

            holder.pic.setImageBitmap(bitmap);
        } else {
            getimage_server(holder.pic, item.getId(), reference);
        }


        return view;
    }

    /**
     * Asks the server for the profile picture of the given id. On a success status the data field
     * is Base64 decoded, cached and set on v. A parse or decode exception or a network error puts
     * the placeholder back, while a non-success status leaves v unchanged.
     */
    public void getimage_server(final ImageView v, final int id, final WeakReference<ImageView> reference) {
        this.reference = new WeakReference<ImageView>(v);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                final Bitmap placeHolderBitmap =
                        BitmapFactory.decodeResource(activity.getResources(),
                                R.drawable.profile_head, null);
                byte[] imageAsBytes = null;
                try {
                    Log.e("data", response);
                    JSONObject data = new JSONObject(response);
                    String status = data.getString("status");
                    if (status.equals("success")) {
                        String image = data.getString("data");
                        imageAsBytes = Base64.decode(image, Base64.NO_WRAP);
                        Bitmap imagebitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(imageAsBytes));
                        // The bitmap is cached before it is shown, so later getView calls for the
                        // same id skip the request.
                        appcontroller.getInstance().putBitmap("" + id, imagebitmap);
                        v.setImageBitmap(imagebitmap);
                    }


                } catch (Exception e) {
                    v.setImageResource(R.drawable.profile_head);
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                v.setImageResource(R.drawable.profile_head);
            }
        }) {

            @Override
            protected HashMap<String, String> getParams() {
                // Posting parameters
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("tag", "get_profile_pic");
                // The uid parameter here is the entry id, not the signed-in user.
                params.put("uid", "" + id);

                return params;
            }

        };
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Rebuilds the visible list from the snapshot. An empty query restores every entry; otherwise
     * it keeps the entries whose lowercased name contains the lowercased query, so "an" keeps
     * "Anna" and "Dan". The adapter is notified once the list has been rebuilt.
     */
    public void filiter(String charText) {
        if (!temp_array.isEmpty())
            Log.e("list", temp_array.get(0).getName());
        charText = charText.toString().toLowerCase(Locale.getDefault());
        Log.e("list", charText);
        feedItemInboxes.clear();
        if (charText.length() == 0) {
            feedItemInboxes.addAll(temp_array);
        } else {
            for (FeedItem_inbox wp : temp_array) {
                Log.e("list", wp.getName());
                if (wp.getName().toLowerCase(Locale.getDefault())
                        .contains(charText)) {

                    feedItemInboxes.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Holds the row's picture view and is stored as the row tag.
     */
    static class ViewHolder {
        CircularImageView pic;
    }
}
