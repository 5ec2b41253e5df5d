/*
 * Binds CollectorModel entries into cards showing name, identifier, category, phone, address and a
 * coloured status badge, with accept and decline buttons shown for pending entries. The
 * constructor reads the signed-in uid from the local SQLite store; that uid and the auth key
 * passed in are sent on every status change. Accept and decline each open a confirmation dialog
 * whose OK button calls statusRequest, a level-5 POST carrying type "1" or "2". On success the
 * entry's status fields are updated in place and the whole list is rebound. Phone taps go to the
 * caller's OnItemClickListener, and the view button opens CollectorDetails with the entry.
 */
package collectors;

import Database.SQLiteHandler;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public class SharedCollectorsListAdapter extends RecyclerView.Adapter<SharedCollectorsListAdapter.ViewHolder> {

    /**
     * Holds the caller's list by reference, so rows the caller adds and changes made here are seen
     * by both sides.
     */
    private List<CollectorModel> feedItemInboxes;
    TextView no_resultTextView;
    LinearLayout layout;
    String auth_key;
    private Activity activity;
    private LayoutInflater inflater;
    private final String uid;
    private final OnItemClickListener listener;
    /**
     * Self-reference so the anonymous Volley listener in statusRequest can call
     * notifyDataSetChanged.
     */
    private final SharedCollectorsListAdapter adapter;


    public SharedCollectorsListAdapter(Activity activity, List<CollectorModel> feedItemInboxes, String auth_key, OnItemClickListener listener)
    {
        this.feedItemInboxes = feedItemInboxes;
        this.activity = activity;
        this.auth_key = auth_key;
        this.listener = listener;
        this.adapter = this;

        // The uid is read from the local database in the constructor, on whatever thread creates
        // the adapter.
        SQLiteHandler db = new SQLiteHandler(activity);
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        db.close();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.shared_collectors_list_item, parent, false);
        ViewHolder holder = new ViewHolder(v);
        v.setTag(holder);
        return holder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // The phone click listener is set again on every bind, so a recycled holder always reports
        // the entry it currently shows.
        holder.bind(feedItemInboxes.get(position), listener);

        final CollectorModel selectedItem = feedItemInboxes.get(position);

        if (selectedItem.getName()!= null)
        {
            holder.name.setText(selectedItem.getName());

        }

        if (selectedItem.getIdentifier()!= null)
        {
            holder.identifier.setText(selectedItem.getIdentifier());

        }

        // Status code mapping: "0" is pending (blue badge, accept and decline buttons shown), "1"
        // is accepted (green), "2" is declined (red), and the last two hide both buttons. A null
        // or any other value leaves the badge and buttons as they were.
        if (feedItemInboxes.get(position).getStatus_value() != null)
        {
            if (feedItemInboxes.get(position).getStatus_value().equals("0"))
            {
                holder.status.setText(activity.getString(R.string.pending));
                holder.status.setTextColor(Color.parseColor("#2c9eca"));
                holder.status.setCompoundDrawablesWithIntrinsicBounds ( R.drawable.status_circle_blue, 0, 0, 0);

                holder.decline_button.setVisibility(View.VISIBLE);
                holder.accept_button.setVisibility(View.VISIBLE);

            }
            else if (feedItemInboxes.get(position).getStatus_value().equals("1"))
            {
                holder.status.setText(activity.getString(R.string.accepted));
                holder.status.setTextColor(Color.parseColor("#91DC5A"));
                holder.status.setCompoundDrawablesWithIntrinsicBounds ( R.drawable.status_circle_green, 0, 0, 0);

                holder.decline_button.setVisibility(View.GONE);
                holder.accept_button.setVisibility(View.GONE);
            }
            else if (feedItemInboxes.get(position).getStatus_value().equals("2"))
            {
                holder.status.setText(activity.getString(R.string.declined));
                holder.status.setTextColor(Color.parseColor("#d2464a"));
                holder.status.setCompoundDrawablesWithIntrinsicBounds ( R.drawable.status_circle_red, 0, 0, 0);

                holder.decline_button.setVisibility(View.GONE);
                holder.accept_button.setVisibility(View.GONE);
            }
        }

        if (selectedItem.getCategory()!= null)
        {
            holder.category.setText(selectedItem.getCategory());
        }

        if (selectedItem.getPhone()!= null)
        {
            holder.phone.setText(selectedItem.getPhone());

        }

        if (selectedItem.getAddress()!= null)
        {
            holder.address.setText(selectedItem.getAddress());

        }

        // Opens CollectorDetails with the entry as the "array" extra and an INTENT extra of
        // "SHARED_COLLETORS_LIST".
        holder.view_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity.getApplicationContext(), CollectorDetails.class);
                intent.putExtra("array", feedItemInboxes.get(position));
                intent.putExtra("INTENT", "SHARED_COLLETORS_LIST");
                activity.startActivity(intent);
            }
        });

        // The id comes from the bound position, while the live adapter position is passed on as
        // the list slot that statusRequest writes to; type "1" means accept.
        holder.accept_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String id = feedItemInboxes.get(position).getId();

                show_alert(id,feedItemInboxes.get(position),holder.getAdapterPosition(),"1");
            }
        });

        // Same as accept but with type "2", routed through the decline-titled dialog.
        holder.decline_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String id = feedItemInboxes.get(position).getId();

                show_alert2(id,feedItemInboxes.get(position),holder.getAdapterPosition(),"2");

            }
        });

    }


    @Override
    public int getItemCount() {
        return feedItemInboxes.size();
    }

    /**
     * Implemented by the caller to react to taps on an entry's phone number.
     */
    public interface OnItemClickListener
    {
        void onItemClick(CollectorModel item);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView name,identifier,status,category,phone;
        TextView address,view_button,decline_button,accept_button;

        public ViewHolder(View itemView)
        {

            super(itemView);

            name = (TextView) itemView.findViewById(R.id.name);
            identifier = (TextView) itemView.findViewById(R.id.identifier);
            status = (TextView) itemView.findViewById(R.id.status);
            category = (TextView) itemView.findViewById(R.id.category);
            phone = (TextView) itemView.findViewById(R.id.phone);
            address = (TextView) itemView.findViewById(R.id.address);
            view_button = (TextView)itemView. findViewById(R.id.view_button);
            decline_button = (TextView)itemView. findViewById(R.id.decline_button);
            accept_button = (TextView)itemView. findViewById(R.id.accept_button);
        }

        /**
         * Wires only the phone field to the listener; the buttons are wired in onBindViewHolder.
         */
        public void bind(final CollectorModel item, final OnItemClickListener listener) {


            phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.onItemClick(item);

                }
            });

        }
    }

    /**
     * Confirmation for accepting: OK forwards every argument to statusRequest, and Cancel just
     * closes the dialog.
     */
    public void show_alert(final String id, final CollectorModel collectorModel, final int position, final String type)
    {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.accept))
                .setMessage(activity.getResources().getString(R.string.delete_request_message))
                .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        statusRequest(id,collectorModel,position,type);

                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // do nothing
                    }
                })
                .show();
    }

    /**
     * Same flow as show_alert, with the decline title; both dialogs use the same message string.
     */
    public void show_alert2(final String id, final CollectorModel collectorModel, final int position, final String type)
    {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.decline))
                .setMessage(activity.getResources().getString(R.string.delete_request_message))
                .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        statusRequest(id,collectorModel,position,type);

                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // do nothing
                    }
                })
                .show();
    }


    /**
     * Shows a modal progress dialog that outside taps cannot dismiss, posts the status change, and
     * dismisses the dialog in both the success and error listeners before any toast.
     */
    private void statusRequest(final String id, final CollectorModel collectorModel,final int position,final  String type) {

        final ProgressDialog progressBar = new ProgressDialog(activity);
        progressBar.setMessage(activity.getString(R.string.please_wait));
        progressBar.setCanceledOnTouchOutside(false);
        progressBar.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        progressBar.dismiss();
                        if (response != null) {

                            try {

                                JSONObject jsonObject = new JSONObject(response);

                                // A reply without "status" throws here and lands in the catch,
                                // which shows the network toast.
                                String status = jsonObject.getString("status");

                                if (status.equals("success")) {

                                    Toast.makeText(activity, activity.getString(R.string.success), Toast.LENGTH_LONG).show();

                                    // "1" marks the entry accepted; any other type, which is "2"
                                    // from the decline button, marks it declined.
                                    if (type.equals("1"))
                                    {
                                        collectorModel.setStatus(activity.getString(R.string.accepted));
                                        collectorModel.setStatus_value(type);
                                        // The entry is inserted at position and then
                                        // remove(Object) drops its first match. When the entry
                                        // already sat at that slot, the match is the copy just
                                        // inserted, so the list keeps its size and order, and the
                                        // visible change comes from the mutated fields and the
                                        // full rebind.
                                        feedItemInboxes.add(position,collectorModel);
                                        feedItemInboxes.remove(collectorModel);
                                        adapter.notifyDataSetChanged();
                                    }
                                    else
                                    {
                                        collectorModel.setStatus(activity.getString(R.string.declined));
                                        collectorModel.setStatus_value(type);
                                        feedItemInboxes.add(position,collectorModel);
                                        feedItemInboxes.remove(collectorModel);
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    Toast.makeText(activity, activity.getString(R.string.invalid_request), Toast.LENGTH_LONG).show();

                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                                Toast.makeText(activity, activity.getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();

                            }
                        }
                        // Logs the raw reply after handling, whichever branch was taken.
                        Log.d("volly", "Register Response: " + response.toString());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        progressBar.dismiss();
                        Log.d("volly", "Registration Error: " + error.getMessage());
                        Toast.makeText(activity, activity.getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "collectors");
                params.put("uid", uid);
                // Level 5 with the entry id and type ("1" or "2") together with the uid; the same
                // Authorization-Key header as the list request is added below.
                params.put("level", "5");
                params.put("type", type);
                params.put("id",id);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);

                return headers;
            }

        };

        // Same policy as the list request: a 5000 ms timeout that stays fixed across retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        appcontroller.getInstance().addToRequestQueue(stringRequest);

    }


}
