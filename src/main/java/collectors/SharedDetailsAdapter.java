/*
 * Shows a list of CollectorModel entries as rows with a name, an email, a coloured stripe and a
 * status label, and lets the user remove an entry after confirming it. The constructor reads the
 * user's uid from the SQLite user details and an auth key from shared preferences, and each
 * removal request sends both. getView wires each row's remove button to show_alert, which calls
 * removeRequest only when the user confirms. A success response removes the model from the list,
 * refreshes this adapter, and finishes the activity once the list is empty.
 */
package collectors;

import Database.SQLiteHandler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.iqss.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;

public class SharedDetailsAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * This is the caller's list itself, assigned without copying, so removals in removeRequest
     * also change the list the caller holds.
     */
    private List<CollectorModel> feedItems;

    String user_type;

    private final Typeface headerTypeface;
    private final Typeface subheaderTypeface;
    private final Typeface descriptionTypeface;
    private final Typeface tagTypeface;
    private final FontTypeface typefaces;
    /**
     * Read once from the SQLite user details in the constructor and posted as the "uid" parameter
     * of each removal request.
     */
    private final String uid;
    /**
     * Falls back to an empty string when no key is stored, and is sent as the Authorization-Key
     * header.
     */
    private final String auth_key;

    /**
     * Holds this adapter so the anonymous Volley listener can call notifyDataSetChanged on it,
     * because inside that listener "this" refers to the listener.
     */
    private final SharedDetailsAdapter adapter;

    public SharedDetailsAdapter(Activity activity, List<CollectorModel> feedItems, String user_type) {
        this.activity = activity;
        this.feedItems = feedItems;
        this.user_type = user_type;

        adapter = this;

        typefaces = new FontTypeface(activity);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();

        // SqLite database handler
        SQLiteHandler db = new SQLiteHandler(activity);

        // get user details from SQLite
        HashMap<String, String> user = db.getUserDetails();

        uid = user.get("uid");
        String storedUserType = user.get("user_type");

        // The handler is only needed to read the two user values, so it is closed right after
        // reading them.
        db.close();


        // Mode 0 is MODE_PRIVATE, and the file name and key must match those used when the auth
        // key was saved.
        SharedPreferences pref = activity.getSharedPreferences("SHARE_KEY", 0);
        auth_key = pref.getString("AUTH_KEY", "");
    }

    @Override
    public int getCount() {
        // The row count follows the backing list, so removing a model and then notifying the
        // adapter shrinks the list view.
        return feedItems.size();
    }

    @Override
    public Object getItem(int location) {
        return feedItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Uses the row position as the ID, so IDs shift when an earlier row is removed.
        return position;
    }

    // colors array
    private int[] colors = new int[]{
            Color.parseColor("#5491d0"),
            Color.parseColor("#ff6180"),
            Color.parseColor("#8d84ff"),
            Color.parseColor("#feaa50"),
            Color.parseColor("#11c350")
    };

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The inflater is fetched from the activity on the first call and reused for later rows.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only inflates when the list view has no recycled row to give back; a recycled row is
        // refilled below.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.feed_shared_details, null);

        // choose color from array
        int color_position = (position % colors.length);

        // get references to UI elements
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView status = (TextView) convertView.findViewById(R.id.status);
        TextView email = (TextView) convertView.findViewById(R.id.email);
        View separator = convertView.findViewById(R.id.color_view);
        TextView button = (TextView) convertView.findViewById(R.id.remove_button);

        // The stripe colour cycles through the five colours by position, e.g. position 7 gives 7 %
        // 5 = 2, the third colour.
        separator.setBackgroundColor(colors[color_position]);


        // fill elements with data
        if (feedItems.get(position).getName() != null) {
            name.setText(feedItems.get(position).getName());
        }

        if (feedItems.get(position).getEmail() != null) {
            email.setText(feedItems.get(position).getEmail());
        }

        // Status "0" shows pending in blue, "1" accepted in green and "2" declined in red, and any
        // other value leaves the label as it was.
        if (feedItems.get(position).getStatus() != null) {
            if (feedItems.get(position).getStatus().equals("0")) {
                status.setText(activity.getString(R.string.pending));
                status.setTextColor(Color.parseColor("#2c9eca"));
                status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_circle_blue, 0, 0, 0);
            } else if (feedItems.get(position).getStatus().equals("1")) {
                status.setText(activity.getString(R.string.accepted));
                status.setTextColor(Color.parseColor("#91DC5A"));
                status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_circle_green, 0, 0, 0);
            } else if (feedItems.get(position).getStatus().equals("2")) {
                status.setText(activity.getString(R.string.declined));
                status.setTextColor(Color.parseColor("#d2464a"));
                status.setCompoundDrawablesWithIntrinsicBounds(R.drawable.status_circle_red, 0, 0, 0);
            }
        }

        // The listener is set again on every bind, so a recycled row always acts on its current
        // position.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the model object as well as its ID, so the later removal can take that
                // exact object out of the list.
                show_alert(feedItems.get(position).getId(), feedItems.get(position));
            }
        });

        return convertView;
    }

    /**
     * Builds a two-button confirmation dialog in which only the positive button starts the
     * removal, while cancel just closes the dialog.
     */
    public void show_alert(final String _id, final CollectorModel model) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.remove))
                .setMessage(activity.getResources().getString(R.string.delete_request_message))
                .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        removeRequest(_id, model);

                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
    }

    /**
     * Shows a progress dialog, then posts the removal request to the API, and the Volley callbacks
     * later update the list.
     */
    private void removeRequest(final String _id, final CollectorModel model) {

        final ProgressDialog pDialog = new ProgressDialog(activity);
        pDialog.setMessage(activity.getString(R.string.please_wait));
        // Touches outside the dialog cannot dismiss it, so it stays until the success or error
        // callback dismisses it.
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                pDialog.dismiss();

                if (response != null) {

                    try {

                        // If the body is not JSON or lacks a "status" key, a JSONException is
                        // thrown and the catch block shows the no-network message.
                        JSONObject jObj = new JSONObject(response);

                        if (jObj.getString("status").equals("success")) {

                            Toast.makeText(activity, activity.getString(R.string.success),
                                    Toast.LENGTH_LONG).show();

                            // List.remove(Object) removes the first element equal to the model,
                            // and does nothing if the model is already gone.
                            feedItems.remove(model);

                            adapter.notifyDataSetChanged();

                            // Once the last entry is removed there is nothing left to show, so the
                            // hosting activity is closed.
                            if (feedItems.isEmpty()) {
                                activity.finish();
                            }

                        } else {

                            Toast.makeText(activity, activity.getString(R.string.invalid_request),
                                    Toast.LENGTH_LONG).show();

                        }

                    } catch (JSONException j) {

                        j.printStackTrace();

                        Toast.makeText(activity, activity.getString(R.string.no_network_connection),
                                Toast.LENGTH_LONG).show();

                    }
                }

                Log.d("volly", "Register Response: " + response.toString());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError err) {

                // On a transport or server error, the progress dialog is closed and the list stays
                // unchanged.
                pDialog.dismiss();

                Log.d("volly", "Registration Error: " + err.getMessage());

                Toast.makeText(activity, activity.getString(R.string.no_network_connection),
                        Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters for the remove request
                Map<String, String> params = new HashMap<String, String>();
                // The server picks the action from these form fields, so tag, level and id must
                // all be present for the removal.
                params.put("tag", "collectors");
                params.put("uid", uid);
                params.put("level", "6");
                params.put("id", _id);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The server reads the stored auth key from this header.
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The request runs on the app-wide queue, and Volley delivers its response and error
        // callbacks on the main thread, where the dialog and adapter are updated.
        appcontroller.getInstance().addToRequestQueue(strReq);
    }
}
