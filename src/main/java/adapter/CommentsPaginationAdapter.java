/*
 * Shows a list of complaint entries in a RecyclerView and lets the user open, close or reopen each
 * one. Null entries in the list become loading rows. A scroll listener calls onLoadMore when the
 * list reaches its end, and the loading flag then blocks further calls until the caller runs
 * setLoaded. Close and reopen first ask for confirmation in a dialog, then POST to
 * appconfig.api_url with the uid and auth key read once in the constructor. On success the adapter
 * finishes the hosting activity and starts a new one.
 */
package adapter;

import Database.SQLiteHandler;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.wang.avi.AVLoadingIndicatorView;
import com.jaltetor.iqss.ComplaintChatActivity;
import com.jaltetor.iqss.R;

import data.CommentsModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utilites.OnLoadMoreListener;

/**
 * Binds the caller's list directly, so rows reflect whatever the caller adds to or removes from
 * that list before notifying the adapter.
 */
public class CommentsPaginationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM = 0, LOADING = 1;
    CommentsPaginationAdapter adapter;
    private RecyclerView.ViewHolder vh;
    /**
     * loading is set by the scroll listener whenever the bottom is reached and is cleared only by
     * setLoaded, so at most one onLoadMore runs between two setLoaded calls.
     */
    private boolean loading,isLoadingAdded = false, retryPageLoad = false;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * visibleThreshold is how many rows short of the end still count as near the end;
     * lastVisibleItem and totalItemCount are refreshed on every scroll-state change.
     */
    private int visibleThreshold = 5, lastVisibleItem, totalItemCount;
    /**
     * These are the view-type codes that getItemViewType returns and onCreateViewHolder switches
     * on.
     */
    private final int VIEW_ITEM = 1, VIEW_PROG = 0;
    private String number, errorMsg;
    private FragmentActivity context;
    private Dialog dialog;
    /**
     * Read once when the adapter is built; uid and auth_key go into every close and reopen request
     * as the form field and the Authorization-Key header.
     */
    private final String auth_key, uid, user_type;
    private CommentsModel item, commentsModel;
    private ArrayList<CommentsModel> results, temp_array;

    /**
     * The list is kept by reference, not copied. The login details are loaded here, and the
     * load-more listener is attached to rv here.
     */
    public CommentsPaginationAdapter(FragmentActivity context, ArrayList<CommentsModel> results, RecyclerView rv) {
        this.context = context;
        this.results = results;
        temp_array = new ArrayList<>();
        adapter = this;
        // retrieve auth key from shared-preferences
        SharedPreferences share = context.getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = share.getString("AUTH_KEY", "");
        // logged-in user details from the local database
        SQLiteHandler db = new SQLiteHandler(context);
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        user_type = user.get("user_type");
        db.close();

        // Only a LinearLayoutManager, or a subclass such as GridLayoutManager, gets load-more
        // behaviour; any other layout manager leaves onLoadMore uncalled.
        if (rv.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rv.getLayoutManager();
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    linearLayoutManager.findFirstCompletelyVisibleItemPosition();
                    // canScrollVertically(1) is false once no content remains below, that is, when
                    // the list sits at its bottom.
                    if (!recyclerView.canScrollVertically(1)) {
                        // Example: with 20 rows and the last visible position 19, 20 <= 19 + 5
                        // holds, so onLoadMore fires as long as no load is pending and a listener
                        // is set.
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold) && onLoadMoreListener != null) {
                            onLoadMoreListener.onLoadMore();
                        }
                        // Set even when the listener was not called, so after the first time the
                        // bottom is reached nothing more fires until setLoaded resets the flag.
                        loading = true;
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry marks a loading row, so the caller can append null to show the spinner and
        // must remove it before adding the real page.
        return (results.get(position) != null ? VIEW_ITEM : VIEW_PROG);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The field is overwritten on each call; the returned holder is the one RecyclerView
        // keeps.
        vh = null;
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.comments_list_item, parent, false);
            vh = new ViewHolders(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Log.e("hello", "" + results.size());
        // The holder's class, chosen in onCreateViewHolder from the view type, decides whether
        // this is a complaint row or the progress row.
        if (holder instanceof ViewHolders) {
            final ViewHolders viewHolders = (ViewHolders) holder;

            viewHolders.name.setText(results.get(position).getName());
            viewHolders.subject.setText(results.get(position).getSubject());
            viewHolders.description.setText(results.get(position).getComplaint());
            viewHolders.date.setText(results.get(position).getDate());

            // Status "0" means open: the row shows the Open label and the close action. Any other
            // value is treated as closed and shows the reopen action instead.
            if (results.get(position).getStatus_id().equals("0")) {

                viewHolders.close_button.setVisibility(View.VISIBLE);
                viewHolders.close_view.setVisibility(View.VISIBLE);
                viewHolders.reopen_button.setVisibility(View.GONE);
                viewHolders.reopen_view.setVisibility(View.GONE);
                viewHolders.status.setText(context.getResources().getString(R.string.open));
                viewHolders.status.setTextColor(context.getResources().getColor(R.color.thom_green));

            } else {
                viewHolders.status.setText(context.getResources().getString(R.string.closed));
                viewHolders.status.setTextColor(context.getResources().getColor(R.color.red));
                viewHolders.close_button.setVisibility(View.GONE);
                viewHolders.close_view.setVisibility(View.GONE);
                viewHolders.reopen_button.setVisibility(View.VISIBLE);
                viewHolders.reopen_view.setVisibility(View.VISIBLE);

            }
            // The row data comes from the position captured at bind time, while SELECTED_POSITION
            // holds getAdapterPosition() read at click time.
            viewHolders.view_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int pos = viewHolders.getAdapterPosition();
                    commentsModel = results.get(position);
                    Log.e("position", "" + pos);
                    Intent intent = new Intent(context, ComplaintChatActivity.class);
                    intent.putExtra("SELECTED_ID", results.get(position).getId());
                    // The whole model is passed as a Serializable extra, so CommentsModel must
                    // implement Serializable or this cast throws when the row is tapped.
                    intent.putExtra("SELECTED_ROW", (Serializable) results.get(position));
                    intent.putExtra("INTENT", "COMMENT_INTENT");
                    intent.putExtra("SELECTED_POSITION", "" + pos);


                    context.startActivity(intent);
                }

            });
            // This button is visible only on open rows, so closing is offered only for status "0";
            // the confirmation dialog then runs closeRequest.
            viewHolders.close_button.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            show_alert(results.get(position).getId(), results.get(position));
                        }
                    }
            );

            // Visible only on rows not in status "0"; the confirmation dialog then runs
            // reopenRequest.
            viewHolders.reopen_button.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            show_alert_reopen(results.get(position).getId(), results.get(position));
                        }
                    }
            );


        } else {
            ((ProgressViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caches the views of comments_list_item once per holder so binding does not look them up
     * again.
     */
    protected class ViewHolders extends RecyclerView.ViewHolder {
        private TextView name,status,subject_label,description_label,date_label;
        private TextView date;
        private TextView subject;
        private TextView description;
        private TextView view_button;
        private TextView close_button;
        private TextView reopen_button;
        private View close_view, reopen_view;


        public ViewHolders(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            date = (TextView) itemView.findViewById(R.id.date);
            subject = (TextView) itemView.findViewById(R.id.subject);
            description = (TextView) itemView.findViewById(R.id.description);
            status = (TextView)itemView.findViewById(R.id.status);
            subject_label = (TextView)itemView.findViewById(R.id.subject_label);
            description_label = (TextView)itemView.findViewById(R.id.description_label);
            date_label = (TextView)itemView.findViewById(R.id.date_label);
            view_button = (TextView) itemView.findViewById(R.id.view_button);
            close_button = (TextView) itemView.findViewById(R.id.close_button);
            reopen_button = (TextView) itemView.findViewById(R.id.reopen_button);
            close_view = itemView.findViewById(R.id.close_view);
            reopen_view = itemView.findViewById(R.id.reopen_view);

        }
    }

    /**
     * Holder for item_progress, used for null entries; binding only makes the indicator visible.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public AVLoadingIndicatorView progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (AVLoadingIndicatorView) v.findViewById(R.id.loadmore_progress);
        }
    }

    /**
     * The caller must call this once a requested page has been added, or has failed, or the scroll
     * listener will never call onLoadMore again.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of failing.
        return results == null ? 0 : results.size();
    }

    /**
     * If no listener is set, reaching the bottom still sets loading to true.
     */
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Asks the user to confirm before closing. Only the positive button starts closeRequest; the
     * negative button does nothing beyond the dialog's own dismissal.
     */
    public void show_alert(final String id, final CommentsModel item) {
        new android.support.v7.app.AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.close))
                .setMessage(context.getResources().getString(R.string.close_message))
                .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        closeRequest(id, item);
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Same confirmation flow as show_alert, but the positive button starts reopenRequest.
     */
    public void show_alert_reopen(final String id, final CommentsModel item) {
        new android.support.v7.app.AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.reopen))
                .setMessage(context.getResources().getString(R.string.reopen_message))
                .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        reopenRequest(id, item);

                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Sends the close action for complaint _id. The server's JSON status field decides between
     * restarting the screen and showing an invalid-request toast.
     */
    private void closeRequest(final String _id, final CommentsModel item) {

        final ProgressDialog progressBar = new ProgressDialog(context);
        progressBar.setMessage(context.getString(R.string.please_wait));
        progressBar.setCanceledOnTouchOutside(false);
        // The dialog stays until one of the two Volley listeners dismisses it; outside touches do
        // not close it.
        progressBar.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressBar.dismiss();
                if (response != null) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        String status = jObj.getString("status");
                        // Only the exact string "success" counts; any other status value shows the
                        // invalid-request toast.
                        if (status.equals("success")) {
                            Toast.makeText(context, context.getString(R.string.request_closed_successfully), Toast.LENGTH_LONG).show();
                            // Finishing the activity and relaunching it with its own intent
                            // rebuilds the screen, so the list reloads and shows the new status.
                            context.finish();
                            context.startActivity(context.getIntent());
                        } else {
                            Toast.makeText(context, context.getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // JSON error
                        e.printStackTrace();
                    }
                }
                Log.d("volly", "Register Response: " + response.toString());

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.dismiss();
                Log.d("volly", "Registration Error: " + error.getMessage());
                Toast.makeText(context, context.getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                params.put("id", _id);
                params.put("type", "1");
                params.put("tag", "complaint_manage");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }

        };
        // Sets a 5000 ms initial timeout while keeping Volley's default retry count and backoff
        // multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Sends the reopen action for _id in the same way as closeRequest. On success it opens the
     * chat screen for that complaint instead of restarting the list.
     */
    private void reopenRequest(final String _id, final CommentsModel item) {

        final ProgressDialog progressBar = new ProgressDialog(context);
        progressBar.setMessage(context.getString(R.string.please_wait));
        progressBar.setCanceledOnTouchOutside(false);
        progressBar.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.dismiss();
                if (response != null) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        String status = jObj.getString("status");

                        // Finishes the list screen and opens ComplaintChatActivity with the id and
                        // the REOPEN_INTENT marker; unlike close, no toast is shown.
                        if (status.equals("success")) {
                            context.finish();
                            Intent intent = new Intent(context, ComplaintChatActivity.class);
                            intent.putExtra("SELECTED_ID", _id);
                            intent.putExtra("REOPEN_INTENT", "REOPEN_INTENT");
                            context.startActivity(intent);
                        } else {
                            Toast.makeText(context, context.getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // JSON error
                        e.printStackTrace();
                    }
                }

                Log.d("volly", "Register Response: " + response.toString());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.dismiss();
                Log.d("volly", "Registration Error: " + error.getMessage());

                Toast.makeText(context, context.getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                params.put("id", _id);
                params.put("type", "2");
                params.put("tag", "complaint_manage");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }

        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the shared queue from appcontroller.getInstance(); the response arrives later
        // through the listeners above.
        appcontroller.getInstance().addToRequestQueue(strReq);
    }
}
