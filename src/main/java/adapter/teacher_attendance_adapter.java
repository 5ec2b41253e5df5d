/*
 * Shows one row per teacher's attendance and lets the user mark that teacher present or absent on
 * the server. getView binds each row: a photo or an initial avatar, the employee number, any
 * reason and half-day details, and a switch whose checked state comes from the item's is_present.
 * Turning the switch on opens show_alert, which confirms and then posts a present request. Turning
 * it off, or tapping edit, calls get_leave_types, which fills the shared reasons lists and opens
 * pop_up_late; its OK handler writes the reason, leave type and half-day choice into the item,
 * then calls switchMarkAttendance. filiter narrows the list using the copy kept by set_items.
 */
package adapter;

import Database.SQLiteHandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.CheckBox;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.AppConstants;

/**
 * Adapter over a list the caller owns. The constructor stores the given list itself, so changes
 * made here, such as the clear and refill in filiter, show up in the caller's list too.
 */
public class teacher_attendance_adapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    public List<FeedItem_attendance> feedItemAttendances;
    /**
     * Sent as the Authorization-Key header on every request this adapter makes.
     */
    String auth_key;
    FeedItem_attendance item;
    private final String uid;
    private final String user_type;
    private final teacher_attendance_adapter adapter_2;
    private int errorMessageColor=-1;
    private SpannableStringBuilder ssbuilder;
    private ForegroundColorSpan fgcspan;
    /**
     * Stops a second absent submission while one is in flight. pop_up_late sets it before posting.
     * It is cleared by the cancel button and by every response and error path of
     * switchMarkAttendance.
     */
    private boolean flag=false;
    LinearLayout layout_1;
    ListView listView;
    private RadioButton rb_button;
    /**
     * Trimmed reason text from the absent dialog. It is stored in a field because
     * switchMarkAttendance's getParams reads it when the request is built, not when the request is
     * queued.
     */
    private String resons;
    ArrayList<String> reason_id;
    private JSONObject reason_;
    private boolean is_present;
    public int position_parent;
    /**
     * One flag shared by all rows. A touch on any switch sets it, and the next checked-change on
     * any switch consumes it.
     */
    private boolean isTouched;
    SwitchCompat switch_button;
    private ProgressDialog dialog;
    private final ProgressDialog dialog_progress;
    /**
     * Leave type names, index-aligned with reasons_ids. get_leave_types fills both and pop_up_late
     * reads both, so their order must match.
     */
    private ArrayList<String> reasons;
    private ArrayList<String> reasons_ids;
    /**
     * Unfiltered copy of the rows, filled only by set_items. filiter rebuilds the visible list
     * from it.
     */
    private final ArrayList<FeedItem_attendance> temp_array;
    ViewGroup parent;

    /**
     * Reads the logged-in user's uid from the local SQLite store once. Every request sends that
     * uid, and the same progress dialog is reused for each leave-type fetch.
     */
    public teacher_attendance_adapter(Activity activity, List<FeedItem_attendance> studentItems,String auth_key) {
        this.activity = activity;
        this.feedItemAttendances = studentItems;
        this.auth_key=auth_key;
        adapter_2=this;
        SQLiteHandler sql=new SQLiteHandler(activity);
        HashMap<String, String> user =sql.getUserDetails();
        uid= user.get("uid");
        user_type= user.get("user_type");
        dialog_progress=new ProgressDialog(activity);
        sql.close();
        reasons=new ArrayList<>();
        reasons_ids=new ArrayList<>();
        temp_array=new ArrayList<>();

    }

    @Override
    public int getCount() {
        return feedItemAttendances.size();
    }

    @Override
    public FeedItem_attendance getItem(int i) {
        return feedItemAttendances.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }



    /**
     * Overwrites the item's name with a fixed string and does not notify the list, so the change
     * only appears on the next redraw.
     */
    public void setpresent(int position){
        feedItemAttendances.get(position).setName("okok");
    }
    public int getid(int position){
        return feedItemAttendances.get(position).getId();
    }

    /**
     * Rows are recycled through convertView, so every visibility and text must be set on each pass
     * or the previous row's values stay. Any exception, such as substring on an empty name, is
     * caught and logged. In that case the view is returned only partly bound.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {
            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the layout params in the row's root XML are not
            // applied.
            if (convertView == null)
                convertView = inflater.inflate(R.layout.attendance_feed, null);
            ColorGenerator generator = ColorGenerator.MATERIAL;
            int randomColor = generator.getRandomColor();
            TextView  name= (TextView) convertView.findViewById(R.id.name);
            layout_1 = (LinearLayout) convertView.findViewById(R.id.layout_1);
            TextView teacher_number= (TextView)convertView.findViewById(R.id.teacher_no);
            TextView teacher_numberlabel= (TextView)convertView.findViewById(R.id.teacher_no_label);
            teacher_numberlabel.setText(activity.getString(R.string.teacher_no)+" : ");


            CircularImageView stampImage = (CircularImageView)convertView.findViewById(R.id.stampImage);
            switch_button =(SwitchCompat)convertView.findViewById(R.id.switch_button);
            //leavetypes
            TextView leaveTypeLabel= (TextView) convertView.findViewById(R.id.leaveTypeLabel);
            TextView leaveType_note= (TextView) convertView.findViewById(R.id.leaveType_note);
            TextView reasonLabel= (TextView) convertView.findViewById(R.id.reasonLabel);
            TextView edit= (TextView) convertView.findViewById(R.id.edit_button);
            TextView reason= (TextView) convertView.findViewById(R.id.reason_note);

            TextView halfdaye_label= (TextView) convertView.findViewById(R.id.halfday_label);
            TextView halfday= (TextView) convertView.findViewById(R.id.half_day);

            // The shared item field is overwritten on every bind. The listeners below use position
            // and feedItemAttendances instead, so they do not depend on which row was bound last.
            item = feedItemAttendances.get(position);
            if(feedItemAttendances.get(position).getImage() != null) {
                Glide.with(activity)
                        .load(feedItemAttendances.get(position).getImage())
                        .placeholder(R.drawable.profile_head)
                        .dontAnimate()
                        .into(stampImage);
            }else {
                // With no image URL, a 50x50 round badge is drawn with the first letter of the
                // trimmed name, upper-cased, on a random material color. The color can change each
                // time the row is rebound.
                TextDrawable drawable = TextDrawable.builder().beginConfig()
                        .width(50)
                        .height(50)
                        .bold()
                        .toUpperCase()
                        .endConfig()
                        .buildRound(item.getName().trim().substring(0,1).toString(), randomColor);
                stampImage.setImageDrawable(drawable);
            }


                // The reason panel shows only when the reason is non-null and non-empty. When
                // shown, it also gets the item's late_note as the leave type text.
                if (feedItemAttendances.get(position).getReason() != null) {
                    if (!item.getReason().equals("")) {
                        layout_1.setVisibility(View.VISIBLE);
                        reason.setText(item.getReason());
                        leaveType_note.setText(item.late_note);
                    }else{
                        layout_1.setVisibility(View.GONE);
                    }
                }else{
                    layout_1.setVisibility(View.GONE);
                }
            // Half type "1" shows forenoon and "2" shows afternoon. "0", empty or null hide both
            // views. Any other non-empty value matches no branch, so the views keep whatever state
            // the recycled row had.
            if(feedItemAttendances.get(position).getHalf_type() !=null){
                if(!feedItemAttendances.get(position).getHalf_type().equals("")){
                    if(feedItemAttendances.get(position).getHalf_type().equals("0")){
                        halfday.setVisibility(View.GONE);
                        halfdaye_label.setVisibility(View.GONE);
                        halfday.setText("");

                    }else if(feedItemAttendances.get(position).getHalf_type().equals("1")){
                        halfday.setVisibility(View.VISIBLE);
                        halfdaye_label.setVisibility(View.VISIBLE);
                        halfday.setText(activity.getString(R.string.forenoon));

                    }else if(feedItemAttendances.get(position).getHalf_type().equals("2")){
                        halfday.setVisibility(View.VISIBLE);
                        halfdaye_label.setVisibility(View.VISIBLE);
                        halfday.setText(activity.getString(R.string.afternoon));
                    }
                }else{
                    halfday.setVisibility(View.GONE);
                    halfdaye_label.setVisibility(View.GONE);
                }
            }else{
                halfday.setVisibility(View.GONE);
                halfdaye_label.setVisibility(View.GONE);
            }

            teacher_number.setText(feedItemAttendances.get(position).getEmployee_no());
            // When is_present is null, the switch and edit listeners are not set for this bind. A
            // recycled row then keeps the listeners from the row it showed before.
            if (feedItemAttendances.get(position).getIs_present() != null) {
                // A stored "0" checks the switch. Every other value leaves it unchecked.
                if (feedItemAttendances.get(position).getIs_present().equals("0")) {
                    is_present = true;

                } else {
                    is_present = false;
                }

                // The old listener is removed before setChecked, so binding a recycled row does
                // not fire the previous row's handler.
                switch_button.setOnCheckedChangeListener(null);
                switch_button.setChecked(is_present);

                // Returning false lets the switch still handle the touch. The flag only marks that
                // the next change came from the user.
                switch_button.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        isTouched = true;
                        return false;
                    }
                });
                switch_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                        // only react to changes made by the user, not by setChecked during binding
                        if (isTouched) {
                            isTouched = false;
                            Log.e("isTouched", "isTouched");
                            // Checked, the green state, asks for a present confirmation. Unchecked
                            // loads leave types and opens the absent dialog in NORMAL mode, which
                            // preselects the first leave type.
                            if (b) {
                                Log.e("clicked", "green");
                                show_alert(position);

                            } else {
                                Log.e("clicked", "red");
                                get_leave_types(feedItemAttendances.get(position).getId(),position,feedItemAttendances.get(position),"NORMAL");
                            }
                        }
                    }
                });
                // EDIT mode opens the same absent dialog but preselects the item's current
                // absent_leave_type_id.
                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        get_leave_types(feedItemAttendances.get(position).getId(),position,feedItemAttendances.get(position),"EDIT");
                    }
                });
            }
            name.setText(item.getName());

        }catch(Exception e){
            Log.e("Exception","one"+e.toString());
        }
        return convertView;
    }

    /**
     * Fetches the leave types available to one employee, then opens pop_up_late for the given row.
     * Both lists are cleared first, so repeated calls do not pile up duplicates.
     */
    public void get_leave_types(final int employee_id, final int positionz, final FeedItem_attendance model, final String action_type) {
        try {
            if (!reasons.isEmpty()) {
                reasons.clear();
                reasons_ids.clear();
            }
        }catch (Exception e){

        }
        // Shows the shared progress dialog. Only the response and error callbacks dismiss it.
        dialog_progress.setCanceledOnTouchOutside(false);
        dialog_progress.setMessage(activity.getString(R.string.loading));
        dialog_progress.show();

        StringRequest strReq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                dialog_progress.dismiss();
                // Expects a JSON array of objects, each with name and id. If parsing fails
                // partway, the entries already added are kept and the dialog still opens with
                // them, possibly with no leave type buttons at all.
                if (response != null) {
                    Log.e("leave_types", response);
                    reason_id = new ArrayList<String>();
                    try {
                        JSONArray JSONlist = new JSONArray(response);

                        // Name-to-id map rebuilt per response. A duplicate name keeps the last id.
                        reason_ = new JSONObject();

                        for (int i = 0; i < JSONlist.length(); i++) {

                            JSONObject detail = (JSONObject) JSONlist.get(i);
                            reasons.add(detail.getString("name"));
                            reasons_ids.add(detail.getString("id"));
                            reason_.put(detail.getString("name"), detail.getString("id"));

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("Exception","two"+e.toString());
                    }

                    pop_up_late(positionz,model,action_type);
                    Log.e("present", adapter_2.getItem(positionz).present.isChecked() +"ok");
                    Log.e("late", adapter_2.getItem(positionz).late.isChecked() + "ok");
                }
            }

        }, new Response.ErrorListener() {

            // On failure the progress dialog is dismissed and the error is only logged. No dialog
            // opens, and the switch the user turned off stays off until the list is redrawn.
            @Override
            public void onErrorResponse(VolleyError error) {

                dialog_progress.dismiss();
                Log.d("volly", "Registration Error: " + error.getMessage());

            }
        }) {

            // Form fields of the POST: the tag selects the leave type lookup, along with the
            // user's uid and the employee id as text.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("tag", "teacher_leave_types");
                params.put("uid", uid);
                params.put("employee_id", employee_id + "");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();

                params.put("Authorization-Key", auth_key);

                return params;
            }

        };

        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strReq);

    }
    /**
     * Builds the absent dialog in code: a reason box, one radio button per leave type, and a
     * half-day checkbox that shows a forenoon/afternoon choice. It fills them from the row's saved
     * values. The s argument is "EDIT" or "NORMAL" and only changes which leave type starts
     * selected.
     */
    void pop_up_late(final int pos, final FeedItem_attendance model, String s) {
        //Alert Dialog
        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle(activity.getResources().getString(R.string.absent_note));
        final LinearLayout diagLayout = new LinearLayout(activity);
        diagLayout.setOrientation(LinearLayout.VERTICAL);

        diagLayout.setPadding(10, 10, 10, 10);

        final EditText reason = new EditText(activity);
        final TextView leave_type = new TextView(activity);
        reason.setHint(activity.getResources().getString(R.string.reason));


        leave_type.setText(activity.getString(R.string.Select_Leave_Type));

        final LinearLayout leaveTypeDiagLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 10, 10, 10);

        leave_type.setLayoutParams(params);
        reason.setLayoutParams(params);

        leaveTypeDiagLayout.addView(reason);
        leaveTypeDiagLayout.addView(leave_type);
        leaveTypeDiagLayout.setOrientation(LinearLayout.VERTICAL);

        diagLayout.addView(leaveTypeDiagLayout);

        RadioGroup rg = new RadioGroup(activity);
        rg.setPadding(10, 10, 10, 10);

        // one radio button per leave type, using the leave type id as view id
        for (int i = 0; i < reasons_ids.size(); i++) {

            // Each radio button's view id is the leave type id parsed as an int. Later code finds
            // buttons by that id, and a non-numeric id makes parseInt throw here.
            rb_button = new RadioButton(activity);
            rb_button.setId(Integer.parseInt(reasons_ids.get(i)));
            rb_button.setText(reasons.get(i));
            rg.addView(rb_button);

        }
        diagLayout.addView(rg);

        //ADDED HALF DAY TYPE
        final CheckBox isHalf_checkbox = new CheckBox(activity);
        rg.setPadding(10, 10, 10, 10);

        isHalf_checkbox.setId(R.id.checkBox);
        isHalf_checkbox.setText(activity.getString(R.string.is_half_day));

        diagLayout.addView(isHalf_checkbox);
        isHalf_checkbox.setChecked(false);

        final LinearLayout isHalfLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams half_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        half_params.setMargins(10, 10, 10, 10);

        final RadioGroup half_day_group = new RadioGroup(activity);
        half_day_group.setPadding(10, 10, 10, 1);

        final RadioButton fore_noon = new RadioButton(activity);
        fore_noon.setText(activity.getString(R.string.forenoon));

        final RadioButton afternoon = new RadioButton(activity);
        afternoon.setText(activity.getString(R.string.afternoon));

        half_day_group.addView(fore_noon);
        half_day_group.addView(afternoon);
        half_day_group.setLayoutParams(half_params);
        afternoon.setLayoutParams(half_params);
        fore_noon.setLayoutParams(half_params);

        isHalfLayout.addView(half_day_group);

        isHalfLayout.setOrientation(LinearLayout.HORIZONTAL);
        half_day_group.setOrientation(LinearLayout.HORIZONTAL);

        diagLayout.addView(isHalfLayout);

        half_day_group.setVisibility(View.GONE);
        // Checking the box reveals the half-day choice and selects forenoon. Unchecking only hides
        // it and keeps the last selection.
        isHalf_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isHalf_checkbox.isChecked()) {
                    half_day_group.setVisibility(View.VISIBLE);
                    fore_noon.setChecked(true);

                } else {
                    half_day_group.setVisibility(View.GONE);
                }
            }
        });
        alert.setView(diagLayout);
        if (feedItemAttendances.get(pos).getReason() != null && !feedItemAttendances.get(pos).getReason().equals("")) {
            reason.setText(feedItemAttendances.get(pos).getReason());
        }
        // Registered before this call, the checkbox listener runs here. For a saved half day it
        // shows the group and selects forenoon, and the next block then replaces that with the
        // stored half type.
        if(feedItemAttendances.get(pos).getIs_half_day() != null && !feedItemAttendances.get(pos).getIs_half_day().equals("0")){
            isHalf_checkbox.setChecked(true);
        }else {
            isHalf_checkbox.setChecked(false);
        }
        // Half type "1" selects forenoon. Any other value except "0" or null selects afternoon, so
        // "2" gives afternoon.
        if (feedItemAttendances.get(pos).getHalf_type() != null && !feedItemAttendances.get(pos).getHalf_type().equals("0")) {
            half_day_group.setVisibility(View.VISIBLE);
            if(feedItemAttendances.get(pos).getHalf_type().equals("1")){
                fore_noon.setChecked(true);
            }else{
                afternoon.setChecked(true);
            }
        } else {
            half_day_group.setVisibility(View.GONE);
        }
        if (reasons_ids.size() != 0) {

            if (s.equals("EDIT")) {
                // Looks up the button whose id equals the saved leave type id. If that id is not
                // in the fetched list, findViewById returns null and setChecked throws.
                RadioButton rb = (RadioButton) diagLayout.findViewById(Integer.parseInt(feedItemAttendances.get(pos).getAbsent_leave_type_id()));
                rb.setChecked(true);
            } else {
                RadioButton rb = (RadioButton) diagLayout.findViewById(Integer.parseInt(reasons_ids.get(0)));
                rb.setChecked(true);
            }
        }

        // Both buttons start with null handlers. Real handlers are attached in onShow, which lets
        // the OK handler keep the dialog open when validation fails.
        alert.setPositiveButton(activity.getResources().getString(R.string.ok), null);
        alert.setNegativeButton(activity.getResources().getString(R.string.cancel), null);
        final AlertDialog mAlertDialog = alert.create();
        mAlertDialog.setCancelable(false);
        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // The item is marked late and not present up front. A blank reason below
                        // puts these flags back.
                        adapter_2.getItem(pos).late_ = true;
                        adapter_2.getItem(pos).present_ = false;
                        resons = reason.getText().toString().trim();

                        // Goes through the leave types in order. A blank reason fails at the first
                        // step. Otherwise the first checked button wins and the loop ends. If no
                        // button is checked, nothing happens and the dialog stays open.
                        for (int i = 0; i < reasons_ids.size(); i++) {

                            RadioButton rb = (RadioButton) diagLayout.findViewById(Integer.parseInt(reasons_ids.get(i)));

                            if (resons == null) {
                                reason.requestFocus();
                                String errorMessageStringResource = activity.getResources().getString(R.string.reason_canot_be_blanl);
                                fgcspan = new ForegroundColorSpan(errorMessageColor);
                                ssbuilder = new SpannableStringBuilder(errorMessageStringResource);
                                ssbuilder.setSpan(fgcspan, 0, errorMessageStringResource.length(), 0);
                                reason.setError(ssbuilder);
                                adapter_2.getItem(pos).late_ = false;
                                adapter_2.getItem(pos).present_ = true;
                                break;

                            } else if (resons.matches("")) {
                                reason.requestFocus();
                                String errorMessageStringResource = activity.getResources().getString(R.string.reason_canot_be_blanl);
                                fgcspan = new ForegroundColorSpan(errorMessageColor);
                                ssbuilder = new SpannableStringBuilder(errorMessageStringResource);
                                ssbuilder.setSpan(fgcspan, 0, errorMessageStringResource.length(), 0);
                                reason.setError(ssbuilder);
                                adapter_2.getItem(pos).late_ = false;
                                adapter_2.getItem(pos).present_ = true;
                                break;

                            } else if ((resons != null || !resons.matches("")) && rb.isChecked()) {
                                // Copies the choice into the shown item and into the model passed
                                // in. In the usual case, where model is the same list entry, both
                                // writes reach one object.
                                adapter_2.getItem(pos).reason = resons;
                                adapter_2.getItem(pos).late_note = rb.getText().toString();
                                adapter_2.getItem(pos).setAbsent_leave_type_id("" + rb.getId());
                                model.setAbsent_leave_type_id("" + rb.getId());

                                model.setIs_present("0");
                                // Worked case: half day checked with afternoon chosen stores
                                // is_half_day "1" and half_type "2". With the box unchecked, both
                                // are stored as "0".
                                if (isHalf_checkbox.isChecked()) {
                                    Log.e("inside", "checked");
                                    adapter_2.getItem(pos).setIs_half_day("1");
                                    if (fore_noon.isChecked()) {
                                        Log.e("inside","activated");
                                        adapter_2.getItem(pos).setHalf_type("1");
                                    } else {
                                        Log.e("inside","not activated");
                                        adapter_2.getItem(pos).setHalf_type("2");
                                    }
                                } else {
                                    Log.e("inside","unchecked");
                                    adapter_2.getItem(pos).setIs_half_day("0");
                                    adapter_2.getItem(pos).setHalf_type("0");
                                }
                                // Only the first OK while no request is pending posts. The flag
                                // then blocks repeats until switchMarkAttendance's callbacks clear
                                // it.
                                if(!flag) {
                                    switchMarkAttendance(pos, model, "ABSENT");
                                    flag=true;
                                }
                                mAlertDialog.dismiss();
                                break;
                            }
                        }
                    }
                });
                // Cancel closes the dialog without changing is_present, but the late_ and present_
                // flags set by an earlier failed OK stay as they were.
                Button no_button = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                no_button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Log.e("data", "present" + adapter_2.getItem(pos).late_);
                        mAlertDialog.dismiss();
                        flag=false;
                    }
                });
            }
        });
        // Redraws rows before the dialog appears. Rows are rebuilt from their items, so the switch
        // the user just turned off shows the stored state again.
        adapter_2.notifyDataSetChanged();
        mAlertDialog.show();



    }

    /**
     * Posts one attendance change and updates the row from the server's reply. A "success" status
     * sets is_present from the reply's is_present field. Any other status shows toasts for the
     * field errors returned. Every path redraws and clears flag.
     */
    private void switchMarkAttendance(final int selected_position, final FeedItem_attendance attendanceModel, final String type) {
        Log.e("inside","webservice");
        // Each call makes its own progress dialog, separate from the shared one used for the
        // leave-type fetch.
        final ProgressDialog pDialog = new ProgressDialog(activity);
        pDialog.setMessage(activity.getString(R.string.loading));
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                if (response != null) {
                    Log.e("updateresponse = ", response);
                    try {
                        JSONObject jObj = new JSONObject(response);
                        final String status = jObj.getString("status");
                        // The row is read again by index when the reply arrives, so it reflects
                        // the list as it is at that moment.
                        final FeedItem_attendance attendanceModel_ = feedItemAttendances.get(selected_position);
                        flag = false;
                        if (status.equals("success")) {
                            // A reply of is_present 1 clears the reason and leave type, resets the
                            // half-day fields, and stores "0", which getView shows as a checked
                            // switch. Any other value stores "1", which shows as unchecked.
                            if (jObj.getInt("is_present") == 1) {
                                adapter_2.getItem(selected_position).setReason("");
                                adapter_2.getItem(selected_position).setLeave_type("");
                                adapter_2.getItem(selected_position).setAbsent_leave_type_id("");
                                attendanceModel_.setIs_present("0");
                                attendanceModel_.setReason("");
                                attendanceModel_.setAbsent_leave_type_id("");
                                attendanceModel_.setIs_half_day("0");
                                attendanceModel_.setHalf_type("0");
                                // Inserts the same item at its index, then removes its first
                                // occurrence. The list ends with one copy at that index.
                                feedItemAttendances.add(selected_position,attendanceModel_);
                                feedItemAttendances.remove(attendanceModel_);

                            } else {
                                attendanceModel_.setIs_present("1");
                                feedItemAttendances.add(selected_position,attendanceModel_);
                                feedItemAttendances.remove(attendanceModel_);
                                }
                                adapter_2.notifyDataSetChanged();


                        } else {

                            adapter_2.notifyDataSetChanged();
                            flag=false;
                            // Expects an errors object whose fields map to message arrays. Only
                            // the leave type and reason fields raise toasts, both with fixed local
                            // strings.
                            if (jObj.has("errors")) {
                                JSONObject errors = jObj.getJSONObject("errors");

                                if (errors.has("employee_leave_type_id")) {

                                    JSONArray employee_leave_type_id = errors.getJSONArray("employee_leave_type_id");

                                    Log.e("employee_leave_type_id", employee_leave_type_id.get(0).toString());

                                    String error_msg = employee_leave_type_id.get(0).toString();
                                    Toast.makeText(activity, activity.getString(R.string.teacher_leave_type_cannot_blank), Toast.LENGTH_LONG).show();

                                }
                                if (errors.has("reason")) {

                                    JSONArray Reason = errors.getJSONArray("reason");

                                    Log.e("reason", Reason.get(0).toString());

                                    String error_msg = Reason.get(0).toString();

                                    Toast.makeText(activity, activity.getString(R.string.reason_canot_be_blanl), Toast.LENGTH_LONG).show();

                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("Exception","three"+e.toString());
                        adapter_2.notifyDataSetChanged();
                        flag=false;
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                pDialog.dismiss();
                Log.e("volly", "Registration Error: " + error.getMessage());
                Toast.makeText(activity, activity.getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
                adapter_2.notifyDataSetChanged();
                flag=false;
            }
        }) {

            // Common fields are the tag, uid, level, date, employee id and is_present. ABSENT adds
            // the reason, the half-day fields and the leave type id, read from the item and from
            // the resons field when Volley builds the body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("tag", "teacher_attendance");
                params.put("uid", uid);
                params.put("level", "3");

                if (type.equals("ABSENT")) {
                    params.put("EmployeeAttendances[reason]", resons);
                    params.put("EmployeeAttendances[is_half_day]", ""+adapter_2.getItem(selected_position).getIs_half_day());
                    params.put("EmployeeAttendances[half]", ""+adapter_2.getItem(selected_position).getHalf_type());

                    try {
                        params.put("EmployeeAttendances[employee_leave_type_id]", "" + attendanceModel.getAbsent_leave_type_id());
                    }catch (Exception e){
                        Log.e("Exception","four"+e.toString());
                    }

                }

                params.put("EmployeeAttendances[attendance_date]", "" + attendanceModel.getDate());
                params.put("EmployeeAttendances[employee_id]", "" + attendanceModel.getId());
                params.put("is_present", "" + attendanceModel.getIs_present());

                for (Map.Entry<String, String> thisEntry : params.entrySet()) {
                    Log.e("inputs ", " key = " + thisEntry.getKey() + " ,value = " + thisEntry.getValue());
                }
                return params;

            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();

                params.put("Authorization-Key", auth_key);

                return params;
            }

        };

        // Timeout of RETRY_TIME with 0 retries and a backoff multiplier of 1, so each change is
        // sent only once.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                AppConstants.RETRY_TIME,
                0,
                1f
        ));

        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strReq);


    }
    /**
     * Confirms a switch-on before posting it as PRESENT. Cancel redraws the list, and the row's
     * unchanged is_present turns the switch back off.
     */
    public void show_alert(final int position){
        new AlertDialog.Builder(activity)
                .setTitle(activity.getResources().getString(R.string.confirmation))
                .setCancelable(false)
                .setMessage(activity.getResources().getString(R.string.present_confirmation))
                .setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switchMarkAttendance(position, adapter_2.getItem(position), "PRESENT");
                    }
                })
                .setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        adapter_2.notifyDataSetChanged();
                    }
                })
                .show();
    }

    /**
     * Case-insensitive substring match on the name, using the default locale. It rebuilds the
     * shown list from temp_array and returns true when nothing matched. For example, "an" keeps
     * "Anand" and "Joan". An empty string restores every saved row, and an empty temp_array leaves
     * the list empty.
     */
    public boolean filiter(String s) {
        String charText=s.toString().toLowerCase(Locale.getDefault());

        Log.e("list",charText);
        feedItemAttendances.clear();
        if (charText.length() == 0) {
            feedItemAttendances.addAll(temp_array);
        } else {
            for (FeedItem_attendance fi: temp_array
                    ) {
                if (fi.getName().toLowerCase(
                        Locale.getDefault()).contains(charText)){
                    feedItemAttendances.add(fi);
                }
            }
        }
        boolean val=false;
        if(feedItemAttendances.size()==0){
            val=true;
        }
        notifyDataSetChanged();
        return  val;
    }

    /**
     * Takes a copy of the rows for filiter. Call it with the full data before filtering, or the
     * rebuilt list will be empty.
     */
    public void set_items(List<FeedItem_attendance> data) {
        temp_array.clear();
        temp_array.addAll(data);
    }
}
