/*
 * Shows the user's uploaded files in a RecyclerView, where a null entry in the results list stands
 * for a loading row, and lets each upload be viewed, edited or deleted. The constructor reads the
 * auth key and user id once, then attaches a scroll listener that calls the OnLoadMoreListener
 * when the list reaches its bottom. The owner must call setLoaded after adding a page, or no
 * further page is requested. View and update start other activities and finish the host activity.
 * Delete runs from show_alert to delteRequest, which posts to the API and, on success, removes the
 * item from the same list the caller passed in and redraws the adapter.
 */
package adapter;

import Database.SQLiteHandler;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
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
import com.jaltetor.iqss.ManageUploadActivity;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.ViewUploads;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;

import upload_documents.FileUploadActivity;

import utilites.OnLoadMoreListener;

public class UploadsPaginationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private FragmentActivity context;
    /**
     * This is the caller's own list object, not a copy: every bind reads from it and successful
     * deletes remove from it, so the caller sees those removals too.
     */
    private ArrayList<FeedItem> results;
    private FeedItem feedsModel;
    private RecyclerView.ViewHolder viewHolder;
    private FeedItem item;
    /**
     * Points at this adapter so the Volley callback inside delteRequest can call
     * notifyDataSetChanged from within an anonymous class.
     */
    UploadsPaginationAdapter uploadsAdapter;
    private final FontTypeface typefaces;
    private final Typeface headerTypeface;
    private final Typeface subheaderTypeface;
    private final Typeface descriptionTypeface;
    private final Typeface tagTypeface;
    private Dialog dialog;
    private final String auth_key, uid,user_type;
    private ArrayList<FeedItem> temp_array;
    private String errorMsg,number1;
    private static final int ITEM = 0;
    private static final int LOADING = 1;
    private boolean isLoadingAdded = false;
    private boolean retryPageLoad = false;
    /**
     * These hold the layout manager's item count and last visible position, refreshed on each
     * scroll state change.
     */
    private int lastVisibleItem, totalItemCount;
    /**
     * True from the moment the bottom is reached until setLoaded is called; while it is true,
     * reaching the bottom again does not call onLoadMore.
     */
    private boolean loading;
    /**
     * Slack in rows: more is requested only when the item count is at most the last visible
     * position plus this value.
     */
    private int visibleThreshold = 5;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * View type codes returned by getItemViewType: real rows are 1 and null placeholder rows are
     * 0.
     */
    private final int VIEW_ITEM = 1;
    private final int VIEW_PROG = 0;

    /**
     * The RecyclerView needs its layout manager set before this runs. The scroll listener is
     * attached only when that manager is a LinearLayoutManager or a subclass such as
     * GridLayoutManager; with any other manager, onLoadMore is never called.
     */
    public UploadsPaginationAdapter(FragmentActivity context, ArrayList<FeedItem> results, RecyclerView recyclerView) {

        this.context = context;
        this.results = results;
        temp_array=new ArrayList<>();
        uploadsAdapter=this;
        // The auth key comes from private preferences, falls back to an empty string when absent,
        // and is later sent as a header on delete requests.
        SharedPreferences sharedPreferences = context.getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = sharedPreferences.getString("AUTH_KEY", "");
        // uid and user_type are copied out once, so later changes to the stored user are not seen
        // here; the database handle is closed right after reading.
        SQLiteHandler db = new SQLiteHandler(context);
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        user_type = user.get("user_type");
        db.close();

        this.typefaces = new FontTypeface(this.context);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                    .getLayoutManager();

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // This runs only when the scroll state changes, for example when a fling settles,
                // and not on every scrolled pixel.
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                    super.onScrollStateChanged(recyclerView, newState);

                    totalItemCount = linearLayoutManager.getItemCount();

                    lastVisibleItem = linearLayoutManager
                            .findLastVisibleItemPosition();

                    linearLayoutManager.findFirstCompletelyVisibleItemPosition();

                    // only request more once the list can no longer scroll down
                    if(!recyclerView.canScrollVertically(1)){

                        // Example: with 20 items and position 19 last visible, 20 <= 19 + 5 holds,
                        // so more is requested as long as no load is already pending and a
                        // listener is set.
                        if (!loading
                                && totalItemCount <= (lastVisibleItem + visibleThreshold)
                                && onLoadMoreListener != null) {

                            onLoadMoreListener.onLoadMore();
                        }
                        // This is set even when no listener is registered, which also blocks later
                        // calls until setLoaded runs.
                        loading = true;
                    }

                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Example: for a list [a, b, null], position 2 yields VIEW_PROG, so appending null to the
        // list is what makes a spinner row appear.
        return (results.get(position) == null) ? VIEW_PROG : VIEW_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The view type picks between a downloads_list_item row and an item_progress spinner row;
        // the holder is stored in the field and returned at once.
        viewHolder = null;

        if (viewType == VIEW_ITEM) {

            View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.downloads_list_item,
                    viewGroup, false);

            viewHolder = new ViewHolders(root);

        } else {

            View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_progress,
                    viewGroup, false);
            viewHolder = new ProgressViewHolder(root);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        Log.e("hello",""+results.size());
        // Any holder that is not a ViewHolders is a progress row, and binding only makes its
        // indicator visible.
        if (holder instanceof ViewHolders) {

            final ViewHolders viewHolders = (ViewHolders) holder;

            // Each text field is written only when the item's value is non-null.
            if (results.get(position).getTitle() != null) {

                viewHolders.title.setText(results.get(position).getTitle());
            }

            if (results.get(position).getCourse() != null) {

                viewHolders.course.setText(results.get(position).getCourse());
            }

            if (results.get(position).getBatch() != null) {

                viewHolders.batch.setText(results.get(position).getBatch());
            }
            if (results.get(position).getPlaceholder() != null) {

                viewHolders.placeholder.setText(results.get(position).getPlaceholder());
            }
            // All seven text views, the three buttons included, share the header typeface.
            viewHolders.title.setTypeface(headerTypeface);
           viewHolders.placeholder.setTypeface(headerTypeface);
            viewHolders.course.setTypeface(headerTypeface);
            viewHolders.batch.setTypeface(headerTypeface);
            viewHolders.view_button.setTypeface(headerTypeface);
            viewHolders.update_button.setTypeface(headerTypeface);
            viewHolders.delete_button.setTypeface(headerTypeface);
           // Listeners are reattached on every bind, replacing the ones set for the row's previous
           // item.
           viewHolders.view_button.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {

                   int pos = viewHolders.getAdapterPosition();
                   feedsModel = results.get(position);
                   Log.e("position",""+pos);
                   // Opens the upload viewer with the item id as a string and an UPLOAD_INTENT
                   // marker, then finishes the host activity, so going back does not return to
                   // this list.
                   Intent intent = new Intent(context, ViewUploads.class);
                   (intent).putExtra("SELECTED_ID", String.valueOf(results.get(position).getId()));
                   (intent).putExtra("INTENT", "UPLOAD_INTENT");

                   context.startActivity(intent);
                   context.finish();
               }
           });
            // Delete first asks for confirmation; nothing is sent to the server until OK is
            // pressed.
            viewHolders.delete_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    show_alert(String.valueOf(results.get(position).getId()),results.get(position));
                }
            });
            viewHolders.update_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int pos = viewHolders.getAdapterPosition();
                    // Passes the id, a MANAGE_UPLOAD marker, the whole item and the adapter
                    // position as a string to the upload screen, then finishes the host. The cast
                    // below needs FeedItem to be Serializable; otherwise a ClassCastException is
                    // thrown before the activity starts.
                    Intent intent = new Intent(context, FileUploadActivity.class);
                    (intent).putExtra("SELECTED_ID", String.valueOf(results.get(position).getId()));
                    (intent).putExtra("MANAGE_UPLOAD", "MANAGE_UPLOAD");
                    intent.putExtra("SELECTED_ROW",(Serializable) results.get(position));
                    intent.putExtra("SELECTED_POSITION",""+pos);


                    context.startActivity(intent);
                    context.finish();

                }
            });
        } else {

            ((ProgressViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The owner calls this after a page has been added; until then, reaching the bottom requests
     * nothing.
     */
    public void setLoaded() {
        loading = false;
    }
    @Override
    public int getItemCount() {

        // A null list counts as empty.
        return (results == null) ? 0 : results.size();
    }
    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Holder for the loading row; it only wraps the animated indicator.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {

        public AVLoadingIndicatorView progressBar;

        public ProgressViewHolder(View v) {

            super(v);

            progressBar = (AVLoadingIndicatorView) v.findViewById(R.id.loadmore_progress);
        }
    }

    /**
     * Holder for a real upload row; its view ids come from downloads_list_item.
     */
    protected class ViewHolders extends RecyclerView.ViewHolder {

        private TextView title, placeholder, course, batch, view_button, update_button, delete_button;


        public ViewHolders(View itemView) {

            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
            placeholder = (TextView) itemView.findViewById(R.id.placeholder);
            course = (TextView) itemView.findViewById(R.id.course);
            batch = (TextView) itemView.findViewById(R.id.batch);
            view_button = (TextView) itemView.findViewById(R.id.view_button);
            update_button = (TextView) itemView.findViewById(R.id.update_button);
            delete_button = (TextView) itemView.findViewById(R.id.delete_button);


        }


    }
    /**
     * Builds a two-button confirmation dialog: Cancel only closes it, and OK passes the same id
     * and item on to delteRequest.
     */
    public void show_alert(final String id, final FeedItem model)
    {
        (new android.support.v7.app.AlertDialog.Builder(context))
                .setTitle(context.getResources().getString(R.string.delete))
                .setMessage(context.getResources().getString(R.string.delete_request_message))
                .setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog , int which) {

                        delteRequest(id,model);

                    }

                })
                .setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }
    /**
     * Posts a delete_file request for one upload. A progress dialog that outside taps do not close
     * stays up until Volley answers either way.
     */
    private void delteRequest(final String _id, final FeedItem feedItem)
    {
        final ProgressDialog progressBar = new ProgressDialog(context);
        progressBar.setMessage(context.getString(R.string.please_wait));
        progressBar.setCanceledOnTouchOutside(false);
        progressBar.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,

                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressBar.dismiss();
                // The body is parsed as JSON. One with an error key shows its error_msg; otherwise
                // status must equal success for the item to be removed.
                if (response != null) {
                    JSONObject json=null;
                    try {
                        json = new JSONObject(response);


                        if (json.has("error")) {
                            Log.e("error", "inside error");
                            String errorMsg = json.getString("error_msg");
                          showAlertDialog(errorMsg);
                        } else {
                            if(json.getString("status").equals("success")) {
                                Toast.makeText(context, context.getString(R.string.deleted_successfully), Toast.LENGTH_LONG).show();

                                // The item is removed by equality rather than by position, so it
                                // is still found if positions shifted while the request ran; the
                                // whole list is then redrawn.
                                results.remove(feedItem);
                                uploadsAdapter.notifyDataSetChanged();
                            }
                            else{
                                Toast.makeText(context, context.getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
                            }

                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON is only logged; the user sees no message
                        // because the progress dialog is already gone.
                        e.printStackTrace();
                    }


                }

                Log.d("volly", "Register Response: " + response.toString());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley reports any failure here, a timeout or an HTTP error status included, and
                // the user is told there is no network connection.
                progressBar.dismiss();
                Log.d("volly", "Registration Error: " + error.getMessage());
                Toast.makeText(context, context.getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // Form fields: the stored user id, the upload id and the fixed delete_file tag.
                Map<String, String> param = new HashMap<String, String>();
                param.put("uid", uid);
                param.put("id",_id);
                param.put("tag","delete_file");
                return param;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The auth key read in the constructor travels as the Authorization-Key header.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization-Key", auth_key);
                return params;
            }
        };

        // 5000 ms timeout with one retry; with a backoff multiplier of 1, Volley doubles the
        // timeout, so the retry waits up to 10000 ms.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000,
                1,
                1f));

        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strReq);

    }
    /**
     * Shows the server's error message in a dialog that cannot be dismissed without pressing OK.
     * OK finishes the current ManageUploadActivity through its static getInstance and starts a new
     * one.
     */
    private void showAlertDialog(String message) {
        (new android.support.v7.app.AlertDialog.Builder(context)).setTitle(context.getResources().getString(R.string.alert)).setMessage(message).setCancelable(false).setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ManageUploadActivity.getInstance().finish();
                Intent intent = new Intent(context, (ManageUploadActivity.class));
                context.startActivity(intent);

            }
        }).show();

    }

}
