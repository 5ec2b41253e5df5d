/*
 * Shows a teacher's subject-wise attendance entries in a RecyclerView and lets the user switch
 * each entry between present and absent (on leave) through dialogs that end in POST requests to
 * the app's API. A row's is_present value drives the binding. Present rows offer to mark leave:
 * get_leave_types loads the leave types and then opens pop_up_late. Absent rows offer view, edit
 * and a confirm-present alert through show_alert. Both paths change the model first, keep its old
 * values in the prev_ fields and call switchMarkAttendance, which applies the server's answer to
 * the list or restores the old values on failure.
 */
package adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import data.FeedItem_attendance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;

/**
 * Holds the list passed in by the caller and changes its items in place, so the caller's list
 * reflects every change made here.
 */
public class TeacherSubjectAttendanceAdapter extends RecyclerView.Adapter<TeacherSubjectAttendanceAdapter.ViewHolder> {

    private LayoutInflater inflater;
    /**
     * Parallel lists filled by get_leave_types: the leave type name at index i belongs to the id
     * at index i, and pop_up_late builds one radio button per pair.
     */
    private final ArrayList<String> reasons_ids, reasons;
    private final Typeface headerTypeface;
    /**
     * A reference to this adapter for use inside anonymous listeners, where this names the
     * listener instead.
     */
    private final TeacherSubjectAttendanceAdapter adapter_2;
    LinearLayout layout;
    String student_id = null;
    int alreadyExecuted = 1;
    private ArrayList<FeedItem_attendance> feedItem_attendances;
    private Activity activity;
    private boolean is_present;
    private boolean isTouched;
    private FontTypeface typefaces;
    private Typeface subheaderTypeface;
    private Typeface descriptionTypeface;
    private Typeface tagTypeface;
    /**
     * Trimmed reason text from the last OK press in the leave dialog; switchMarkAttendance reads
     * it when Volley builds the request parameters and again when a success response marks the row
     * absent.
     */
    private String resons;
    String auth_key, uid;
    /**
     * One progress dialog shared by every leave type lookup.
     */
    private ProgressDialog dialog_progress;
    RecyclerView recyclerView;
    private ArrayList<String> reason_id;
    /**
     * Maps each leave type name to its id; rebuilt on every leave type response.
     */
    private JSONObject reason_;
    private RadioButton rb_button;
    /**
     * Set to true once a mark-absent request is sent from the leave dialog, and back to false when
     * its response or error arrives or the dialog is cancelled, so a leave dialog confirmed before
     * the answer arrives sends no second request.
     */
    private boolean flag;
    private ForegroundColorSpan fgcspan;
    /**
     * -1 as an ARGB int is opaque white, the colour given to the blank-reason error text.
     */
    private int errorMessageColor = -1;
    private SpannableStringBuilder ssbuilder;
    private FeedItem_attendance item_;
    private final int sdk;
    private Dialog dialog;
    /**
     * Values the model held before its latest change; switchMarkAttendance copies them at call
     * time so it can put them back if the request fails.
     */
    private String prev_is_present, prev_leave_type_id, prev_leave_type;

    /**
     * Keeps the caller's list, credentials and student id, loads the typefaces used by
     * show_dialog, and creates the progress dialog that get_leave_types reuses.
     */
    public TeacherSubjectAttendanceAdapter(Activity activity, ArrayList<FeedItem_attendance> feedItem_attendances, String auth_key, String uid, String student_id, RecyclerView recyclerView) {
        this.feedItem_attendances = feedItem_attendances;
        this.activity = activity;
        this.adapter_2 = this;
        this.auth_key = auth_key;
        this.uid = uid;
        this.student_id = student_id;
        this.recyclerView = recyclerView;
        sdk = Build.VERSION.SDK_INT;
        alreadyExecuted++;
        Log.e("count", "" + alreadyExecuted);
        typefaces = new FontTypeface(activity);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();

        reasons = new ArrayList<>();
        reasons_ids = new ArrayList<>();

        dialog_progress = new ProgressDialog(activity);
    }

    /**
     * Inflates one row, paints it white and stores the holder as the view's tag.
     */
    @Override
    public TeacherSubjectAttendanceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.teacher_subject_wise_item, parent, false);
        final TeacherSubjectAttendanceAdapter.ViewHolder holder = new TeacherSubjectAttendanceAdapter.ViewHolder(layoutView);
        layoutView.setBackgroundColor(activity.getResources().getColor(R.color.white));
        layoutView.setTag(holder);
        return holder;
    }

    /**
     * Each text field is set only when its value is non-null, so a null field keeps whatever the
     * recycled view showed before.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final FeedItem_attendance item_attendance = feedItem_attendances.get(position);

        if ((feedItem_attendances.get(position).getTimeStamp() != null))
            holder.timestamp.setText(feedItem_attendances.get(position).getTimeStamp());

        if ((feedItem_attendances.get(position).getSubject() != null))
            holder.subject.setText(feedItem_attendances.get(position).getSubject());

        if ((feedItem_attendances.get(position).getBatch() != null))
            holder.batch.setText(feedItem_attendances.get(position).getBatch());

        // is_present "1" means present: the menu is hidden and the button offers to mark leave.
        // Any other non-null value is treated as absent, showing the menu and an absent label.
        if (feedItem_attendances.get(position).getIs_present() != null) {
            if (feedItem_attendances.get(position).getIs_present().equals("1")) {
                holder.option_menu.setVisibility(View.INVISIBLE);
                holder.option_menu.setClickable(false);
                holder.status_button.setText(activity.getString(R.string.mark_leave));
                holder.status_button.setTextColor(Color.parseColor("#63c1fe"));
                holder.status_button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_correct, 0, 0);
            } else {
                holder.option_menu.setVisibility(View.VISIBLE);
                holder.option_menu.setClickable(true);
                holder.status_button.setText(activity.getString(R.string.absent));
                holder.status_button.setTextColor(Color.parseColor("#ff9c9c"));
                holder.status_button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_error, 0, 0);
                // The menu listener is attached only for absent rows. Its three entries show the
                // leave details, confirm switching to present, or reopen the leave dialog in EDIT
                // mode with the current leave type pre-selected.
                holder.option_menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PopupMenu popup = new PopupMenu(activity, holder.option_menu);
                        popup.inflate(R.menu.subjectwise_option_menu);
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.view:
                                        // position is the bind-time index used to read the item,
                                        // while getAdapterPosition gives the index the response
                                        // handler later updates; the two agree unless the list
                                        // shifted after binding.
                                        show_dialog(position, feedItem_attendances.get(position), holder.getAdapterPosition());
                                        break;
                                    case R.id.remove:
                                        show_alert(position, feedItem_attendances.get(position), holder.getAdapterPosition());
                                        break;
                                    case R.id.edit:
                                        // The teacher id must parse as an integer, or
                                        // Integer.parseInt throws before any request is made.
                                        get_leave_types(Integer.parseInt(feedItem_attendances.get(position).getTeacher_id()), position, feedItem_attendances.get(position), "EDIT", holder.getAdapterPosition());
                                        break;
                                }
                                return false;
                            }
                        });
                        popup.show();
                    }
                });
            }
        }

        // The status button acts as a toggle. Present rows go to the leave dialog in NORMAL mode,
        // where the first leave type is pre-selected; absent rows go to the confirm-present alert.
        holder.status_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (feedItem_attendances.get(position).getIs_present().equals("1")) {
                    get_leave_types(Integer.parseInt(feedItem_attendances.get(position).getTeacher_id()), position, feedItem_attendances.get(position), "NORMAL", holder.getAdapterPosition());
                } else {
                    show_alert(position, feedItem_attendances.get(position), holder.getAdapterPosition());
                }
            }
        });

        holder.view_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row body shows leave details only when is_present is exactly "0".
                if (feedItem_attendances.get(position).getIs_present().equals("0")) {
                    show_dialog(position, feedItem_attendances.get(position), holder.getAdapterPosition());
                }
            }
        });

    }

    /**
     * Loads the leave types for the given employee and, once they arrive, opens pop_up_late; the
     * last four arguments are passed through unchanged. The lists are emptied first, so each
     * dialog shows only the latest response.
     */
    public void get_leave_types(final int employee_id, final int position, final FeedItem_attendance model, final String action_type, final int index) {
        try {
            if (!reasons.isEmpty()) {
                reasons.clear();
                reasons_ids.clear();
            }
        } catch (Exception ex) {
        }
        // The progress dialog blocks the screen until the response or the error handler dismisses
        // it.
        dialog_progress.setCanceledOnTouchOutside(false);
        dialog_progress.setMessage(activity.getString(R.string.loading));
        dialog_progress.show();
        final StringRequest registerReq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog_progress.dismiss();
                if (response != null) {
                    Log.e("leave_types", response);
                    reason_id = new ArrayList<String>();
                    try {
                        // The body is expected to be a JSON array of objects with name and id
                        // strings; for example [{"name":"Sick","id":"3"}] adds Sick and 3 at the
                        // same index of the two lists.
                        JSONArray jArray = new JSONArray(response);
                        reason_ = new JSONObject();
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject json_data = (JSONObject) jArray.get(i);
                            reasons.add(json_data.getString("name"));
                            reasons_ids.add(json_data.getString("id"));
                            reason_.put(json_data.getString("name"), json_data.getString("id"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("Exception", "two" + e.toString());
                    }
                    pop_up_late(position, model, action_type, index);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error only the progress dialog closes; no leave dialog is
                // shown.
                dialog_progress.dismiss();
                Log.d("volly", "Registration Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "teacher_leave_types");
                params.put("uid", uid);
                params.put("employee_id", "" + employee_id);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }

        };
        // Volley calls getParams and getHeaders when it sends the request, not here.
        appcontroller.getInstance().addToRequestQueue(registerReq);
    }

    @Override
    public int getItemCount() {
        return feedItem_attendances.size();
    }

    // The second argument is not used.
    public void setAttendanceData(String position, String unused, String reason, String leave_type_id, String attendance_id, String is_present) {
        // The index arrives as a decimal string and must parse as an in-range integer.
        FeedItem_attendance attendanceModel = feedItem_attendances.get(Integer.parseInt(position));
        attendanceModel.setReason(reason);
        attendanceModel.setLeave_type_id(leave_type_id);
        attendanceModel.setAttendance_id(attendance_id);
        attendanceModel.setIs_present(is_present);
        // Inserting the item at its own index and then removing that index leaves the list order
        // unchanged; the update lives in the changed item and the full redraw.
        feedItem_attendances.add(Integer.parseInt(position), attendanceModel);
        feedItem_attendances.remove(Integer.parseInt(position));
        notifyDataSetChanged();
    }

    /**
     * Sends the attendance change for one row and applies the server's answer to the item at
     * index. The caller must already have set the model's is_present, and for type ABSENT its
     * leave type id and the resons text, because getParams sends those values.
     */
    private void switchMarkAttendance(final String position, final FeedItem_attendance attendanceModel, final int index, final String type) {
        final ProgressDialog progressBar = new ProgressDialog(activity);
        progressBar.setMessage(activity.getString(R.string.loading));
        progressBar.setCanceledOnTouchOutside(false);
        progressBar.show();
        // Snapshot of the prev_ fields taken now, so a later dialog that overwrites those fields
        // cannot change what this request restores.
        final String[] previous = {prev_is_present, prev_leave_type_id, prev_leave_type};
        final StringRequest registerReq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.dismiss();
                if (response != null) {
                    flag = false;
                    Log.e("outputresponse = ", response);
                    try {
                        // The response is a JSON object; its status must be "success", and its
                        // is_present decides which way the row is updated.
                        JSONObject jObject = new JSONObject(response);
                        String status = jObject.getString("status");
                        FeedItem_attendance attendanceModel1 = feedItem_attendances.get(index);
                        if (status.equals("success")) {
                            // A present answer clears the attendance id, reason and leave fields
                            // of the row.
                            if (jObject.getString("is_present").equals("1")) {
                                attendanceModel1.setIs_present("1");
                                attendanceModel1.setAttendance_id("");
                                attendanceModel1.setReason("");
                                attendanceModel1.setLeave_type("");
                                attendanceModel1.setLeave_type_id("");
                                // Adding the item at index and then removing that same object
                                // deletes its first occurrence, which is the copy just added, so
                                // the list keeps its order and only the refresh shows the changes.
                                feedItem_attendances.add(index, attendanceModel1);
                                feedItem_attendances.remove(attendanceModel1);
                                adapter_2.notifyDataSetChanged();
                            } else {
                                // Any other is_present marks the row absent, taking the reason
                                // from resons and the leave type from the model the dialog filled.
                                Log.e("res", "inside");
                                attendanceModel1.setIs_present("0");
                                attendanceModel1.setReason(resons);
                                attendanceModel1.setLeave_type_id(attendanceModel.getLeave_type_id());
                                attendanceModel1.setLeave_type(attendanceModel.getLeave_type());
                                feedItem_attendances.add(index, attendanceModel1);
                                feedItem_attendances.remove(attendanceModel1);
                                adapter_2.notifyDataSetChanged();
                                Log.e("res", "executed");
                            }
                        } else {
                            // A non-success status undoes the change on the passed model and tells
                            // the user the request was rejected.
                            flag = false;
                            restoreAttendance(attendanceModel, previous);
                            Toast.makeText(activity, activity.getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // A malformed response clears the guard but leaves the changed values in
                        // place.
                        e.printStackTrace();
                        flag = false;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the old values come back and the guard is cleared so the
                // user can try again.
                progressBar.dismiss();
                Log.d("volly", "Registration Error: " + error.getMessage());
                Toast.makeText(activity, activity.getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
                restoreAttendance(attendanceModel, previous);
                flag = false;
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "teacher_subjectwise_attendance");
                params.put("uid", uid);
                params.put("level", "3");
                params.put("employee_id", "" + attendanceModel.getTeacher_id());
                params.put("timetable_id", "" + attendanceModel.getTimetable_id());
                // Reason and leave type id are sent only when marking absent.
                if (type.equals("ABSENT")) {
                    params.put("reason", resons);
                    params.put("leavetype_id", "" + attendanceModel.getLeave_type_id());
                }
                params.put("date", "" + attendanceModel.getDate());
                params.put("weekday_id", "" + attendanceModel.getWeekday_id());
                params.put("subject_id", "" + attendanceModel.getSubject_id());
                params.put("is_present", "" + attendanceModel.getIs_present());
                for (HashMap.Entry<String, String> entry : params.entrySet()) {
                    Log.e("inputs ", " key = " + entry.getKey() + " ,value = " + entry.getValue());
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }

        };
        // The timeout is 500 * 1000 ms, that is 500 seconds, and zero retries means the request is
        // sent once, so the backoff multiplier never applies.
        registerReq.setRetryPolicy(new DefaultRetryPolicy(500 * 1000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        appcontroller.getInstance().addToRequestQueue(registerReq);
    }

    /**
     * Puts back is_present, leave type id and leave type from a three-element array in that order;
     * reason and attendance id are not touched. For example a row "0", "3", "Sick" set to "1" for
     * a PRESENT request returns to "0", "3", "Sick" when that request fails.
     */
    private void restoreAttendance(FeedItem_attendance m, String[] previous) {
        m.setIs_present(previous[0]);
        m.setLeave_type_id(previous[1]);
        m.setLeave_type(previous[2]);
    }

    /**
     * Builds the leave dialog in code: a reason field, a label and a radio group with one button
     * per loaded leave type. OK checks the input and, for the checked leave type, marks the model
     * absent and calls switchMarkAttendance with type ABSENT.
     */
    void pop_up_late(final int pos, final FeedItem_attendance model, final String action_type, final int index) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle((activity.getResources().getString(R.string.mark_leave)));

        final LinearLayout diagLayout = new LinearLayout(activity);
        diagLayout.setOrientation(LinearLayout.VERTICAL);
        diagLayout.setPadding(10, 10, 10, 10);
        final EditText reason = new EditText(activity);
        TextView text = new TextView(activity);
        reason.setHint(activity.getResources().getString(R.string.reason));
        text.setText(activity.getString(R.string.Select_Leave_Type));
        LinearLayout linearLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.setMargins(10, 10, 10, 10);
        text.setLayoutParams(llp);
        reason.setLayoutParams(llp);
        linearLayout.addView(reason);
        linearLayout.addView(text);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        diagLayout.addView(linearLayout);
        // Each radio button uses the leave type id as its view id
        RadioGroup ll = new RadioGroup(activity);
        ll.setPadding(10, 10, 10, 10);
        for (int i = 0; i < reasons_ids.size(); i++) {
            rb_button = new RadioButton(activity);
            // Leave type ids must parse as integers; they double as view ids so the OK handler can
            // find each button again with findViewById.
            rb_button.setId(Integer.parseInt(reasons_ids.get(i)));
            rb_button.setText(reasons.get(i));
            ll.addView(rb_button);
        }
        diagLayout.addView(ll);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 10, 10);

        builder.setView(diagLayout);

        // Pre-fills the reason field from the row; the row's reason must not be null here.
        if (!feedItem_attendances.get(pos).getReason().equals("")) {
            reason.setText(feedItem_attendances.get(pos).getReason());
        }

        if (reasons_ids.size() != 0) {
            // EDIT pre-checks the row's current leave type if a button with that id exists; NORMAL
            // checks the first loaded type, whose button was just added.
            if (action_type.equals("EDIT")) {
                RadioButton pk = diagLayout.findViewById(Integer.parseInt(feedItem_attendances.get(pos).getLeave_type_id()));
                if (pk != null) pk.setChecked(true);
            } else {
                RadioButton pk = diagLayout.findViewById(Integer.parseInt(reasons_ids.get(0)));
                pk.setChecked(true);
            }
        }

        // Buttons get null listeners here and real ones in onShow, because the default AlertDialog
        // handling would close the dialog even when the input fails the check.
        builder.setPositiveButton((activity.getResources().getString(R.string.ok)), null);
        builder.setNegativeButton((activity.getResources().getString(R.string.cancel)), null);
        final AlertDialog mAlertDialog = builder.create();
        mAlertDialog.setCancelable(false);
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                Button btn_pos = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btn_pos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The loop scans the radio buttons for the checked one. A blank reason
                        // sets an error on the field and keeps the dialog open; an unchecked
                        // button is skipped. With no leave types loaded the loop body never runs
                        // and OK does nothing.
                        resons = reason.getText().toString().trim();
                        for (int i = 0; i < reasons_ids.size(); i++) {
                            RadioButton pk = diagLayout.findViewById(Integer.parseInt(reasons_ids.get(i)));
                            if (resons == null) {
                                reason.requestFocus();
                                String errorStr = activity.getResources().getString(R.string.reason_canot_be_blanl);
                                fgcspan = new ForegroundColorSpan(errorMessageColor);
                                ssbuilder = new SpannableStringBuilder(errorStr);
                                ssbuilder.setSpan(fgcspan, 0, errorStr.length(), 0);
                                reason.setError(ssbuilder);
                            } else if (resons.matches("")) {
                                reason.requestFocus();
                                String errorStr = activity.getResources().getString(R.string.reason_canot_be_blanl);
                                fgcspan = new ForegroundColorSpan(errorMessageColor);
                                ssbuilder = new SpannableStringBuilder(errorStr);
                                ssbuilder.setSpan(fgcspan, 0, errorStr.length(), 0);
                                reason.setError(ssbuilder);
                            } else if ((resons == null || resons.matches("")) || !pk.isChecked()) {

                            } else {
                                // Keeps the old values before changing the model so
                                // switchMarkAttendance can restore them on failure.
                                prev_is_present = model.getIs_present();
                                prev_leave_type_id = model.getLeave_type_id();
                                prev_leave_type = model.getLeave_type();
                                model.setLeave_type_id("" + pk.getId());
                                model.setLeave_type("" + pk.getText());
                                model.setIs_present("0");
                                // When the guard is already set, the model is still changed and
                                // the dialog closes, but no request is sent.
                                if (!flag) {
                                    switchMarkAttendance("" + pos, model, index, "ABSENT");
                                    flag = true;
                                }
                                mAlertDialog.dismiss();
                                // break stops at the first checked button; a RadioGroup allows
                                // only one.
                                break;
                            }
                        }
                    }
                });
                Button btn_neg = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                btn_neg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel leaves the model untouched and clears the guard.
                        mAlertDialog.dismiss();
                        flag = false;
                    }
                });
            }
        });
        // Redraws the list before the dialog appears.
        adapter_2.notifyDataSetChanged();
        mAlertDialog.show();
    }


    /**
     * Asks the user to confirm marking the row present. On OK it keeps the old values, sets
     * is_present to "1" and sends a PRESENT request; Cancel only redraws the list.
     */
    public void show_alert(final int position, final FeedItem_attendance model, final int index) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.confirmation))
                .setCancelable(false)
                .setMessage(activity.getResources().getString(R.string.present_confirmation))
                .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prev_is_present = model.getIs_present();
                        prev_leave_type_id = model.getLeave_type_id();
                        prev_leave_type = model.getLeave_type();
                        model.setIs_present("1");
                        switchMarkAttendance(String.valueOf(position), model, index, "PRESENT");
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        adapter_2.notifyDataSetChanged();
                    }
                })
                .show();


    }

    /**
     * Shows the row's leave type and reason in a popup, leaving the layout's own text wherever
     * either value is empty or null.
     */
    public void show_dialog(final int position, final FeedItem_attendance model, final int index) {
        // Kept in a field so the close button's listener can dismiss it.
        dialog = new Dialog(activity, R.style.DialogTheme);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.leave_view_popup);

        Button button_close = dialog.findViewById(R.id.button_close);
        TextView label = (TextView) dialog.findViewById(R.id.label);
        TextView label1 = (TextView) dialog.findViewById(R.id.label1);
        TextView reason = (TextView) dialog.findViewById(R.id.reason);
        TextView leave_type = (TextView) dialog.findViewById(R.id.leave_type);

        label.setTypeface(headerTypeface);
        label1.setTypeface(descriptionTypeface);
        reason.setTypeface(descriptionTypeface);
        leave_type.setTypeface(descriptionTypeface);

        if (!TextUtils.isEmpty(model.getLeave_type())) {
            leave_type.setText(model.getLeave_type());
        }

        if (!TextUtils.isEmpty(model.getReason())) {
            reason.setText(model.getReason());
        }

        dialog.show();
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Looks up the row's views once so binding does not search the layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView subject;
        public TextView timestamp;
        public TextView status_button;
        public TextView batch;
        public ImageView option_menu;

        LinearLayout view_layout;

        public ViewHolder(final View itemView) {
            super(itemView);
            timestamp = itemView.findViewById(R.id.timestamp);
            subject = itemView.findViewById(R.id.subject);
            batch = itemView.findViewById(R.id.batch);
            status_button = itemView.findViewById(R.id.status_button);
            option_menu = itemView.findViewById(R.id.option_menu);
            view_layout = itemView.findViewById(R.id.view_layout);
        }

    }

}
