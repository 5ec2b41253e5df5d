/*
 * Lets a teacher pick a department and a date, then opens either a day-wise or a subject-wise
 * attendance screen for that choice. When the view is created it reads the user id and the stored
 * auth key, then sends two POST requests to the same API URL: one fills the department spinner and
 * the other decides which of the two entry buttons is visible. Department names and ids sit in two
 * index-aligned lists that both start with a placeholder entry, so a spinner position maps
 * straight to an id. The date picker writes a server-format timestamp into a field that the click
 * handler forwards, using today when no date was picked.
 */
package fragments;

import Database.SQLiteHandler;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.TeacherSubjectWiseAttendance;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import support.FontTypeface;

import utilites.TeacherAttendanceTake;

public class TeacherBatchFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener,View.OnTouchListener{
    /**
     * Spinner labels; position 0 is the "select department" placeholder added when the department
     * response arrives, followed by server names in response order.
     */
    ArrayList<String> departments_list= new ArrayList<String>();
    /**
     * Department ids kept at the same indexes as departments_list, with "-1" at index 0 for the
     * placeholder, so departments_id.get(spinnerPosition) gives the id of the shown name.
     */
    ArrayList<String> departments_id= new ArrayList<String>();
    String intent;
    private InputMethodManager inputManager;
    private DatePickerDialog date_start;
    private SimpleDateFormat dateFormatter_timestamp;
    private SimpleDateFormat date_view_format;
    private SimpleDateFormat server_date_format;
    /**
     * timestamp stays null until the user picks a date; onClick then sends today's date instead.
     */
    private String timestamp_start_date,timestamp;
    private Calendar newdate, calendar;
    private TextView date_picker_view;
    private String date;
    private FontTypeface typeface;
    private Typeface headerTypeface, subheaderTypeface, descriptionTypeface,tagTypeface;
    private ProgressDialog dialog;
    JSONArray departments_json;
    Spinner spinner_departments;
    private String selected_department,uid,user_type,module,auth_key,userType;
    CardView subject_wise_button,day_wise_button;
    ArrayAdapter adapter_department;
    private HashMap<String, String> user;
    /**
     * Set when the department response yields no departments beyond the placeholder; it blocks
     * both attendance buttons.
     */
    boolean no_data;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The adapter built below wraps departments_list itself, so names appended later by
        // connect_server appear once notifyDataSetChanged is called.
        View rootview = inflater.inflate(R.layout.teacher_batch_fragment_layout, container, false);
        typeface = new FontTypeface(getActivity());
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
        descriptionTypeface = typeface.getDescriptionTypeface();
        tagTypeface = typeface.getTagTypeface();
        date_view_format = new SimpleDateFormat("dd MMM yyyy");
        dateFormatter_timestamp = new SimpleDateFormat("dd-MM-yyyy");
        // Locale.US keeps the server date in ASCII digits whatever the device language; the two
        // formats above use the default locale, so the month abbreviation in the label follows the
        // device language.
        server_date_format = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
        SQLiteHandler db = new SQLiteHandler(getActivity());
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        user_type = user.get("user_type");
        db.close();
        // The "date" argument only sets the label's starting text; timestamp is not set from it,
        // so a click before picking a date still sends today.
        if (getArguments()!=null) {
            date = getArguments().getString("date");
        }
        SharedPreferences sh_Pref = getActivity().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        // An empty string is stored when no key has been saved, and that value is still sent as
        // the Authorization-Key header.
        auth_key = sh_Pref.getString("AUTH_KEY","");
        spinner_departments = (Spinner) rootview.findViewById(R.id.spinner_departments);
        subject_wise_button = (CardView)rootview.findViewById(R.id.subject_wise_button);
        day_wise_button = (CardView)rootview.findViewById(R.id.day_wise_button);

        TextView d = (TextView)rootview.findViewById(R.id.day_wise_textview);
        TextView d1 = (TextView)rootview.findViewById(R.id.subject_wise_textview);
        d.setTypeface(subheaderTypeface);
        d1.setTypeface(subheaderTypeface);

        TextView tx1 = (TextView)rootview.findViewById(R.id.label1TextView);
        TextView tx2 = (TextView)rootview.findViewById(R.id.label2TextView);
        date_picker_view = (TextView) rootview.findViewById(R.id.date_picker_view);
        date_picker_view.setText(date);
        tx1.setTypeface(subheaderTypeface);
        tx2.setTypeface(subheaderTypeface);
        adapter_department = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, departments_list);
        spinner_departments.setAdapter(adapter_department);

        spinner_departments.setOnItemSelectedListener(this);
        day_wise_button.setOnClickListener(this);
        subject_wise_button.setOnClickListener(this);
        date_picker_view.setOnTouchListener(this);
        // The two requests run in parallel and may finish in either order; setdate only builds the
        // picker dialog, which onTouch shows later.
        connect_server();
        check_attendance_type();
        setdate();

        return rootview;
    }

    private void connect_server(){


        // The dialog stays up until the department response or error arrives; tapping outside
        // cannot dismiss it.
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getResources().getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        StringRequest strreq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String Response) {

                Log.e("output",Response);
                dialog.dismiss();
                try {
                    // The placeholder goes in before parsing, so it is present even when the body
                    // is not valid JSON or has no "departments" array. The lists are not cleared
                    // first, so each response appends to what is already there.
                    departments_list.add(getResources().getString(R.string.select_department));
                    departments_id.add("-1");
                    JSONObject json = new JSONObject(Response);
                    if(json.has("departments"))
                    {
                        departments_json=json.getJSONArray("departments");
                        for(int i=0;i<departments_json.length();i++)
                        {
                            // Each array element must carry both "name" and "id"; if one is
                            // missing, getString throws and the loop stops, leaving only the
                            // elements read so far.
                            departments_list.add(departments_json.getJSONObject(i).getString("name"));
                            departments_id.add(departments_json.getJSONObject(i).getString("id"));
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    Log.e("error", "1");
                }

                // A size of 1 means only the placeholder was added, as when the array is empty or
                // absent.
                if(departments_list.size()==1){
                    no_data=true;
                }
                adapter_department.notifyDataSetChanged();
            }

        }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Log.e("error", "2");
            }
        })
        {

            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("tag", "teacher_attendance");
                params.put("uid", uid);
                params.put("level", "1");
                return params;
            }

            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        // With DefaultRetryPolicy(5000, 1, 1.0f) Volley makes one retry, and the timeout grows by
        // timeout times multiplier, so the first try waits 5000 ms and the retry 10000 ms.
        int socketTimeout = 5000;//5 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        strreq.setRetryPolicy(policy);
        appcontroller.getInstance().addToRequestQueue(strreq);


    }

    private void check_attendance_type(){


        // This request does not show its own progress dialog; it only toggles the visibility of
        // the two attendance buttons.
        StringRequest strreq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String Response) {

                Log.e("output",Response);

                try {

                    JSONObject json = new JSONObject(Response);
                    if(json.has("mode"))
                    {
                        // Mode "1" shows only the day-wise button, "2" only the subject-wise one,
                        // and "3" both. Any other value, or a missing "mode", leaves the
                        // visibility set by the layout.
                        if(json.getString("mode").equals("1")){
                            day_wise_button.setVisibility(View.VISIBLE);
                            subject_wise_button.setVisibility(View.GONE);
                        }else if(json.getString("mode").equals("2")){
                            subject_wise_button.setVisibility(View.VISIBLE);
                            day_wise_button.setVisibility(View.GONE);
                        }else if(json.getString("mode").equals("3")){
                            day_wise_button.setVisibility(View.VISIBLE);
                            subject_wise_button.setVisibility(View.VISIBLE);
                        }


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("error", "3");
                }

                // This repeats the placeholder check; if this response arrives before the
                // department one, the list is still empty (size 0), so no_data is not set here.
                if(departments_list.size()==1){
                    no_data=true;
                }
                adapter_department.notifyDataSetChanged();
            }

        }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Log.e("error", "4");
                // The error may arrive after the fragment has been detached, when getActivity()
                // would be null, so the toast is shown only while it is added.
                if (isAdded()) {
                    Toast.makeText(getActivity(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                }
            }
        })
        {

            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("tag", "teacher_attendance_settings");
                params.put("uid", uid);
                return params;
            }

            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        int socketTimeout = 5000;//5 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        strreq.setRetryPolicy(policy);
        appcontroller.getInstance().addToRequestQueue(strreq);


    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(parent==spinner_departments){
            selected_department=spinner_departments.getItemAtPosition(position).toString();

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Both buttons use the same three checks: a department has been selected at least once, the
     * server returned departments, and the selection is not the placeholder. While
     * selected_department is still null the tap does nothing and shows no message.
     */
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.day_wise_button){
            if(selected_department!=null){
                if(!no_data){
                    if(!selected_department.equals(getResources().getString(R.string.select_department))){
                        try{
                            Intent intent=new Intent(getActivity(),TeacherAttendanceTake.class);
                            // The extra is always in yyyy-MM-dd form, whether it comes from the
                            // picked date or from today.
                            if(timestamp!=null) {
                                Log.e("timestamp",timestamp);
                                intent.putExtra("timestamp", timestamp);
                            }else{
                                Calendar c = Calendar.getInstance();
                                intent.putExtra("timestamp", server_date_format.format(c.getTime()));
                            }
                            // The placeholder at index 0 keeps positions aligned, so spinner
                            // position 2, for example, reads departments_id.get(2), the id of the
                            // second department from the server.
                            intent.putExtra("department_id",departments_id.get(spinner_departments.getSelectedItemPosition()).toString());
                            intent.putExtra("department_name",departments_list.get(spinner_departments.getSelectedItemPosition()).toString());
                            startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        Toast.makeText(getActivity(),getResources().getString(R.string.please_check_input),Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getActivity(),getResources().getString(R.string.please_check_input),Toast.LENGTH_SHORT).show();
                }
            }
        }else if(v.getId()==R.id.subject_wise_button){
            // Same checks and extras as the day-wise branch, but this one opens
            // TeacherSubjectWiseAttendance.
            if(selected_department!=null){
                if(!no_data){
                    if(!selected_department.equals(getResources().getString(R.string.select_department))){
                        try{
                            Intent intent=new Intent(getActivity(),TeacherSubjectWiseAttendance.class);
                            if(timestamp!=null) {
                                Log.e("timestamp",timestamp);
                                intent.putExtra("timestamp", timestamp);
                            }else{
                                Calendar c = Calendar.getInstance();
                                intent.putExtra("timestamp", server_date_format.format(c.getTime()));
                            }
                            intent.putExtra("department_id",departments_id.get(spinner_departments.getSelectedItemPosition()).toString());
                            intent.putExtra("department_name",departments_list.get(spinner_departments.getSelectedItemPosition()).toString());
                            startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }else{
                        Toast.makeText(getActivity(),getResources().getString(R.string.please_check_input),Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(getActivity(),getResources().getString(R.string.please_check_input),Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        getActivity().finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the picker once with today's date as its start; it is shown only from onTouch.
     */
    void setdate() {
        calendar = Calendar.getInstance();
        date_start = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                newdate = Calendar.getInstance();
                // DatePicker months start at 0, as Calendar's do, so monthOfYear is passed through
                // unchanged.
                newdate.set(year, monthOfYear, dayOfMonth);
                // The same picked day is kept in three forms: dd-MM-yyyy in timestamp_start_date,
                // yyyy-MM-dd in timestamp for the server, and dd MMM yyyy for the label.
                timestamp_start_date = dateFormatter_timestamp.format(newdate.getTime());
                timestamp=server_date_format.format(newdate.getTime());
                date_picker_view.setText(date_view_format.format(newdate.getTime()));
                Log.e("inside",date_view_format.format(newdate.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
    }



    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(v.getId()==R.id.date_picker_view){

            date_start.show();
        }
        return false;
    }
}
