/*
 * Shows one row per student for a subject period, where a switch marks the student present or
 * absent and an edit link opens a separate screen for the record. onBindViewHolder fills each row
 * from the list and wires the switch. A toggle that comes from a real touch calls
 * switchMarkAttendance, which posts to the API and, on success, updates that row's model and
 * rebinds the whole list. setAttendanceData writes edited values back by position. The constructor
 * keeps a reference to the caller's list, so the adapter and its creator share the same items.
 */
package adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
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
import com.jaltetor.iqss.EditAttendance;
import com.jaltetor.iqss.R;

import data.FeedItem_attendance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;
import support.AppConstants;

public class SubjectAttendanceAdapter extends RecyclerView.Adapter<SubjectAttendanceAdapter.ViewHolder> {
    private Activity activity;
    private ArrayList<FeedItem_attendance> feedItem_attendances;
    String uid, student_id = null;
    private final SubjectAttendanceAdapter adapter;
    String auth_key;
    LinearLayout layout;
    RecyclerView recyclerView;
    int alreadyExecuted = 1;
    private FeedItem_attendance item_;
    private final FontTypeface typefaces;
    private final int sdk;
    private final Typeface headerTypeface, subheaderTypeface, descriptionTypeface, tagTypeface;
    /**
     * is_present is scratch state for the row being bound. isTouched is a single flag shared by
     * every row: a touch on any switch sets it, and the next checked-change callback on any row
     * clears it. Because of this, only user gestures send a request, and the setChecked call made
     * during binding does not.
     */
    private boolean is_present, isTouched;
    private LayoutInflater inflater;
    private Dialog dialog;

    /**
     * If student_id is not null, it must parse as an int, because onBindViewHolder compares it
     * with each item's id to choose the row to highlight. auth_key and uid are sent with every
     * attendance request.
     */
    public SubjectAttendanceAdapter(Activity activity, ArrayList<FeedItem_attendance> feedItem_attendances, String auth_key, String uid, String student_id, RecyclerView recyclerView) {
        this.feedItem_attendances = feedItem_attendances;
        this.activity = activity;
        this.adapter = this;
        this.auth_key = auth_key;
        this.uid = uid;
        this.student_id = student_id;
        this.recyclerView = recyclerView;
        sdk = android.os.Build.VERSION.SDK_INT;
        alreadyExecuted++;
        Log.e("count", "" + alreadyExecuted);

        // Of these typefaces, only subheaderTypeface is applied. ViewHolder uses it, and as an
        // inner class it reads the field straight from this adapter.
        typefaces = new FontTypeface(activity);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subject_attendance_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // The outer row view is always white. The inner linearLayout gets its own background on
        // each bind.
        view.setBackgroundColor(activity.getResources().getColor(R.color.white));
        view.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final FeedItem_attendance item = feedItem_attendances.get(position);

        // Both panels are reset first because holders are recycled, and an earlier bind may have
        // hidden status_layout.
        holder.messageTextView.setVisibility(View.GONE);
        holder.status_layout.setVisibility(View.VISIBLE);
        holder.nameTextView.setText(feedItem_attendances.get(position).getName());

        // A status of "1" means attendance can be marked here, so the switch panel is shown. Any
        // other status shows a message instead. status must not be null, or equals throws.
        if (feedItem_attendances.get(position).status.equals("1")) {
            holder.status_layout.setVisibility(View.VISIBLE);
            holder.messageTextView.setVisibility(View.GONE);

            // The switch is wired only when is_present is set. "1" turns it on, and any other
            // value, such as "0", leaves it off.
            if (feedItem_attendances.get(position).getIs_present() != null) {
                if (feedItem_attendances.get(position).getIs_present().equals("1")) {
                    is_present = true;
                } else {
                    is_present = false;
                }

                // The old listener is removed before setChecked. Otherwise a recycled holder's
                // listener from another row would fire for this programmatic change.
                holder.switch_button.setOnCheckedChangeListener(null);
                holder.switch_button.setChecked(is_present);
                holder.switch_button.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning false lets the switch handle the touch as usual. The flag only
                        // marks the coming toggle as made by the user.
                        isTouched = true;
                        return false;
                    }
                });
                holder.switch_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isTouched) {
                            isTouched = false;
                            Log.e("isTouched", "isTouched");
                            // The adapter position is passed as a string and later parsed back
                            // into a list index in the response handler. The model passed here
                            // supplies the request parameters.
                            switchMarkAttendance("" + holder.getAdapterPosition(), feedItem_attendances.get(position));
                        }
                    }
                });
            }
        } else {
            holder.status_layout.setVisibility(View.GONE);
            holder.messageTextView.setVisibility(View.VISIBLE);
            // Known server messages are replaced by localized strings, and anything else is shown
            // as received. For example, "Break" shows R.string.break_label.
            if (feedItem_attendances.get(position).getMessage().equals("NA")) {
                holder.messageTextView.setText(activity.getResources().getString(R.string.na));
            } else if (feedItem_attendances.get(position).getMessage().equals("Not Assigned")) {
                holder.messageTextView.setText(activity.getResources().getString(R.string.not_assigned));
            } else if (feedItem_attendances.get(position).getMessage().equals("Break")) {
                holder.messageTextView.setText(activity.getResources().getString(R.string.break_label));
            } else if (feedItem_attendances.get(position).getMessage().equals("Elective Not Assigned")) {
                holder.messageTextView.setText(activity.getResources().getString(R.string.Elective_Not_Assigned));
            } else if (feedItem_attendances.get(position).getMessage().equals("Student has not joined yet")) {
                holder.messageTextView.setText(activity.getResources().getString(R.string.Student_has_not_joined_yet));
            } else {
                holder.messageTextView.setText(feedItem_attendances.get(position).getMessage());
            }
        }
        holder.editTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition gives the holder's current index, which can differ from the
                // bound position after the data changes. It is sent as a decimal string, the same
                // format setAttendanceData parses.
                int pos = holder.getAdapterPosition();
                Log.e("position", "" + pos);
                Intent intent = new Intent(activity, EditAttendance.class);
                intent.putExtra("SELECTED_ID", feedItem_attendances.get(position).getId());
                // This cast needs FeedItem_attendance to implement Serializable. If it does not, a
                // ClassCastException is thrown when the link is clicked.
                intent.putExtra("SELECTED_ROW", (Serializable) feedItem_attendances.get(position));
                intent.putExtra("SELECTED_POSITION", "" + pos);
                activity.startActivity(intent);

            }
        });

        // The row whose id equals student_id gets log_backgrd_new and is scrolled into view. Every
        // other row gets attendance_bgnd_white, as does every row when student_id is null. The
        // scroll runs inside the bind, so each rebind of that row scrolls to it again.
        if (student_id != null) {
            if (feedItem_attendances.get(position).getId() == Integer.parseInt(student_id)) {
                Log.e("student_id", student_id);
                recyclerView.smoothScrollToPosition(position);
                // setBackground only exists from API 16, so older devices need
                // setBackgroundDrawable.
                if (sdk < 16) {
                    holder.linearLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.log_backgrd_new));
                } else if (android.os.Build.VERSION.SDK_INT >= 16) {
                    holder.linearLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.log_backgrd_new));
                }
            } else {
                if (sdk < 16) {
                    holder.linearLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.attendance_bgnd_white));
                } else if (android.os.Build.VERSION.SDK_INT >= 16) {
                    holder.linearLayout.setBackground(activity.getResources().getDrawable(R.drawable.attendance_bgnd_white));
                }
            }
        } else {
            if (sdk < 16) {
                holder.linearLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.attendance_bgnd_white));
            } else if (android.os.Build.VERSION.SDK_INT >= 16) {
                holder.linearLayout.setBackground(activity.getResources().getDrawable(R.drawable.attendance_bgnd_white));
            }
        }

    }

    @Override
    public int getItemCount() {
        return feedItem_attendances.size();
    }

    /**
     * This is an inner (non-static) class so that it can reach the adapter's typefaces. Each view
     * is looked up once per holder.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTextView, messageTextView, editTextView;
        LinearLayout status_layout, linearLayout;
        SwitchCompat switch_button;

        public ViewHolder(View itemView) {
            super(itemView);
            nameTextView = (TextView) itemView.findViewById(R.id.nameTextView);
            editTextView = (TextView) itemView.findViewById(R.id.editTextView);
            messageTextView = (TextView) itemView.findViewById(R.id.messageTextView);
            status_layout = (LinearLayout) itemView.findViewById(R.id.status_layout);
            linearLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout);
            switch_button = (SwitchCompat) itemView.findViewById(R.id.switch_button);
            nameTextView.setTypeface(subheaderTypeface);
            messageTextView.setTypeface(subheaderTypeface);
        }
    }

    /**
     * Applies edited values to the item at position, a decimal string index such as "3". parseInt
     * throws on text that is not a number, and get throws when the index is out of range. The
     * setters change the shared object in place, and notifyDataSetChanged rebinds every row, so
     * the switch shows the new is_present.
     */
    public void setAttendanceData(String position, String is_leave, String reason, String leave_type_id, String attendance_id, String is_present) {
        FeedItem_attendance item = feedItem_attendances.get(Integer.parseInt(position));
        item.setReason(reason);
        item.setLeave_type_id(leave_type_id);
        item.setAttendance_id(attendance_id);
        item.setIs_present(is_present);

        feedItem_attendances.add(Integer.parseInt(position), item);
        feedItem_attendances.remove(Integer.parseInt(position));
        notifyDataSetChanged();
    }

    private void switchMarkAttendance(final String selected_position, final FeedItem_attendance attendanceModel) {
        // The progress dialog stays up until a response or error arrives, and touching outside it
        // does not close it.
        final ProgressDialog progressBar = new ProgressDialog(activity);
        progressBar.setMessage(activity.getString(R.string.loading));
        progressBar.setCanceledOnTouchOutside(false);
        progressBar.show();

        StringRequest strReq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressBar.dismiss();

                // The handler reads a JSON body with a status field. On success it also reads
                // is_present as an int, plus attendance_id when the student is marked absent.
                if (response != null) {
                    Log.e("updateresponse = ", response);
                    try {
                        final JSONObject postobj = new JSONObject(response);
                        String status = postobj.getString("status");
                        FeedItem_attendance item = feedItem_attendances.get(Integer.parseInt(selected_position));

                        // For present, the absence details are cleared (attendance_id, reason,
                        // leave type and its id). For absent, the server's new attendance_id is
                        // stored on the item.
                        if (status.equals("success")) {
                            if (postobj.getInt("is_present") == 1) {
                                item.setIs_present("1");
                                item.setAttendance_id("");
                                item.setReason("");
                                item.setLeave_type("");
                                item.setLeave_type_id("");

                                feedItem_attendances.add(Integer.parseInt(selected_position), item);
                                feedItem_attendances.remove(item);
                            } else {
                                item.setIs_present("0");
                                item.setAttendance_id(postobj.getString("attendance_id"));

                                feedItem_attendances.add(Integer.parseInt(selected_position), item);
                                feedItem_attendances.remove(item);
                            }

                            // Rebinding resets every switch from its item's is_present, so each
                            // switch then shows the value the server returned.
                            adapter.notifyDataSetChanged();
                        } else {
                            // Any status other than "success" only shows a toast, and the list is
                            // not rebound.
                            Toast.makeText(activity, activity.getString(R.string.invalid_request), Toast.LENGTH_LONG).show();
                        }

                    } catch (JSONException e) {

                        // JSON errors are only printed. The dialog was already dismissed at the
                        // top of onResponse.
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors close the dialog and show the no-connection toast,
                // whatever the cause.
                progressBar.dismiss();
                Log.d("volly", "Registration Error: " + error.getMessage());
                Toast.makeText(activity, activity.getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // tag selects the API action, and type is "1" on every toggle. The other values
                // come from the row model and are turned into text by string concatenation, so a
                // null field is sent as the text "null".
                params.put("tag", "manage_subjectwise_attendance");
                params.put("uid", uid);
                params.put("student_id", "" + attendanceModel.getId());
                params.put("timetable_id", "" + attendanceModel.getTimetable_id());
                params.put("weekday_id", "" + attendanceModel.getWeekday_id());
                params.put("subject_id", "" + attendanceModel.getSubject_id());
                params.put("date", "" + attendanceModel.getDate());
                params.put("type", "1");

                for (Map.Entry<String, String> entry : params.entrySet()) {
                    Log.e("inputs ", " key = " + entry.getKey() + " ,value = " + entry.getValue());
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // auth_key is sent in the Authorization-Key header of every request.
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        // The timeout comes from AppConstants.RETRY_TIME with 0 retries, so each toggle sends its
        // POST once. If no reply arrives in time, the error listener runs.
        strReq.setRetryPolicy(new
                DefaultRetryPolicy(AppConstants.RETRY_TIME,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

}
