/*
 * Shows a menu of a student's academic sections (timetable, exams, complaints, logs, attendance,
 * fees, achievements) and opens the matching screen on tap. onCreateView reads the logged-in uid
 * and user type from the local database, and student and batch ids from the arguments with a
 * stored fallback for the student id. initialiseViews hides sections by user type. onClick starts
 * activities with extras, except for attendance, which first asks the server for attendance
 * settings. parsejson then picks one of three attendance screens from the returned flag. The
 * clicked field stops the attendance chooser from opening twice until the fragment resumes.
 */
package fragments;

import Database.SQLiteHandler;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.iqss.AttendanceChooserPopUp;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.View_Attendance;

import custom_timetable.timetable_custom;

import exams.StudentBatch;

import fee.fee_2;

import java.util.HashMap;
import java.util.Map;

import menu_items.achevements;
import menu_items.complaint;
import menu_items.log;
import menu_items.student_attendance;

import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;

/**
 * A simple {@link Fragment} subclass.
 */
public class StudentAcademicFragment extends Fragment implements View.OnClickListener{


    private FontTypeface typefaces;
    private Typeface headerTypeface,subheaderTypeface,descriptionTypeface,tagTypeface;
    /**
     * The TextViews are the click targets. Each matching CardView is hidden together with its
     * text.
     */
    private TextView timetable,exams,complaints,logs,attendane,fees,achievements;
    private CardView card_timetable,card_exams,card_complaints,card_logs,card_attendane,card_fees,card_achievements;
    /**
     * student_id falls back to stored preferences, while batch_id comes only from the arguments
     * and is null without them.
     */
    private String student_id,batch_id,uId,auth_key,user_type,module,type;
    /**
     * Set when the attendance chooser is opened and reset in onResume, so repeated responses open
     * it at most once per visit.
     */
    private boolean clicked=false;
    private SharedPreferences prefs;
    /**
     * Shown while the attendance settings request is in flight and dismissed in both callbacks.
     */
    private ProgressDialog dialog;


    public StudentAcademicFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_student_academic, container, false);

        //method for retriving the user details from local database
        SQLiteHandler db=new SQLiteHandler(getActivity());
        // The logged-in user's uid and type decide which sections appear and what extras are sent.
        HashMap<String, String> user = db.getUserDetails();
        uId=user.get("uid");
        user_type=user.get("user_type");
        db.close();
        typefaces= new FontTypeface(getActivity()); //init class variables
        headerTypeface=typefaces.getHeaderTypeface();
        subheaderTypeface=typefaces.getSubheaderTypeface();
        descriptionTypeface=typefaces.getDescriptionTypeface();
        tagTypeface=typefaces.getTagTypeface();


        if (getArguments() != null) {
            student_id=getArguments().getString("student_id");
            batch_id=getArguments().getString("batch_id");
            module=getArguments().getString("module");
            type=getArguments().getString("type");
        }
        prefs = getActivity().getSharedPreferences("MODE", Context.MODE_PRIVATE);
        // With no student_id argument the id saved under "ID" in the "MODE" preferences is used,
        // or the empty string if none is saved.
        if (student_id == null) {
            student_id = prefs.getString("ID", "");
        }
        SharedPreferences sp = getActivity().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = sp.getString("AUTH_KEY", "");

        //initialises views
        initialiseViews(view);
        return view;
    }

    /**
     * Binds every label and card and applies fonts. Click listeners are attached to the TextViews,
     * and onClick tells them apart by comparing the view against these fields.
     */
    private void initialiseViews(View view) {

        timetable=(TextView)view.findViewById(R.id.timetable);
        timetable.setTypeface(subheaderTypeface);
        exams=(TextView)view.findViewById(R.id.exam);
        exams.setTypeface(subheaderTypeface);
        complaints=(TextView)view.findViewById(R.id.complaints);
        complaints.setTypeface(subheaderTypeface);
        logs=(TextView)view.findViewById(R.id.logs);
        logs.setTypeface(subheaderTypeface);
        attendane=(TextView)view.findViewById(R.id.attendance);
        attendane.setTypeface(subheaderTypeface);
        fees=(TextView)view.findViewById(R.id.fees);
        achievements=(TextView)view.findViewById(R.id.achievements);
        card_timetable=(CardView)view.findViewById(R.id.card_timeTable);
        card_exams=(CardView)view.findViewById(R.id.card_exam);
        card_complaints=(CardView)view.findViewById(R.id.card_complaint);
        card_logs=(CardView)view.findViewById(R.id.card_logs);
        card_attendane=(CardView)view.findViewById(R.id.card_attendance);
        card_fees=(CardView)view.findViewById(R.id.card_fees);
        card_achievements=(CardView)view.findViewById(R.id.card_achievements);
        fees.setTypeface(subheaderTypeface);
        achievements.setTypeface(subheaderTypeface);
        timetable.setOnClickListener(this);
        exams.setOnClickListener(this);
        complaints.setOnClickListener(this);
        logs.setOnClickListener(this);
        attendane.setOnClickListener(this);
        fees.setOnClickListener(this);
        achievements.setOnClickListener(this);


        // Visibility by user type: timetable and complaints are hidden for 1, 3, 4 and 6, exams
        // for 3, 4 and 6, logs and the achievements card for 1, and the achievements card also for
        // 3. Example: type "4" keeps logs, attendance, fees and achievements. A null type leaves
        // everything visible.
        if(user_type!=null) {
            if (user_type.equals("3") || user_type.equals("4") || (user_type.equals("1"))||(user_type.equals("6")))
            {
                timetable.setVisibility(View.GONE);
                card_timetable.setVisibility(View.GONE);

            }

            if (user_type.equals("4")||user_type.equals("3")||(user_type.equals("1"))||(user_type.equals("6"))) {
                complaints.setVisibility(View.GONE);
                card_complaints.setVisibility(View.GONE);
            }
            if (user_type.equals("4") || user_type.equals("3") || (user_type.equals("6"))) {
                exams.setVisibility(View.GONE);
                card_exams.setVisibility(View.GONE);
            }
            if(user_type.equals("1")){
                logs.setVisibility(View.GONE);
                card_logs.setVisibility(View.GONE);
                card_achievements.setVisibility(View.GONE);
            }
            if(user_type.equals("3")){
                card_achievements.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onClick(View view) {

        // Views are matched by identity against the bound fields, and each branch starts one
        // activity with its own extras.
        if(timetable==view){

            Intent i = new Intent(getActivity(), timetable_custom.class);
            i.putExtra("Intent", "Intent");
            // OTHER_UID carries the logged-in user while uid carries the student whose timetable
            // is shown.
            i.putExtra("OTHER_UID", uId);
            i.putExtra("uid", student_id);
            startActivity(i);
        }
        else if(logs==view){

            Intent i = new Intent(getActivity(), log.class);
            i.putExtra("student_id", student_id);
            i.putExtra("Intent", "Intent");
            i.putExtra("batch_id", batch_id);
            i.putExtra("module", "mainactivity_log");
            startActivity(i);

        }
        else if(complaints==view){
            Intent intent=new Intent(getActivity(),complaint.class);
            intent.putExtra("uid",uId);
            intent.putExtra("Intent", "Intent");
            startActivity(intent);

        }
        else if(fees==view){
            Intent intent=new Intent(getActivity(),fee_2.class);
            intent.putExtra("uid",uId);
            intent.putExtra("studentIds",student_id);
            intent.putExtra("Intent", "Intent");
            intent.putExtra("module","mainactivity_fee");

            startActivity(intent);
        }
        else if(exams==view){

            Intent i = new Intent(getActivity(), StudentBatch.class);
            i.putExtra("Intent", "Intent");
            // User type "1" also passes the student id to the exam screen, while other types send
            // only their own uid.
            if ("1".equals(user_type)) {
                i.putExtra("uid",uId);
                i.putExtra("student_id", student_id);
                i.putExtra("module", "exam_module");
            }
            else{
                i.putExtra("uid",uId);
                i.putExtra("module", "exam_module");
            }
            startActivity(i);
        }
        else if(attendane==view)
        {

            // Attendance does not open a screen directly. The screen depends on settings fetched
            // from the server.
            connect_to_server();

        }
        else if(achievements==view)
        {
            Intent i = new Intent(getActivity(), achevements.class);
            i.putExtra("Intent", "Intent");
            i.putExtra("uid",uId);
            i.putExtra("student_id", student_id);
            startActivity(i);
        }


        // Logs the id of every clicked view, including views that matched no branch.
        Log.e("data", "" + view.getId());
    }

    /**
     * Posts an attendance_settings request for the current student with the auth header, while a
     * progress dialog blocks input until a reply or error arrives.
     */
    private void connect_to_server() {

        Log.e("calling","calling");
        dialog= new ProgressDialog(getActivity());
        dialog.setMessage(getActivity().getResources().getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                // isAdded keeps parsejson from running after the fragment has left its activity,
                // since it calls getActivity to start screens.
                if(response!=null && isAdded())
                    parsejson(response);
                Log.e("log_res", "Register Response: " + response.toString());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                // The activity may already be gone when the error arrives, so the toast is shown
                // only while one is attached.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), getActivity().getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();

                Log.d("volly", "Registration Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", uId);
                params.put("tag", "attendance_settings");
                params.put("student_id", student_id);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strReq);


    }

    /**
     * Status 0 shows the server's message in an alert when it has one. Status 1 with a flag opens
     * one screen: flag 1 opens the chooser popup, flag 2 the student attendance list, and flag 3
     * the attendance viewer, all keyed by student_id. Other statuses or flags do nothing, and
     * malformed JSON is only logged.
     */
    private void parsejson(String response) {

        JSONObject object;
        try {
            object = new JSONObject(response);
            int status = object.getInt("status");

            if(status==0)
            {
                if (object.has("message")) {
                    String message = object.getString("message");

                    alert_display(message);
                }

            }
            else if(status==1)
            {
                if(object.has("flag"))
                {

                    int flag=object.getInt("flag");
                    if(flag==1)
                    {

                        // Only the chooser path is guarded, so flags 2 and 3 open their screen on
                        // every response.
                        if(!clicked)
                        {
                            clicked=true;
                            Intent i=new Intent(getActivity(),AttendanceChooserPopUp.class);
                            i.putExtra("id",student_id);
                            i.putExtra("module", "INTENT_STUDENT_MODULE");
                            startActivity(i);
                            // Each attendance screen opens with the same slide transition.
                            getActivity().overridePendingTransition(R.anim.rightactivity,R. anim.righttolet);
                        }
                    }

                    else if(flag==2)
                    {

                        Intent intent = new Intent(getActivity(), student_attendance.class);
                        intent.putExtra("id",student_id);
                        intent.putExtra("module", "attendance_student");

                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.rightactivity,R. anim.righttolet);
                    }
                    else if(flag==3)
                    {

                        Intent intent = new Intent(getActivity(), View_Attendance.class);
                        intent.putExtra("id",student_id);
                        intent.putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.rightactivity,R.anim.righttolet);
                    }



                }
            }




        } catch (JSONException e) {
            e.printStackTrace();
        }






    }

    /**
     * Shows a dismiss-only alert, since the OK button has no listener. Exceptions while building
     * or showing it, such as a missing activity, are caught and only printed.
     */
    public void alert_display(String message) {



        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        try {

            alertDialog.setTitle(getActivity().getResources().getString(R.string.alert));
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton(getActivity().getResources().getString(R.string.ok),null);
            alertDialog.show();
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Re-enables the attendance chooser when the user returns to this fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        clicked=false;
    }
}
