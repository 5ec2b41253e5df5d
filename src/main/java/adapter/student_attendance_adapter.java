/*
 * Binds one row per student attendance record to a list and lets the user change a student's
 * attendance from that row. Each row shows an avatar, roll number, name and a switch whose checked
 * state follows the record's is_present value, with any saved reason and leave type shown below. A
 * touch on the switch opens a confirmation dialog when it is turned on, or a reason and leave-type
 * dialog when it is turned off. Both dialogs end in switchMarkAttendance, which POSTs the change
 * through Volley and updates the record when the server reports success. filiter narrows the shown
 * list by name against the copy saved by set_items, so set_items must be called with the full list
 * before any filtering.
 */
package adapter;

import Database.SQLiteHandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.jaltetor.iqss.R;

import data.FeedItem_attendance;
import data.LeaveTypeModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.AppConstants;

public class student_attendance_adapter extends BaseAdapter {
    /**
     * Stored by reference from the constructor, so filiter's clear and refill change the caller's
     * list object too.
     */
    public List<FeedItem_attendance> feedItemAttendances;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Read once from the local user record in the constructor; uid is sent with every attendance
     * request.
     */
    private final String uid, user_type;
    private boolean is_present;
    private RadioButton rb_button;
    ListView listView;
    public int position_parent;
    /**
     * Reassigned on each getView call, so it holds the reason panel of the row bound most
     * recently; switchMarkAttendance hides this panel when the server reports present.
     */
    LinearLayout layout_1;
    /**
     * Reassigned on each getView call like layout_1, so it refers to the switch of the last row
     * bound.
     */
    SwitchCompat switch_button;
    ViewGroup parent;
    /**
     * Set to the record of the row being bound, and used for the avatar letter, reason panel and
     * name of that row.
     */
    FeedItem_attendance item;
    private JSONObject reason_;
    ArrayList<String> reason_id;
    /**
     * Set once the reason dialog sends an absent request, so a second OK tap does not send
     * another; cleared on a server response, a parse failure, a network error or Cancel.
     */
    private boolean flag = false;
    /**
     * Full unfiltered copy that filiter matches against; filled only by set_items.
     */
    private final ArrayList<FeedItem_attendance> temp_array;
    /**
     * Separates a user toggle from the setChecked call in getView: the touch listener sets it, and
     * onCheckedChanged acts only while it is set, then clears it.
     */
    private boolean isTouched;
    /**
     * Same object as this, kept so the anonymous listener classes can call adapter methods
     * directly.
     */
    private final student_attendance_adapter adapter_2;
    /**
     * Leave types offered as radio buttons; each leave_type_id must parse as an int because it
     * becomes the button's view id.
     */
    private final List<LeaveTypeModel> feedArray_leave_types;
    private final ProgressDialog dialog_progress;
    private ProgressDialog dialog;
    String auth_key;
    private SpannableStringBuilder ssbuilder;
    private ForegroundColorSpan fgcspan;
    /**
     * Colour given to the whole error message shown on the reason field.
     */
    private int errorMessageColor = Color.WHITE;
    /**
     * Trimmed reason from the most recent OK tap; it is shared by all rows, and getParams reads it
     * when the request body is built.
     */
    private String resons;


    /**
     * Reads uid and user_type from the local SQLite user record and closes the handler before
     * returning. temp_array starts empty, so filiter can restore nothing until set_items fills it.
     */
    public student_attendance_adapter(final Activity activity,
                                      final List<FeedItem_attendance> feedItemAttendances,
                                      final String authkey,
                                      final List<LeaveTypeModel> feedArray_leave_types) {
        this.activity = activity;
        this.feedItemAttendances = feedItemAttendances;
        this.feedArray_leave_types = feedArray_leave_types;
        this.auth_key = authkey;
        adapter_2 = this;

        SQLiteHandler db = new SQLiteHandler(activity);
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        user_type = user.get("user_type");
        dialog_progress = new ProgressDialog(activity);
        db.close();

        temp_array = new ArrayList<FeedItem_attendance>();
    }


    @Override
    public int getCount() {
        return feedItemAttendances.size();
    }

    @Override
    public FeedItem_attendance getItem(int location) {
        return feedItemAttendances.get(location);
    }


    public void setpresent(int position_){
        FeedItem_attendance modelclass= getItem(position_);
        modelclass.setName("okok");
    }

    /**
     * Returns the record's own id, unlike getItemId, which returns the position.
     */
    public int getid(int pos){
        return feedItemAttendances.get(pos).getId();
    }

    /**
     * The position serves as the id, so an id names a different student after the list is
     * filtered.
     */
    @Override
    public long getItemId(int location) {
        return location;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {

            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflates a new row only when no recycled row is offered.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.daywise_attendance_feed, null);
            }
            // A random Material colour is picked on each bind, so a letter avatar can change
            // colour when its row is redrawn.
            ColorGenerator generator = ColorGenerator.MATERIAL;
            int color1 = generator.getRandomColor();
            TextView name = (TextView) convertView.findViewById(R.id.name);
            layout_1 = (LinearLayout) convertView.findViewById(R.id.layout_1);
            TextView sequenceno = (TextView) convertView.findViewById(R.id.student_no);
            TextView sequenceno_label = (TextView) convertView.findViewById(R.id.student_no_label);
            sequenceno_label.setText(activity.getString(R.string.roll_no) + " : " );
            CircularImageView profilepic = (CircularImageView) convertView.findViewById(R.id.stampImage);
            switch_button = (SwitchCompat) convertView.findViewById(R.id.switch_button);
            TextView textView_leave_type = (TextView)convertView.findViewById(R.id.leaveTypeLabel);
            TextView textView_leave_set = (TextView)convertView.findViewById(R.id.leaveType_note);
            TextView textView_reason = (TextView)convertView.findViewById(R.id.reasonLabel);
            TextView textView_Editicon =(TextView)convertView.findViewById(R.id.edit_button);
            TextView textView_reason_set = (TextView)convertView.findViewById(R.id.reason_note);
            item = feedItemAttendances.get(position);

            // A non-null image is loaded with Glide over a placeholder. Otherwise a round 50 by 50
            // badge shows the first letter of the trimmed name in upper case. An empty trimmed
            // name makes substring throw, which the outer catch logs.
            if (feedItemAttendances.get(position).getImage()!= null){
                Glide.with(activity)
                        .load(feedItemAttendances.get(position).getImage())
                        .placeholder(R.drawable.profile_head)
                        .dontAnimate()
                        .into(profilepic);
            }else{
                TextDrawable drawable = TextDrawable.builder().beginConfig()
                        .width(50)
                        .height(50)
                        .bold()
                        .toUpperCase()
                        .endConfig()
                        .buildRound(item.getName().trim().substring(0, 1).toString(), color1);
                profilepic.setImageDrawable(drawable);
            }

            // The panel is shown only for a non-null, non-empty reason, and it is hidden
            // explicitly in the other branches because a recycled row may have left it visible.
            // The leave label shows late_note, which the reason dialog fills with the chosen
            // leave-type name.
            if(feedItemAttendances.get(position).getReason()!=null){
                if(item.getReason().equals("")){
                    layout_1.setVisibility(View.GONE);
                }else{
                    layout_1.setVisibility(View.VISIBLE);
                   textView_reason_set.setText(item.getReason());
                    textView_leave_set.setText(item.late_note);
                }
            }else{
                layout_1.setVisibility(View.GONE);
            }


            if (feedItemAttendances.get(position).getRoll_no()!= null){
                sequenceno.setText(feedItemAttendances.get(position).getRoll_no());
            }
            // An is_present of "0" turns the switch on and any other non-null value turns it off.
            // When is_present is null, this call sets neither the switch nor its listeners.
            if (feedItemAttendances.get(position).getIs_present()!= null){
                if(feedItemAttendances.get(position).getIs_present().equals("0")) {
                    is_present = true;
                }else
                    is_present = false;
                // The old listener is removed before setChecked, so binding the row does not fire
                // onCheckedChanged with a listener left from the recycled view's previous
                // position.
                switch_button.setOnCheckedChangeListener(null);
                switch_button.setChecked(is_present);
                // Returns false so the switch still receives the touch and toggles itself.
                switch_button.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        isTouched = true;
                        return false;
                    }
                });
                switch_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                    // Only toggles preceded by a touch get here. Turning the switch on asks to
                    // confirm present; turning it off opens the reason dialog in NORMAL mode.
                    if (isTouched) {
                        isTouched = false;
                        Log.e("isTouched", "isTouched");

                        if (isChecked) {
                            Log.e("clicked", "green");
                            show_alert(position);
                        } else {
                            Log.e("clicked", "red");
                            pop_up_late(position, feedItemAttendances.get(position), "NORMAL");
                            Log.e("present", adapter_2.getItem(position).present.isChecked() + "ok");
                            Log.e("late", adapter_2.getItem(position).late.isChecked() + "ok");

                            }
                        }
                    }
                });
                // The edit icon reopens the reason dialog in EDIT mode, which preselects the
                // record's saved leave type.
                textView_Editicon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pop_up_late(position, feedItemAttendances.get(position), "EDIT");
                    }
                });
            }

            name.setText(item.getName());


        } catch (Exception e) {
            Log.e("Exception", "one" + e.toString());
        }
        return convertView;
    }

    /**
     * Builds a dialog that cannot be cancelled, with a reason field prefilled from any saved
     * reason and one radio button per leave type. The OK and Cancel handlers are attached in
     * onShow rather than through the builder, so a failed check can leave the dialog open. A
     * status of "EDIT" preselects the record's absent_leave_type_id; any other status preselects
     * the first leave type.
     */
    void pop_up_late(final int pos, final FeedItem_attendance modelclass, String status) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
        mBuilder.setTitle(activity.getResources().getString(R.string.absent_note));
        final LinearLayout diagLayout = new LinearLayout(activity);
        diagLayout.setOrientation(LinearLayout.VERTICAL);
        diagLayout.setPadding(10, 10, 10, 10);
        final EditText reason = new EditText(activity);
        TextView textView_leave_type = new TextView(activity);
        reason.setHint(activity.getResources().getString(R.string.reason));
        textView_leave_type.setText(activity.getString(R.string.Select_Leave_Type));
        LinearLayout ll_reason_type = new LinearLayout(activity);
        LinearLayout.LayoutParams lim1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lim1.setMargins(10,10,10,10);
        textView_leave_type.setLayoutParams(lim1);
        reason.setLayoutParams(lim1);
        ll_reason_type.addView(reason);
        ll_reason_type.addView(textView_leave_type);
        ll_reason_type.setOrientation(LinearLayout.VERTICAL);
        diagLayout.addView(ll_reason_type);
        RadioGroup radioGroup = new RadioGroup(activity);
        radioGroup.setPadding(10, 10, 10, 10);
        // Each button's view id is the parsed leave_type_id, which lets later lookups find a
        // button by leave-type id; a non-numeric id throws NumberFormatException.
        for (int i = 0; i < feedArray_leave_types.size(); i++) {
            rb_button = new RadioButton(activity);
            rb_button.setId(Integer.parseInt(feedArray_leave_types.get(i).getLeave_type_id()));
            rb_button.setText(feedArray_leave_types.get(i).getLeave_type_name());
            radioGroup.addView(rb_button);
        }

        diagLayout.addView(radioGroup);

        mBuilder.setView(diagLayout);
        if (feedItemAttendances.get(pos).getReason() != null && !feedItemAttendances.get(pos).getReason().equals(""))
            reason.setText(feedItemAttendances.get(pos).getReason());

        // Preselection is skipped when there are no leave types. In EDIT mode the saved id must be
        // numeric and match a listed type, or the lookup returns null and the setChecked call
        // throws.
        if (feedArray_leave_types.size() != 0) {

            if (status.equals("EDIT")) {
                ((RadioButton) diagLayout.findViewById(Integer.parseInt
                        (feedItemAttendances.get(pos).getAbsent_leave_type_id()))).setChecked(true);

            } else {
                ((RadioButton) diagLayout.findViewById(Integer.parseInt(feedArray_leave_types.get(0).getLeave_type_id()))).setChecked(true);
            }
        }

        // Null listeners only create the buttons; their handlers are set once the dialog is shown.
        mBuilder.setPositiveButton(activity.getResources().getString(R.string.ok), null);
        mBuilder.setNegativeButton(activity.getResources().getString(R.string.cancel), null);
        //construction alert
        final AlertDialog mAlertDialog = mBuilder.create();
        mAlertDialog.setCancelable(false);

        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button button_ok = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // Marks the item late_ and not present_ first, then walks the leave types. An
                // empty reason puts an error on the field and reverts both flags. A non-empty
                // reason stores the reason, leave-type name and id from the checked button on the
                // item, sets is_present to "0", sends an ABSENT request unless flag says one is
                // pending, and then closes the dialog.
                button_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adapter_2.getItem(pos).late_ = true;
                        adapter_2.getItem(pos).present_ = false;
                        resons = reason.getText().toString().trim();
                        for (int i = 0; i < feedArray_leave_types.size(); i++) {
                            RadioButton rb_perant = (RadioButton) diagLayout.findViewById(Integer.parseInt(feedArray_leave_types.get(i).getLeave_type_id()));
                            if (resons == null) {
                                reason.requestFocus();
                                String nametext = activity.getResources().getString(R.string.reason_canot_be_blanl);
                                fgcspan = new ForegroundColorSpan(errorMessageColor);
                                ssbuilder = new SpannableStringBuilder(nametext);
                                // The span runs from 0 to the message length, so the whole error
                                // text takes errorMessageColor.
                                ssbuilder.setSpan(fgcspan, 0, nametext.length(), 0);
                                reason.setError(ssbuilder);

                                adapter_2.getItem(pos).late_ = false;
                                adapter_2.getItem(pos).present_ = true;

                            } else if (resons.matches("")) {
                                reason.requestFocus();
                                String nametext = activity.getResources().getString(R.string.reason_canot_be_blanl);
                                fgcspan = new ForegroundColorSpan(errorMessageColor);
                                ssbuilder = new SpannableStringBuilder(nametext);
                                ssbuilder.setSpan(fgcspan, 0, nametext.length(), 0);
                                reason.setError(ssbuilder);

                                adapter_2.getItem(pos).late_ = false;
                                adapter_2.getItem(pos).present_ = true;
                            } else if(resons != null || !resons.matches("")){
                                if (rb_perant.isChecked()) {
                                    // Writes to the adapter item and to modelclass, since
                                    // getParams reads is_present, id, leave type, date and batch
                                    // from modelclass.
                                    adapter_2.getItem(pos).reason = resons;
                                    adapter_2.getItem(pos).late_note = rb_perant.getText().toString();
                                    adapter_2.getItem(pos).setAbsent_leave_type_id("" + rb_perant.getId());
                                    modelclass.setAbsent_leave_type_id("" + rb_perant.getId());
                                    modelclass.setIs_present("0");
                                    if (!flag) {
                                        switchMarkAttendance(pos, modelclass, "ABSENT");
                                        flag = true;
                                    }
                                    // return stops the loop once the checked type has been
                                    // handled, so later buttons are not examined.
                                    mAlertDialog.dismiss();
                                    return;
                                }
                            }

                            }

                        }


                });

                Button button_cancel = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                // Cancel closes the dialog and clears flag, leaving the item's late_ and present_
                // values as they are.
                button_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.e("data", "present" + adapter_2.getItem(pos).late_);
                        mAlertDialog.dismiss();
                        flag = false;
                    }
                });
            }
        });


        // Redrawing before the dialog shows resets the switch the user just turned off to the
        // state held in the record, which only changes when a request succeeds.
        adapter_2.notifyDataSetChanged();
        mAlertDialog.show();
    }


    /**
     * Shows a progress dialog and POSTs an add_attendance form built from the row's record, with
     * auth_key in a header. On success the record at selected_position is updated and the list
     * redrawn. On a server failure, one toast is shown for each known key in the errors object.
     * Success, server failure, parse failure and network error each clear flag and redraw the
     * list.
     */
    private void switchMarkAttendance(final int selected_position, final FeedItem_attendance modelclass, final String status_type) {
        Log.e("inside", "webservice");
        final ProgressDialog pDialog = new ProgressDialog(activity);
        pDialog.setMessage(activity.getString(R.string.loading));
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String update_response) {
                pDialog.dismiss();
                if (update_response != null) {
                    Log.e("updateresponse = ", update_response);
                    try {
                        JSONObject jObj = new JSONObject(update_response);
                        String update__ = jObj.getString("status");
                        FeedItem_attendance modelclass_new = feedItemAttendances.get(selected_position);
                        flag = false;
                        // When the server reports is_present "1", the saved reason, leave type and
                        // leave-type id are emptied and "0" is stored, so getView turns the switch
                        // on and hides the reason panel. Any other value stores "1".
                        if(update__.equals("success")){

                            if(jObj.getString("is_present").equals("1")) {
                                layout_1.setVisibility(View.GONE);
                                adapter_2.getItem(selected_position).setReason("");
                                adapter_2.getItem(selected_position).setLeave_type("");
                                adapter_2.getItem(selected_position).setAbsent_leave_type_id("");
                                modelclass_new.setIs_present("0");
                                modelclass_new.setReason("");
                                modelclass_new.setAbsent_leave_type_id("");
                                feedItemAttendances.add(selected_position, modelclass_new);
                                feedItemAttendances.remove(modelclass_new);
                            }else{
                                modelclass_new.setIs_present("1");
                                feedItemAttendances.add(selected_position,modelclass_new);
                                feedItemAttendances.remove(modelclass_new);
                            }
                            adapter_2.notifyDataSetChanged();
                        }else{
                            // Redrawing returns the switch to the unchanged record. The server's
                            // message for each field is logged, but the toast uses a local string.
                            flag = false;
                            adapter_2.notifyDataSetChanged();
                            if(jObj.has("errors")){
                                JSONObject errors = jObj.getJSONObject("errors");
                                if(errors.has("student_id")){
                                    JSONArray student_id = errors.getJSONArray("student_id");
                                    Log.e("student_id",student_id.get(0).toString());
                                    String student_idm = student_id.get(0).toString();
                                    Toast.makeText(activity,
                                            activity.getString(R.string.student_cannot_be_blank),
                                            Toast.LENGTH_LONG).show();
                                }
                                if(errors.has("leave_type_id")){
                                    JSONArray leave_type_id = errors.getJSONArray("leave_type_id");
                                    Log.e("leave_type_id",leave_type_id.get(0).toString());
                                    String leave_type_idm = leave_type_id.get(0).toString();
                                    Toast.makeText(activity,
                                            activity.getString(R.string.leave_type_cannot_be_blank),
                                            Toast.LENGTH_LONG).show();
                                }
                                if(errors.has("reason")){
                                    JSONArray reason = errors.getJSONArray("reason");
                                    Log.e("reason",reason.get(0).toString());
                                    String reasonm = reason.get(0).toString();
                                    Toast.makeText(activity,
                                            activity.getString(R.string.reason_canot_be_blanl),
                                            Toast.LENGTH_LONG).show();
                                }
                                if(errors.has("date")){
                                    JSONArray date = errors.getJSONArray("date");
                                    Log.e("date",date.get(0).toString());
                                    String datem = date.get(0).toString();
                                    Toast.makeText(activity,
                                            activity.getString(R.string.date_cannot_be_blank),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                    } catch (JSONException e) {
                        // A malformed body, or a missing status or is_present key, ends here
                        // through getString; the list is redrawn and flag cleared so the user can
                        // try again.
                        e.printStackTrace();
                        Log.e("Exception", "three" + e.toString());
                        adapter_2.notifyDataSetChanged();
                        flag = false;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error, including a timeout, shows the same no-connection toast.
                pDialog.dismiss();
                Log.e("volly", "Registration Error: " + error.getMessage());
                Toast.makeText(activity,
                        activity.getString(R.string.no_network_connection),
                        Toast.LENGTH_LONG).show();
                adapter_2.notifyDataSetChanged();
                flag = false;
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "add_attendance");
                params.put("uid", uid);
                params.put("level", "2");
                params.put("is_present", modelclass.getIs_present() + "");
                params.put("StudentAttentance[student_id]", modelclass.getId() + "");
                params.put("StudentAttentance[reason]", resons + "");
                try{
                    params.put("StudentAttentance[leave_type_id]", modelclass.getAbsent_leave_type_id() + "");
                }catch (Exception e){
                    Log.e("Exception", "four" + e.toString());
                }
                params.put("StudentAttentance[date]", modelclass.getDate() + "");
                params.put("StudentAttentance[batch_id]", modelclass.getBatch() + "");
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    Log.e("inputs ", " key = " + entry.getKey() + " ,value = " + entry.getValue());
                }
                return params;
            }

            // Sends auth_key under the Authorization-Key header.
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        // Uses AppConstants.RETRY_TIME as the timeout with zero retries, so Volley does not resend
        // a request that timed out.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
               AppConstants.RETRY_TIME,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strReq);
    }


    /**
     * Asks for confirmation before marking present. OK sends a PRESENT request for the item at
     * position as it stands. Cancel redraws the list so the switch returns to the record's state.
     */
    public void show_alert(final int position) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.confirmation))
                .setCancelable(false)
                .setMessage(activity.getResources().getString(R.string.present_confirmation))
                .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        switchMarkAttendance(position, adapter_2.getItem(position), "PRESENT");
                    }
                }).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                adapter_2.notifyDataSetChanged();
            }
        }).show();
    }

    /**
     * Rebuilds the shown list from temp_array. An empty query restores every saved item; any other
     * query keeps items whose lower-cased name contains the lower-cased query. Returns true when
     * nothing is left. For example, saved names "Alpha" and "Beta" with query "PH" give "ph",
     * which keeps only "Alpha" and returns false.
     */
    public boolean filiter(String ch) {
        String charText = ch.toString().toLowerCase(Locale.getDefault());
        Log.e("list", charText);
        // Clearing the caller's list means that any query, empty or not, leaves it empty when
        // set_items was never called.
        feedItemAttendances.clear();
        if (charText.length() == 0) {
            feedItemAttendances.addAll(temp_array);
        } else {
            for (FeedItem_attendance modelclass : temp_array) {
                if (modelclass.getName().toLowerCase(Locale.getDefault()).contains(charText)) {
                    feedItemAttendances.add(modelclass);
                }
            }
        }
        boolean empty_ = feedItemAttendances.size() == 0;
        notifyDataSetChanged();
        return empty_;
    }

    /**
     * Copies the items into temp_array instead of keeping the reference, so filiter clearing the
     * shown list does not empty the saved copy.
     */
    public void set_items(List<FeedItem_attendance> feedItemAttendances1) {
        temp_array.clear();
        temp_array.addAll(feedItemAttendances1);
    }
}
