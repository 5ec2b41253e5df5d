/*
 * Shows a paged list of sent notifications in a RecyclerView and lets the user ask the server to
 * send one of them again. Rows come from a list shared with NotifyListActivity, where a null entry
 * is drawn as a loading spinner and any other entry as a detail card. A scroll listener calls an
 * OnLoadMoreListener when the user reaches the bottom, and then blocks further calls until
 * setLoaded() is called. Pressing a card's resend button opens a confirmation dialog, then sends a
 * Volley POST built from the row's ids. When the server reports success, the activity is restarted
 * so the list reloads.
 */
package adapter;

import Database.SQLiteHandler;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wang.avi.AVLoadingIndicatorView;
import com.jaltetor.iqss.NotifyListActivity;
import com.jaltetor.iqss.R;

import data.NotifyModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import support.FontTypeface;
import support.AppConstants;

import utilites.OnLoadMoreListener;

/**
 * Uses two view types, chosen by whether the entry at a position is null, so the caller shows a
 * footer spinner by adding a null to the list and removes it by taking the null out again.
 */
public class NotifyPaginationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int sdk;
    private final String auth_key, uid, user_type;
    private final FontTypeface typefaces;
    private final Typeface headerTypeface, subheaderTypeface, descriptionTypeface, tagTypeface;
    /**
     * Returned by getItemViewType for non-null entries; onCreateViewHolder compares against it to
     * inflate the notification card layout.
     */
    private final int VIEW_ITEM = 1;
    /**
     * Returned for null entries, which get the progress layout and a ProgressViewHolder.
     */
    private final int VIEW_PROG = 0;
    private NotifyModel staffModels, item_;
    private RecyclerView.ViewHolder vh;
    private int i = 0, lastVisibleItem, totalItemCount;
    /**
     * One flag for the whole adapter, not one per row: after OK is pressed on any resend dialog,
     * later OK presses send nothing until a failed or error response sets it back to false.
     */
    private boolean clicked = false;
    /**
     * The adapter keeps the caller's list reference, so entries the caller adds or removes show up
     * after it notifies the adapter.
     */
    private ArrayList<NotifyModel> results;
    private ArrayList<NotifyModel> temp_array;
    private NotifyListActivity context;
    NotifyPaginationAdapter adapter_2;
    private ProgressDialog progressDialog;
    private String number1;
    /**
     * Set to true by the scroll listener whenever the bottom is reached, and set back to false
     * only through setLoaded(); while true, onLoadMore is not called.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;

    private static final int ITEM = 0;
    private static final int LOADING = 1;

    private boolean isLoadingAdded = false;
    private boolean retryPageLoad = false;

    private String errorMsg;

    /**
     * Reads the auth key and user id once at construction for later use in request headers and
     * params, and wires pagination to the given RecyclerView. Pagination only works if the
     * RecyclerView already has its layout manager set before this runs.
     */
    public NotifyPaginationAdapter(NotifyListActivity context, ArrayList<NotifyModel> arrayList, RecyclerView mRecyclerView) {
        this.context = context;
        this.results = arrayList;
        Log.e("arrayList", "" + arrayList.size());
        temp_array = new ArrayList<>();

        adapter_2 = this;
        sdk = Build.VERSION.SDK_INT;

        progressDialog = new ProgressDialog(context);

        // Fetching the saved values from shared preference
        SharedPreferences shared = context.getSharedPreferences("SHARE_KEY", 0);
        // Falls back to an empty string when no key was saved; the value is still sent as the
        // Authorization-Key header.
        auth_key = (shared.getString("AUTH_KEY", ""));

        // create an sqlite database class object
        SQLiteHandler db = new SQLiteHandler(context);

        // Fetching user details from SQL
        HashMap<String, String> user = db.getUserDetails();
        // The uid here is sent as the "uid" parameter of every resend request.
        uid = user.get("uid");
        user_type = user.get("user_type");
        // The handler is closed straight after the single read, because the values are kept in
        // final fields.
        db.close();

        typefaces = new FontTypeface(context);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();


        // A GridLayoutManager also passes this check because it extends LinearLayoutManager; with
        // any other layout manager no scroll listener is added and onLoadMore is never called.
        if (mRecyclerView.getLayoutManager() instanceof LinearLayoutManager) {

            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mRecyclerView
                    .getLayoutManager();

            mRecyclerView
                    .addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                            super.onScrollStateChanged(recyclerView, newState);
                            // Item count and last visible position are read again on every scroll
                            // state change, so they always reflect the current list, including any
                            // spinner row.
                            totalItemCount = linearLayoutManager.getItemCount();
                            lastVisibleItem = linearLayoutManager
                                    .findLastVisibleItemPosition();
                            int firstCompletelyVisibleItemPosition = linearLayoutManager.findFirstCompletelyVisibleItemPosition();

                            // canScrollVertically(1) returns false only when the list cannot move
                            // further down, meaning the user is at the bottom.
                            if (!recyclerView.canScrollVertically(1)) {

                                if (!loading ) {
                                    // Example: with 20 items and the last visible at position 17,
                                    // 20 <= 17 + 5 holds, so more are requested; with 40 items, 40
                                    // <= 22 fails.
                                    if (    totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                        // End has been reached
                                        if (onLoadMoreListener != null) {
                                            onLoadMoreListener.onLoadMore();
                                        }

                                    }
                                }

                                // Set whenever the bottom is reached, whether or not a load was
                                // triggered, so repeated state changes at the bottom do not ask
                                // for the same page twice.
                                loading = true;
                            }
                        }
                    });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry means "loading row"; any model object means a normal card.
        return results.get(position) != null ? VIEW_ITEM : VIEW_PROG;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        vh = null;


        // The viewType here is the value from getItemViewType, so VIEW_ITEM gives a card and
        // everything else gives the progress row.
        if (viewType == VIEW_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_notify_list, parent, false);

            vh = new ViewHolders(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_progress, parent, false);

            vh = new ProgressViewHolder(v);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ViewHolders) {

            final ViewHolders holders = (ViewHolders) holder;

            // A new random material color is picked on every bind, so a card's bubble can change
            // color when it is scrolled away and back.
            int color = ColorGenerator.MATERIAL.getRandomColor();

            i++;

            // The bubble is built from a single space, so it shows only a round colored circle
            // with no letter.
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig()
                    .bold()
                    .toUpperCase()
                    .endConfig()
                    .buildRound(" ", color);
            holders.bubbles.setImageDrawable(drawable);

            if (results.get(position).getUser_type() != null) {
                holders.user_type.setText(results.get(position).getUser_type());
            }

            // Each optional targeting field shows or hides both its row and its divider line
            // together; the else branch matters because holders are recycled, and a row shown for
            // one item must be hidden again for the next.
            if (results.get(position).getFilter() != null) {
                holders.filter_layout.setVisibility(View.VISIBLE);
                holders.filter_line.setVisibility(View.VISIBLE);
                holders.filter.setText(results.get(position).getFilter());
            } else {
                holders.filter_layout.setVisibility(View.GONE);
                holders.filter_line.setVisibility(View.GONE);
            }

            if (results.get(position).getCourse() != null) {
                holders.course_layout.setVisibility(View.VISIBLE);
                holders.course_line.setVisibility(View.VISIBLE);
                holders.course.setText(results.get(position).getCourse());
            }else {
                holders.course_layout.setVisibility(View.GONE);
                holders.course_line.setVisibility(View.GONE);
            }

            if (results.get(position).getBatch() != null) {
                holders.batch_layout.setVisibility(View.VISIBLE);
                holders.batch_line.setVisibility(View.VISIBLE);
                holders.batch.setText(results.get(position).getBatch());
            }else {
                holders.batch_layout.setVisibility(View.GONE);
                holders.batch_line.setVisibility(View.GONE);
            }

            if (results.get(position).getSubject() != null) {
                holders.subject_layout.setVisibility(View.VISIBLE);
                holders.subject_line.setVisibility(View.VISIBLE);
                holders.subject.setText(results.get(position).getSubject());
            }else {
                holders.subject_layout.setVisibility(View.GONE);
                holders.subject_line.setVisibility(View.GONE);
            }

            if (results.get(position).getElective_group() != null) {
                holders.elective_group_layout.setVisibility(View.VISIBLE);
                holders.elective_group_line.setVisibility(View.VISIBLE);
                holders.elective_group.setText(results.get(position).getElective_group());
            }else {
                holders.elective_group_layout.setVisibility(View.GONE);
                holders.elective_group_line.setVisibility(View.GONE);
            }

            if (results.get(position).getElective() != null) {
                holders.elective_layout.setVisibility(View.VISIBLE);
                holders.elective_line.setVisibility(View.VISIBLE);
                holders.elective.setText(results.get(position).getElective());
            }else {
                holders.elective_layout.setVisibility(View.GONE);
                holders.elective_line.setVisibility(View.GONE);
            }

            if (results.get(position).getCategory() != null) {
                holders.category_layout.setVisibility(View.VISIBLE);
                holders.category_line.setVisibility(View.VISIBLE);
                holders.category.setText(results.get(position).getCategory());
            }else {
                holders.category_layout.setVisibility(View.GONE);
                holders.category_line.setVisibility(View.GONE);
            }

            if (results.get(position).getDepartment() != null) {
                holders.department_layout.setVisibility(View.VISIBLE);
                holders.department_line.setVisibility(View.VISIBLE);
                holders.department.setText(results.get(position).getDepartment());
            }else {
                holders.department_layout.setVisibility(View.GONE);
                holders.department_line.setVisibility(View.GONE);
            }

            if (results.get(position).getPosition() != null) {
                holders.position_layout.setVisibility(View.VISIBLE);
                holders.position_line.setVisibility(View.VISIBLE);
                holders.position.setText(results.get(position).getPosition());
            }else {
                holders.position_layout.setVisibility(View.GONE);
                holders.position_line.setVisibility(View.GONE);
            }


            if (results.get(position).getStaff_type() != null) {
                holders.staff_type_layout.setVisibility(View.VISIBLE);
                holders.staff_type_line.setVisibility(View.VISIBLE);
                holders.staff_type.setText(results.get(position).getStaff_type());
            }else {
                holders.staff_type_layout.setVisibility(View.GONE);
                holders.staff_type_line.setVisibility(View.GONE);
            }

            if (results.get(position).getGrade() != null) {
                holders.grade_layout.setVisibility(View.VISIBLE);
                holders.grade_line.setVisibility(View.VISIBLE);
                holders.grade.setText(results.get(position).getGrade());
            }else {
                holders.grade_layout.setVisibility(View.GONE);
                holders.grade_line.setVisibility(View.GONE);
            }

            if (results.get(position).getType() != null) {
                holders.type.setText(results.get(position).getType());
            }

            if (results.get(position).getCreated_at() != null) {
                holders.created_at.setText(results.get(position).getCreated_at());
            }

            if (results.get(position).getMessage() != null) {
                holders.message.setText(results.get(position).getMessage());
            }

            if (results.get(position).getAcamedic_year() != null) {
                holders.academic_year.setText(results.get(position).getAcamedic_year());
            }

            // Any email value other than "0" is shown as "yes"; for example "1" gives yes and "0"
            // gives no.
            if (results.get(position).getEmail() != null) {
                if(results.get(position).getEmail().equals("0")) {
                    holders.email.setText(context.getString(R.string.no));
                }else {
                    holders.email.setText(context.getString(R.string.yes));
                }
            }

            // Shown as sent over total, for example send count "3" and total "10" give "3/10";
            // nothing is written unless both are present.
            if(results.get(position).getTotal_count()!=null && results.get(position).getSend_count()!=null) {
                holders.status.setText(results.get(position).getSend_count() + "/" + results.get(position).getTotal_count());
            }


            // "0" shows the animated GIF instead of the static icon, "1" shows the checked icon,
            // and any other non-null value shows the warning icon.
            if (results.get(position).getIs_complete() != null) {
                if(results.get(position).getIs_complete().equals("0")) {
                    holders.gifImageView.setVisibility(View.VISIBLE);
                    holders.image_view.setVisibility(View.GONE);
                }else if(results.get(position).getIs_complete().equals("1")){
                    holders.gifImageView.setVisibility(View.GONE);
                    holders.image_view.setVisibility(View.VISIBLE);
                    holders.image_view.setImageDrawable(context.getResources().getDrawable(R.drawable.notify_checked));
                }else {
                    holders.gifImageView.setVisibility(View.GONE);
                    holders.image_view.setVisibility(View.VISIBLE);
                    holders.image_view.setImageDrawable(context.getResources().getDrawable(R.drawable.notify_warning));
                }
            }

            // The listener keeps the position from bind time and reads the model from the list
            // when clicked, so it resends whatever entry is at that index then.
            holders.resend_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    show_alert(results.get(position));
                }
            });

        } else {
            ((ProgressViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The caller must call this once a page has been added; otherwise the loading flag stays true
     * and onLoadMore is never called again.
     */
    public void setLoaded() {
        loading = false;
    }

    @Override
    public int getItemCount() {
        // Counts spinner rows as well, since null entries are still list elements.
        return (results == null) ? 0 : results.size();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * Static because it needs nothing from the adapter; it only looks up the loading indicator
     * view in the progress layout.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public AVLoadingIndicatorView progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (AVLoadingIndicatorView) v.findViewById(R.id.loadmore_progress);
        }
    }

    /**
     * Non-static because its constructor reads the adapter's context to fill the "to" label.
     */
    protected class ViewHolders extends RecyclerView.ViewHolder {
        private ImageView bubbles;
        private TextView  user_type, filter, course, batch, subject, elective_group, elective ,category,
                department, position, staff_type, grade, email, message, type, created_at, academic_year, status, to_label;
        private View filter_line, course_line, batch_line, subject_line, elective_group_line, elective_line, category_line,
                department_line, position_line, staff_type_line, grade_line;
        private LinearLayout filter_layout, course_layout, batch_layout, subject_layout, elective_group_layout, elective_layout,
                category_layout, department_layout, position_layout, staff_type_layout, grade_layout;
        private TextView resend_button;
        private GifImageView gifImageView;
        private ImageView image_view;

        public ViewHolders(View itemView) {
            super(itemView);

            user_type = (TextView) itemView.findViewById(R.id.user_type);
            filter = (TextView) itemView.findViewById(R.id.filter);
            course = (TextView) itemView.findViewById(R.id.course);
            batch = (TextView) itemView.findViewById(R.id.batch);
            subject = (TextView) itemView.findViewById(R.id.subject);
            elective_group = (TextView) itemView.findViewById(R.id.elective_group);
            elective = (TextView) itemView.findViewById(R.id.elective);
            category = (TextView) itemView.findViewById(R.id.category);
            department = (TextView) itemView.findViewById(R.id.department);
            position = (TextView) itemView.findViewById(R.id.position);
            grade = (TextView) itemView.findViewById(R.id.grade);
            staff_type = (TextView) itemView.findViewById(R.id.staff_type);
            message = (TextView) itemView.findViewById(R.id.message);
            type = (TextView) itemView.findViewById(R.id.type);
            created_at = (TextView) itemView.findViewById(R.id.created_at);
            academic_year = (TextView) itemView.findViewById(R.id.academic_year);
            email = (TextView) itemView.findViewById(R.id.email);
            status = (TextView) itemView.findViewById(R.id.status);

            filter_layout = (LinearLayout) itemView.findViewById(R.id.filter_layout);
            course_layout = (LinearLayout) itemView.findViewById(R.id.course_layout);
            batch_layout = (LinearLayout) itemView.findViewById(R.id.batch_layout);
            subject_layout = (LinearLayout) itemView.findViewById(R.id.subject_layout);
            elective_group_layout = (LinearLayout) itemView.findViewById(R.id.elective_group_layout);
            elective_layout = (LinearLayout) itemView.findViewById(R.id.elective_layout);
            category_layout = (LinearLayout) itemView.findViewById(R.id.category_layout);
            department_layout = (LinearLayout) itemView.findViewById(R.id.department_layout);
            position_layout = (LinearLayout) itemView.findViewById(R.id.position_layout);
            grade_layout = (LinearLayout) itemView.findViewById(R.id.grade_layout);
            staff_type_layout = (LinearLayout) itemView.findViewById(R.id.staff_type_layout);

            filter_line = itemView.findViewById(R.id.filter_line);
            course_line = itemView.findViewById(R.id.course_line);
            batch_line = itemView.findViewById(R.id.batch_line);
            subject_line = itemView.findViewById(R.id.subject_line);
            elective_group_line = itemView.findViewById(R.id.elective_group_line);
            elective_line = itemView.findViewById(R.id.elective_line);
            category_line = itemView.findViewById(R.id.category_line);
            department_line = itemView.findViewById(R.id.department_line);
            position_line = itemView.findViewById(R.id.position_line);
            grade_line = itemView.findViewById(R.id.grade_line);
            staff_type_line = itemView.findViewById(R.id.staff_type_line);

            to_label = (TextView)itemView.findViewById(R.id.to_label);
            // The label text is set once when the holder is created, not on each bind, because it
            // is the same for every row.
            to_label.setText(context.getString(R.string.to)+" : ");
            bubbles = (ImageView)itemView.findViewById(R.id.bubbles);
            resend_button = (TextView)itemView.findViewById(R.id.resend_button);
            gifImageView = (GifImageView)itemView.findViewById(R.id.gifImageView);
            image_view = (ImageView)itemView.findViewById(R.id.image_view);
        }
    }


    /**
     * The dialog cannot be dismissed by touching outside it, so the user must choose OK or Cancel.
     * Cancel does nothing beyond the dialog's default close.
     */
    private void show_alert(final NotifyModel model) {
        AlertDialog.Builder alert_box = new AlertDialog.Builder(context);
        alert_box.setTitle(context.getString(R.string.confirmation)).setCancelable(false);
        alert_box.setMessage(context.getString(R.string.resend_confirmation));
        alert_box.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Checking before sending and then setting the flag stops a second tap from
                // sending a duplicate request while the first is still pending.
                if(!clicked) {
                    sendToServer(model);
                    clicked = true;
                }
            }
        }).setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }}).show();
    }

    /**
     * Shows a blocking progress dialog and then queues a form POST to the app's API URL. Every
     * response and error path dismisses the dialog; the paths where sending fails also reset the
     * clicked flag so the user can try again.
     */
    private void sendToServer(final NotifyModel notifyModel) {
        Log.e("called", "called");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(context.getString(R.string.loading));
        progressDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    Log.e("notify_response", response);
                    if (object.has("status")) {
                        // Only an exact "success" status triggers the success flow.
                        if (object.getString("status").equals("success")) {

                            Toast.makeText(context, context.getString(R.string.sent_successfully), Toast.LENGTH_SHORT).show();
                            // The current activity is finished and a new NotifyListActivity is
                            // started, so the list is rebuilt from scratch with the updated send
                            // counts.
                            Intent intent = new Intent(context, NotifyListActivity.class);
                            context.finish();
                            context.startActivity(intent);
                        }
                    } else if (object.has("error")) {
                        // Resetting the flag lets the user press resend again after the server
                        // reports an error.
                        clicked = false;
                        Toast.makeText(context, context.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A response that is not valid JSON also resets the flag, so the user can try
                    // again.
                    clicked = false;
                }
                // Runs after the try/catch, so the progress dialog closes whether parsing worked
                // or not.
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley calls this for timeouts, network failures and HTTP error codes; all of
                // them are shown to the user as no network connection.
                progressDialog.dismiss();
                clicked = false;
                Toast.makeText(context, context.getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                Log.e("volly", "Registration Error: " + error.getMessage());
            }
        }) {

            /**
             * Passing the request parameters
             */
            @Override
            protected Map<String, String> getParams() {
                // The tag, uid, row id and level are always sent; every other key is added only
                // when the model has a value, so absent targeting fields are left out of the form
                // body.
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "notify");
                params.put("uid", uid);
                params.put("id", notifyModel.getId());
                // The level is a fixed string for this request and does not depend on the row.
                params.put("level", "4");

                // These are the server-side ids of the targeting fields, not the display names
                // that onBindViewHolder shows on the card.
                if (notifyModel.getUser_type_id() != null) {
                    params.put("user_type", notifyModel.getUser_type_id());
                }

                if (notifyModel.getFilter_id() != null) {
                    params.put("filter", notifyModel.getFilter_id());
                }

                if (notifyModel.getCourse_id() != null) {
                    params.put("course_id", notifyModel.getCourse_id());
                }

                if (notifyModel.getBatch_id() != null) {
                    params.put("batch_id", notifyModel.getBatch_id());
                }

                if (notifyModel.getSubject_id() != null) {
                    params.put("subject_id", notifyModel.getSubject_id());
                }


                if (notifyModel.getElective_group_id() != null) {
                    params.put("elective_group_id", notifyModel.getElective_group_id());
                }

                if (notifyModel.getElective_id() != null) {
                    params.put("elective_id", notifyModel.getElective_id());
                }

                if (notifyModel.getCategory_id() != null) {
                    params.put("category_id", notifyModel.getCategory_id());
                }

                if (notifyModel.getDepartment_id() != null) {
                    params.put("department_id", notifyModel.getDepartment_id());
                }

                if (notifyModel.getPosition_id() != null) {
                    params.put("position_id", notifyModel.getPosition_id());
                }

                if (notifyModel.getGrade_id() != null) {
                    params.put("grade_id", notifyModel.getGrade_id());
                }

                if (notifyModel.getStaff_type_id() != null) {
                    params.put("staff_type", notifyModel.getStaff_type_id());
                }


                if (notifyModel.getType_id() != null) {
                    params.put("type", notifyModel.getType_id());
                }


                if (notifyModel.getMessage() != null) {
                    params.put("message", notifyModel.getMessage());
                }


                if (notifyModel.getEmail() != null) {
                    params.put("is_mail", notifyModel.getEmail());
                }

                for (Map.Entry<String, String> entry : params.entrySet()) {
                    Log.e("inputs ", " key = " + entry.getKey() + " ,value = " + entry.getValue());
                }

                return params;
            }

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The key loaded in the constructor goes in a custom header, not in the form body.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        // Uses the timeout from AppConstants and zero retries, so Volley sends the resend at most
        // once and does not repeat it after a timeout.
        strReq.setRetryPolicy(new DefaultRetryPolicy(AppConstants.NOTIFY_RETRY_TIME, 0,
                1f));
        // Queued on the app-wide request queue held by the appcontroller singleton, so the request
        // is sent off the UI thread and its callbacks run back on the main thread.
        appcontroller.getInstance().addToRequestQueue(strReq);

    }
}
