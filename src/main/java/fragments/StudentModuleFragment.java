/*
 * Builds the student home grid and routes each card tap to its screen. On view creation it loads
 * the typefaces, the stored auth key, the user's uid and type from the local SQLite handler, and a
 * student ID from the "MODE" preferences, then registers this fragment as the click listener of
 * every card. Most taps open a screen directly with the uid and a module marker as extras. The
 * attendance tap first posts an "attendance_settings" request and lets parsejson choose one of
 * three attendance screens from the returned flag. Each onStart posts a "feature_settings" request
 * whose reply shows or hides the complaint card, and onResume resets the clicked flag that
 * parsejson relies on.
 */
package fragments;

import Database.SQLiteHandler;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.iqss.AttendanceChooserPopUp;
import com.jaltetor.iqss.CommentsScreen;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.View_Attendance;

import custom_timetable.timetable_custom;

import exams.StudentBatch;

import fee.fee_2;

import java.util.HashMap;
import java.util.Map;

import mailbox.mailbox_2;

import menu_items.achevements;
import menu_items.course_student;
import menu_items.log;
import menu_items.student_attendance;

import org.json.JSONException;
import org.json.JSONObject;

import support.ModuleFontTypeFace;

/**
 * Acts as the one click listener for all twelve cards; onClick tells them apart by view ID.
 */
public class StudentModuleFragment extends Fragment implements View.OnClickListener {
    /**
     * Read from the SQLite user details in onCreateView and sent as the "uid" extra or POST
     * parameter.
     */
    private String uid;
    /**
     * Sent as the Authorization-Key header on both POST requests; an empty string when SHARE_KEY
     * holds no AUTH_KEY.
     */
    private String auth_key;
    private String user_type;
    /**
     * Filled with the display size in pixels by initialise; only set_image_dimention reads it.
     */
    private Point point;
    private boolean clicked = false;
    /**
     * An empty string when the MODE preferences hold no ID, and it is then passed on as is in
     * intents and the attendance request.
     */
    private String studentId;

    FrameLayout card_logs, card_achievements, card_course, card_timetable, card_complaint, card_exam, card_fee,
            card_attendance, card_downloads;
    LinearLayout card_events, card_news, card_mailbax;
    private ModuleFontTypeFace typeFace;
    private Typeface headerTypeface;
    private Typeface subheaderTypeface;
    private Typeface descriptionTypeface;
    /**
     * Recreated on each attendance request and dismissed by whichever Volley callback runs first
     * for that request.
     */
    private ProgressDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.student_home_grid_new, container, false);
        typeFace = new ModuleFontTypeFace(getActivity());
        headerTypeface = typeFace.getHeaderTypeface();
        subheaderTypeface = typeFace.getSubheaderTypeface();
        descriptionTypeface = typeFace.getDescriptionTypeface();
        // Mode 0 is private mode, so this and the MODE preferences below are read the same way.
        SharedPreferences preferences = getActivity().getSharedPreferences("SHARE_KEY",0);
        auth_key = preferences.getString("AUTH_KEY", "");
        SQLiteHandler db = new SQLiteHandler(getActivity());
        // If a key is absent from this map, uid or user_type stays null and the null is passed on
        // later.
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        user_type = user.get("user_type");
        // The handler is closed right after reading because the details are kept in fields from
        // here on.
        db.close();
        SharedPreferences shref = getActivity().getSharedPreferences("MODE", Context.MODE_PRIVATE);
        studentId = shref.getString("ID", "");
        initialise(v);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("called","onStart");

        // Because this runs on every onStart, coming back from any screen opened here re-fetches
        // the feature settings and can change the complaint card's visibility.
        hasAchievementAccess();
    }

    private void initialise(View v) {
        // Display size is taken once per view creation, so point reflects the screen at that time.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        point = new Point();
        display.getSize(point);
        card_news = (LinearLayout)v.findViewById(R.id.card_news);
        card_mailbax = (LinearLayout)v.findViewById(R.id.card_mailbax);
        card_events = (LinearLayout)v.findViewById(R.id.card_events);
        card_logs = (FrameLayout)v.findViewById(R.id.card_logs);
        card_achievements = (FrameLayout)v.findViewById(R.id.card_achievements);
        card_course = (FrameLayout)v.findViewById(R.id.card_course);
        card_timetable = (FrameLayout)v.findViewById(R.id.card_timetable);
        card_complaint = (FrameLayout)v.findViewById(R.id.card_complaint);
        card_exam = (FrameLayout)v.findViewById(R.id.card_exam);
        card_fee = (FrameLayout)v.findViewById(R.id.card_fee);
        card_attendance = (FrameLayout)v.findViewById(R.id.card_attendance);
        card_downloads = (FrameLayout)v.findViewById(R.id.card_downloads);

        // All twelve cards share this fragment as listener, so a new card needs both a listener
        // here and a case in onClick.
        card_news.setOnClickListener(this);
        card_mailbax.setOnClickListener(this);
        card_events.setOnClickListener(this);
        card_logs.setOnClickListener(this);
        card_achievements.setOnClickListener(this);
        card_course.setOnClickListener(this);
        card_timetable.setOnClickListener(this);
        card_complaint.setOnClickListener(this);
        card_exam.setOnClickListener(this);
        card_fee.setOnClickListener(this);
        card_attendance.setOnClickListener(this);
        card_downloads.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch calls overridePendingTransition right after startActivity so the slide
        // animation applies to that launch.
        switch (v.getId()){
            case R.id.card_news:
                Intent i1 = new Intent(getActivity(),news.class);
                // The marker extra uses the same string as key and value, so the opened screen can
                // check for the key alone.
                i1.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
                startActivity(i1);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;

            case R.id.card_mailbax:
                Intent i2 = new Intent(getActivity(), mailbox_2.class);
                i2.putExtra("uid",uid);
                i2.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
                startActivity(i2);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;

            case R.id.card_events:
                Intent i3 = new Intent(getActivity(),event_calender.class);
                i3.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
                startActivity(i3);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;

            case R.id.card_course:
                Intent i5 = new Intent(getActivity(), course_student.class);
                i5.putExtra("uid",uid);
                i5.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
                // The course screen gets the student ID under "id", while the fee screen below
                // receives it under "studentIds".
                i5.putExtra("id",studentId);
                startActivity(i5);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;

            case R.id.card_timetable:
                Intent i6 = new Intent(getActivity(), timetable_custom.class);
                i6.putExtra("uid",uid);
                i6.putExtra("FLAG","FLAG");
                i6.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
                startActivity(i6);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;

            case R.id.card_complaint:
                Intent i7 = new Intent(getActivity(), CommentsScreen.class);
                i7.putExtra("uid",uid);
                i7.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
                startActivity(i7);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;

            case R.id.card_achievements:
                Intent i8 = new Intent(getActivity(), achevements.class);
                i8.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
                i8.putExtra("uid",uid);
                startActivity(i8);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;

            case R.id.card_exam:
                Intent i9 = new Intent(getActivity(), StudentBatch.class);
                i9.putExtra("uid",uid);
                i9.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
                startActivity(i9);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;

            case R.id.card_fee:
                Intent i10 = new Intent(getActivity(), fee_2.class);
                i10.putExtra("uid",uid);
                i10.putExtra("studentIds",studentId);
                i10.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
                startActivity(i10);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;

            case R.id.card_logs:
                Intent i11 = new Intent(getActivity(), log.class);
                i11.putExtra("uid",uid);
                i11.putExtra("success1","success1");
                i11.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
                startActivity(i11);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;

            case R.id.card_attendance:
                // Attendance opens no screen here; the choice waits for the server reply handled
                // in parsejson.
                connect_to_server();
                break;
            case R.id.card_downloads:
                Intent i12 = new Intent(getActivity(), downloads.class);
                i12.putExtra("uid",uid);
                i12.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
                startActivity(i12);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
        }
    }
    /**
     * Makes the view square at one twelfth of the screen width, truncated by integer division: a
     * 1080 px wide display gives 90 by 90, a 1000 px one gives 83 by 83.
     */
    void set_image_dimention(View view){
        view.requestLayout();
        view.getLayoutParams().width = point.x /12;
        view.getLayoutParams().height = point.x /12;
    }

    /**
     * Shows a progress dialog that an outside tap cannot dismiss, then posts the attendance
     * settings request; the dialog stays until one of the two callbacks dismisses it.
     */
    private void connect_to_server() {
        Log.e("calling","calling");
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getActivity().getResources().getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response)
            {

                dialog.dismiss();
                // The reply can arrive after the fragment has left its activity, when getActivity
                // would return null, so parsing runs only while the fragment is added.
                if(response!=null && isAdded()) {

                    parsejson(response);
                }
                Log.e("log_res", "Register Response: " + response.toString());

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                dialog.dismiss();
                // The same added check guards the toast, which needs the activity as its context.
                if(isAdded()) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                    Log.d("volly", "Registration Error: " + error.getMessage());

                }

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it sends the request, so the current uid and studentId
                // fields are used at that moment.
                Map<String, String> params = new HashMap<>();
                params.put("uid",uid);
                params.put("tag","attendance_settings");
                params.put("student_id",studentId);
                Log.e("params",params.toString());
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization-Key",auth_key);
                return headers;
            }

        };

        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strReq);


    }

    /**
     * Reads "status" and acts only on 0 or 1. Status 0 shows an alert only when the message is
     * exactly "No Active Batch". Status 1 uses "flag": 1 opens the chooser, 2 opens the student
     * attendance screen and 3 opens the attendance viewer. Other values do nothing. For example,
     * {"status":1,"flag":2} launches student_attendance with module "attendance_student". A reply
     * without "status" throws and lands in the catch below.
     */
    private void parsejson(String response) {
        try {

            JSONObject object = new JSONObject(response);
            int status = object.getInt("status");
            if (status==0) {
                // Any other status 0 message produces no visible feedback.
                if(object.has("message")) {if(object.getString("message").equals("No Active Batch")){

                    alert_display(getString(R.string.No_Active_batch));
                }

                }

            }else if(status==1){



                if(object.has("flag")){
                    // The flag is read again in each else-if, so a reply with "flag" present but
                    // not an integer throws at the first read.
                    if(object.getInt("flag")==1){

                        // Guards against opening the chooser twice until the fragment resumes again
                        if(!clicked){
                            clicked = true;
                            // The chooser gets the module value "INTENT_STUDENT_MODULE" under the
                            // key "module", not as its own key as the other screens do.
                            Intent i1 = new Intent(getActivity(), AttendanceChooserPopUp.class);
                            i1.putExtra("id",studentId);
                            i1.putExtra("module","INTENT_STUDENT_MODULE");
                            startActivity(i1);
                            getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                        }

                    }else if(object.getInt("flag")==2){
                        // Unlike flag 1, flags 2 and 3 are not guarded by clicked, so two quick
                        // replies can open these screens twice.
                        Intent i2 = new Intent(getActivity(), student_attendance.class);
                        i2.putExtra("id",studentId);
                        i2.putExtra("module","attendance_student");
                        startActivity(i2);
                        getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);

                    }else if(object.getInt("flag")==3){

                        Intent i3 = new Intent(getActivity(), View_Attendance.class);
                        i3.putExtra("id",studentId);
                        i3.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
                        startActivity(i3);
                        getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);

                    }
                }
            }

        } catch (JSONException e) {
            // By the time parsing fails the progress dialog is already dismissed, so a malformed
            // reply leaves the grid as it was with only a logged trace.
            e.printStackTrace();
        }

    }

    /**
     * Shows a dialog titled with the alert string and the given text as its message; the OK button
     * has a null listener, so it only closes the dialog. Any exception while building or showing
     * it is caught and printed.
     */
    public void alert_display(String title){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        try {
            alertDialogBuilder.setTitle(getActivity().getResources().getString(R.string.alert));

            alertDialogBuilder
                    .setMessage(title)
                    .setPositiveButton(getActivity().getResources().getString(R.string.ok), null);
            alertDialogBuilder.show();
        }catch(Exception e){
            e.printStackTrace();
        }	}

    @Override
    public void onResume() {
        super.onResume();
        // Returning to this fragment clears the guard, so the attendance chooser can open again on
        // the next tap.
        clicked = false;
    }

    // Shows or hides the complaint card according to the feature settings
    private void hasAchievementAccess() {

        // This request shows no progress dialog, so the grid stays usable while it runs.
        Log.e("calling", "calling");

        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Visibility changes only when "complaint_status" is present: 1 shows the card,
                // any other integer hides it, and a missing key leaves the card as it was.
                if (response != null) try {

                    JSONObject jobj = new JSONObject(response);
                    Log.e("response", response);

                    if (jobj.has("achievement_status")) {
                        jobj.getInt("achievement_status");
                    }
                    if (jobj.has("complaint_status")) {
                        if (jobj.getInt("complaint_status") == 1) {
                            card_complaint.setVisibility(View.VISIBLE);
                        } else {
                            card_complaint.setVisibility(View.GONE);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Errors only show a toast while the fragment is added; the complaint card keeps
                // its current visibility.
                if (isAdded()) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                    Log.d("volly", "Registration Error: " + error.getMessage());

                }

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Only uid and the tag are sent here; unlike the attendance request, no student_id
                // is included.
                Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                params.put("tag", "feature_settings");

                return params;

            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization-Key",auth_key);
                return headers;
            }
        };

        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strReq);
    }
}
