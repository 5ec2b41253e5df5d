/*
 * Lets the user pick an academic year, course and batch from three spinners and then opens a
 * follow-up screen for the chosen batch. The spinners are filled by one POST to appconfig.api_url
 * (tag get_all_courses), which stores the raw academic-year, course and batch JSON arrays. Picking
 * a year or a course reruns set_spinner, which filters those arrays and rebuilds the name lists
 * and the matching id lists. The "intent" extra decides the button labels and which screen each
 * button opens. The no_data flag, set by set_spinner, blocks both action buttons whenever the
 * course or batch list holds only its placeholder.
 */
package menu_items;

import Database.SQLiteHandler;
import Database.SessionManager;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import dorlenix.appconfig;

import cbse_2017.Examinations;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.SubjectWiseAttendance;

import custom_timetable.timetable_custom;

import exams.exam_group;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import support.FontTypeface;

import utilites.attendance_take;

public class course_select extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener{

    /**
     * Name lists back the three spinner adapters directly, so each list must be changed in place
     * and followed by notifyDataSetChanged. course_id and batch_id run index for index with
     * course_list and batch_list, so a spinner position doubles as an index into the id list. Only
     * set_spinner fills the id lists; connect_server fills only the name lists.
     */
    ArrayList<String> acedamic_list = new ArrayList<>();
    ArrayList<String> course_list = new ArrayList<>();
    ArrayList<String> batch_list = new ArrayList<>();
    ArrayList<String> course_id = new ArrayList<>();
    ArrayList<String> batch_id = new ArrayList<>();
    ArrayAdapter adapter_ace,adapter_course,adapter_batches;
    Spinner acedamic,course,batch;
    CardView ok_view,subject_wise_view;
    private TextView ok_textview,subject_wise_textview;
    private ImageView closeImageView;
    private String auth_key,uid,user_type;
    /**
     * Raw arrays from the server, kept so set_spinner can filter them again on every selection
     * without a new request.
     */
    JSONArray acedamic_json,course_json,batch_json;
    /**
     * The "intent" extra from the launching Intent: "timetable", "attendance_admin", "exams" or
     * anything else. It picks the labels in onCreate and the target screen in onClick.
     */
    String intent;
    private ProgressDialog dialog;
    private HashMap<String, String> user;
    private SQLiteHandler db;
    private String module;
    private String userType;
    private FontTypeface typeface;
    /**
     * True when the last set_spinner run had to insert a placeholder because the course or batch
     * list was empty. onClick then shows please_check_input instead of opening a screen.
     */
    boolean no_data;
    private Typeface headerTypeface;
    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context before any resources load, so every string this activity reads
        // uses the language stored in the session.
        super.attachBaseContext(updateBaseContextLocale(base));
    }
    /**
     * Reads the saved language code, makes it the JVM default locale, and returns a context whose
     * configuration uses it. On API 24 and higher a new configuration context is built; below
     * that, the existing Resources are updated in place and the same context is returned.
     */
    private Context updateBaseContextLocale(Context context) {
        SessionManager sessionManager = new SessionManager(context);
        String language = sessionManager.get_language();

        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        // updating locale for app not only for strings, but also for dates etc.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }


        return updateResourcesLocaleLegacy(context, locale);

    }
    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
    private Typeface subheaderTypeface, descriptionTypeface, tagTypeface;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeface = new FontTypeface(this);
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
        descriptionTypeface = typeface.getDescriptionTypeface();
        tagTypeface = typeface.getTagTypeface();
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_course_layout);
        // The auth key goes into the Authorization-Key header of both requests; if none is stored,
        // the empty default is sent.
        SharedPreferences preferences = getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = preferences.getString("AUTH_KEY", "");
        acedamic = (Spinner) findViewById(R.id.acedamic_year);
        course = (Spinner) findViewById(R.id.course);
        batch = (Spinner) findViewById(R.id.batch);
        ok_view = (CardView) findViewById(R.id.ok_view);
        subject_wise_view = (CardView) findViewById(R.id.subject_wise_view);
        closeImageView = (ImageView) findViewById(R.id.closeImageView);
        TextView label1TextView = (TextView)findViewById(R.id.label1TextView);
        TextView label2TextView = (TextView)findViewById(R.id.label2TextView);
        TextView label3TextView = (TextView)findViewById(R.id.label3TextView);
        TextView label4TextView = (TextView)findViewById(R.id.label4TextView);
        subject_wise_textview = (TextView)findViewById(R.id.subject_wise_textview);
        ok_textview = (TextView)findViewById(R.id.ok_textview);

        label1TextView.setTypeface(headerTypeface);
        label2TextView.setTypeface(subheaderTypeface);
        label3TextView.setTypeface(subheaderTypeface);
        label4TextView.setTypeface(subheaderTypeface);

        // These extras are read once here. userType is only passed on to student_list; module is
        // only checked in onOptionsItemSelected.
        intent = getIntent().getStringExtra("intent");
        userType = getIntent().getStringExtra("userType");
        module = getIntent().getStringExtra("module");
        db = new SQLiteHandler(getApplicationContext());
        // uid is sent to check_exam_type and to Examinations. user_type ("4" or "6") decides
        // whether the exams flow first asks the server for the exam type.
        HashMap<String, String> details = db.getUserDetails();
        uid = details.get("uid");
        user_type = details.get("user_type");
        db.close();
        // Only "attendance_admin" shows the second, subject-wise button. For any other value the
        // OK label is changed for "timetable" and "exams" only.
        if(intent != null){
            if(intent.equals("timetable")){
                ok_textview.setText(getResources().getString(R.string.view_timetable));
            }else if (intent.equals("attendance_admin")){
                ok_textview.setText(getResources().getString(R.string.day_wise));
                subject_wise_view.setVisibility(View.VISIBLE);
                subject_wise_textview.setText(getResources().getString(R.string.subject_wise));
            }else if (intent.equals("exams")){
                ok_textview.setText(getResources().getString(R.string.ok));
            }
        }
        adapter_ace=new ArrayAdapter(this,android.R.layout.simple_list_item_1, acedamic_list);
        adapter_course=new ArrayAdapter(this,android.R.layout.simple_list_item_1, course_list);
        adapter_batches=new ArrayAdapter(this,android.R.layout.simple_list_item_1, batch_list);
        acedamic.setAdapter(adapter_ace);
        course.setAdapter(adapter_course);
        batch.setAdapter(adapter_batches);
        acedamic.setOnItemSelectedListener(this);
        course.setOnItemSelectedListener(this);
        batch.setOnItemSelectedListener(this);
        closeImageView.setOnClickListener(this);
        ok_view.setOnClickListener(this);
        subject_wise_view.setOnClickListener(this);
        // Called last so the adapters and listeners already exist when the response arrives and
        // the lists are filled.
        connect_server();
    }

    /**
     * Shows a blocking progress dialog and sends the request. The response handler copies every
     * year, course and batch name, without filtering, into the spinner lists. The id lists stay
     * empty until set_spinner runs.
     */
    private void connect_server() {
        dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        StringRequest stringRequest = new StringRequest(
                com.android.volley.Request.Method.POST, appconfig.api_url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so a parse failure cannot leave the dialog on
                        // screen.
                        dialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            acedamic_json = jsonObject.getJSONArray("acedamic_year");
                            Log.e("acedamic_json", acedamic_json.toString());
                            course_json = jsonObject.getJSONArray("courses");
                            Log.e("course_json", course_json.toString());
                            batch_json = jsonObject.getJSONArray("batches");
                            Log.e("batch_json", batch_json.toString());

                                // All three arrays must be present. A missing key throws before
                                // any name is added, and the spinners stay empty.
                                for(int i= 0;i<acedamic_json.length();i++){
                                    acedamic_list.add(acedamic_json.getJSONObject(i).getString("name"));
                                }

                                for (int i=0;i<course_json.length();i++){
                                    course_list.add(course_json.getJSONObject(i).getString("name"));
                                }
                                for (int i=0;i<batch_json.length();i++){
                                    batch_list.add(batch_json.getJSONObject(i).getString("name"));
                                }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dialog.dismiss();
                        }
                        // Runs whether or not parsing succeeded, so the spinners always redraw
                        // from the current lists.
                        adapter_ace.notifyDataSetChanged();
                        adapter_batches.notifyDataSetChanged();
                        adapter_course.notifyDataSetChanged();
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "get_all_courses");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };

        // Adding request to request queue
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // A new RequestQueue is created on each call rather than shared.
        requestQueue.add(stringRequest);
    }

    /**
     * id 2 rebuilds courses and batches for the selected academic year; id 1 rebuilds only the
     * batches for the selected course. Example: years [{id "5"}], courses [{id "10", acedamic_id
     * "5"}, {id "11", acedamic_id "6"}], batches [{id "100", course_id "10"}, {id "101", course_id
     * "11"}]. Picking year position 0 gives course_list with course 10's name, course_id ["10"],
     * batch_list with batch 100's name and batch_id ["100"].
     */
    void set_spinner(int id){
        no_data = false;
        try {
            if(id == 2){
                batch_list.clear();
                course_list.clear();
                course_id.clear();
                batch_id.clear();
                // The year spinner position indexes acedamic_json directly, which assumes the year
                // list still matches the array order from connect_server.
                String acedamic_selected = acedamic_json.getJSONObject(acedamic.getSelectedItemPosition()).getString("id");
                for(int i=0;i<course_json.length();i++){
                    if(course_json.getJSONObject(i).getString("acedamic_id").equals(acedamic_selected)){
                        String course_id_str = course_json.getJSONObject(i).getString("id");
                        course_list.add(course_json.getJSONObject(i).getString("name"));
                        course_id.add(course_id_str);
                        // Batches are added for every matching course of the year, so after id 2
                        // the batch spinner lists the batches of all the year's courses, not only
                        // the first course.
                        for (int j=0;j<batch_json.length();j++){
                            if(batch_json.getJSONObject(j).getString("course_id").equals(course_id_str)){
                                batch_list.add(batch_json.getJSONObject(j).getString("name"));
                                batch_id.add(batch_json.getJSONObject(j).getString("id"));
                            }
                        }
                    }
                }

            }else if(id == 1){
                batch_list.clear();
                batch_id.clear();
                // course_id is filled only by an earlier id 2 run. If it is empty, get throws
                // here, the catch below swallows it, and the batch list is left cleared.
                String data = course_id.get(course.getSelectedItemPosition());
                Log.e("data",data);
                for(int i=0;i<batch_json.length();i++){
                    if(data.equals(batch_json.getJSONObject(i).getString("course_id"))){
                        batch_list.add(batch_json.getJSONObject(i).getString("name"));
                        batch_id.add(batch_json.getJSONObject(i).getString("id"));
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // An empty list gets one localized placeholder so its spinner is never blank. The matching
        // id list stays empty, and no_data stops onClick from indexing into it.
        if(batch_list.size() == 0){
            batch_list.add(getResources().getString(R.string.select_batch));
            no_data = true;
        }
        if(course_list.size()==0){
            course_list.add(getResources().getString(R.string.select_course));
            no_data = true;
        }

        adapter_ace.notifyDataSetChanged();
        adapter_batches.notifyDataSetChanged();
        adapter_course.notifyDataSetChanged();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Year and course changes trigger different rebuilds. A batch selection needs no rebuild
        // because onClick reads the batch position when it runs.
        if(parent == acedamic){
            Log.e("data","ok");
            set_spinner(2);
        }else if(parent == course){
            Log.e("data","1");
            set_spinner(1);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {
        // Every route reads the batch id at the batch spinner's position. If that index is out of
        // range in batch_id, the exception is caught and the batch_cant_be_null toast is shown
        // instead.
        if (v.getId() == R.id.ok_view){
            if(!no_data){
                try{
                    if(intent.equals("timetable")){
                        Intent intent = new Intent(this, timetable_custom.class);
                        intent.putExtra("intent", "list_batch");
                        intent.putExtra("batch_id",batch_id.get(batch.getSelectedItemPosition()).toString());
                        startActivity(intent);
                    }else if(intent.equals("attendance_admin")){
                        // The date is formatted as four-digit year, month and day with Locale.US,
                        // so it uses ASCII digits even after the default locale was changed in
                        // updateBaseContextLocale.
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        String timestamp = df.format(Calendar.getInstance().getTime());
                        Intent intent = new Intent(getApplicationContext(),attendance_take.class);
                        intent.putExtra("batch",String.valueOf(batch.getSelectedItem()));
                        intent.putExtra("timestamp",timestamp);
                        intent.putExtra("batch_id",batch_id.get(batch.getSelectedItemPosition()).toString());
                        startActivity(intent);
                    }else if(intent.equals("exams")){
                        // For user types "4" and "6" the server decides which exam screen to open.
                        // Other users go straight to exam_group with the uid taken from the
                        // launching Intent's extras.
                        if(user_type.equals("4") || user_type.equals("6")){
                            check_exam_type();
                        }else {
                            Bundle extras = getIntent().getExtras();
                            Intent intent = new Intent(this, exam_group.class);
                            intent.putExtra("uid", extras.getString("uid"));
                            intent.putExtra("batch_id",batch_id.get(batch.getSelectedItemPosition()).toString());
                            startActivity(intent);
                        }
                    } else {
                        // The fallback route sends the selected batch id to student_list, but
                        // under the key "course_id", with module "list_courses".
                        Bundle extras = getIntent().getExtras();
                        Intent intent = new Intent(this, student_list.class);
                        intent.putExtra("uid", extras.getString("uid"));
                        intent.putExtra("module","list_courses");
                        intent.putExtra("userType",userType);
                        intent.putExtra("course_id",batch_id.get(batch.getSelectedItemPosition()).toString());
                        Log.e("batch_id",batch_id.get(batch.getSelectedItemPosition()).toString());
                        startActivity(intent);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.batch_cant_be_null),Toast.LENGTH_LONG).show();
                }
            }else {
                Toast.makeText(this, getResources().getString(R.string.please_check_input),Toast.LENGTH_SHORT).show();
            }
        }else if (v.getId() == R.id.subject_wise_view){

            if(!no_data){
                try{
                    if(intent.equals("attendance_admin")){
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        String timestamp = df.format(Calendar.getInstance().getTime());

                        // The batch id is also stored under MODE_ONE in the MODE_MODE preferences.
                        // commit writes it synchronously, so the write is done before
                        // SubjectWiseAttendance starts.
                        SharedPreferences preferences = getSharedPreferences("MODE_MODE", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("MODE_ONE", batch_id.get(batch.getSelectedItemPosition()).toString());
                        editor.commit();
                        Intent intent = new Intent(getApplicationContext(),SubjectWiseAttendance.class);
                        intent.putExtra("batch",String.valueOf(batch.getSelectedItem()));
                        intent.putExtra("timestamp",timestamp);
                        intent.putExtra("batch_id",batch_id.get(batch.getSelectedItemPosition()).toString());
                        startActivity(intent);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.batch_cant_be_null),Toast.LENGTH_LONG).show();
                }
            }else {
                Toast.makeText(this, getResources().getString(R.string.please_check_input),Toast.LENGTH_SHORT).show();
            }
        }
        else if (v.getId() == R.id.closeImageView) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch calls finish, so any options item closes the activity before the superclass
        // handles it.
        if(module != null){
            finish();
        }else if(intent != null) {
            finish();
        }else {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts uid and the selected batch id with tag check_exam_type. A response type of "1" opens
     * exam_group with the uid from the launching extras. A type of "2" opens Examinations with the
     * uid from the local database. Any other value, or no "type" key, only dismisses the dialog.
     */
    private void check_exam_type(){
        dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        StringRequest stringRequest = new StringRequest(
                Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        if(response != null){
                            try{
                                JSONObject jsonObject = new JSONObject(response);
                                if(jsonObject.has("type")){
                                    if(jsonObject.getString("type").equals("1")){
                                        Bundle extras = getIntent().getExtras();
                                        Intent intent = new Intent(getApplicationContext(), exam_group.class);
                                        intent.putExtra("uid", extras.getString("uid"));
                                        intent.putExtra("batch_id",batch_id.get(batch.getSelectedItemPosition()).toString());
                                        startActivity(intent);
                                    }else if(jsonObject.getString("type").equals("2")){
                                        Intent intent = new Intent(getApplicationContext(), Examinations.class);
                                        intent.putExtra("uid",uid);
                                        // The batch position is read again when the response
                                        // arrives, so if the user changed the batch meanwhile, the
                                        // newer selection is sent.
                                        intent.putExtra("batch_id",batch_id.get(batch.getSelectedItemPosition()).toString());
                                        startActivity(intent);
                                    }
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                dialog.dismiss();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "check_exam_type");
                params.put("uid", uid);
                // getParams runs when Volley builds the request body, so the batch spinner
                // position is read then, not when check_exam_type is called.
                params.put("batch_id",batch_id.get(batch.getSelectedItemPosition()).toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };

        // Adding request to request queue
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Like connect_server, this makes a new queue for each request.
        requestQueue.add(stringRequest);
    }

}
