/*
 * Lets a user pick an academic year, a course and a batch from three linked spinners, then opens
 * an attendance screen for the chosen batch. On creation it reads the auth key, the host's
 * "intent" argument and the stored user, then posts a get_all_courses request. The three JSON
 * arrays in the reply are kept as fields, and their names fill the spinner lists. Picking a year
 * or a course calls set_spinner, which rebuilds the course and batch lists and their parallel id
 * lists by matching the id fields in those arrays, and sets the no_data flag that gates both
 * buttons. A second request, check_exam_type, picks one of two exam screens from the server's type
 * field.
 */
package fragments;

import Database.SQLiteHandler;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

import exams.exam_group;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import support.FontTypeface;

import utilites.StudentDayWiseAttendance;

/**
 * Acts as its own listener for the three spinners and both buttons, so the handlers below tell the
 * sources apart by the parent spinner or the view id.
 */
public class course_select_fragment extends Fragment implements AdapterView.OnItemSelectedListener,View.OnClickListener{

    private Typeface headerTypeface,descriptionTypeface,subheaderTypeface,tagTypeface;
    private FontTypeface typeface;
    Spinner acedamic,course,batch;
    CardView ok_view,subject_wise_view;
    ArrayAdapter adapter_ace,adapter_course,adapter_batches;
    /**
     * The name lists are the adapters' backing data, so they are changed in place and never
     * reassigned; a new list would leave the spinners showing the old one.
     */
    ArrayList<String> acedamic_list=new ArrayList<String>();
    ArrayList<String> course_list=new ArrayList<String>();
    ArrayList<String> batch_list=new ArrayList<String>();
    /**
     * course_id and batch_id run parallel to course_list and batch_list: the id at index i belongs
     * to the name at spinner position i. Only set_spinner keeps them in step.
     */
    ArrayList<String> course_id=new ArrayList<String>();
    ArrayList<String> batch_id=new ArrayList<String>();
    /**
     * Copied from the fragment argument "intent"; when it equals "attendance_admin" the buttons
     * turn into the day-wise and subject-wise launchers.
     */
    String intent;
    private String auth_key,uid,user_type,userType,module;
    private HashMap<String, String> user;
    private SQLiteHandler db;
    private TextView ok_textview, subject_wise_textview;
    /**
     * Null until the get_all_courses reply is parsed; set_spinner filters these arrays instead of
     * asking the server again.
     */
    JSONArray acedamic_json,course_json,batch_json;
    private ProgressDialog dialog;
    /**
     * True when set_spinner left the course or batch list with only its placeholder entry; both
     * buttons then show a "check input" toast instead of starting anything.
     */
    boolean no_data;

    /**
     * Wires views, adapters and listeners before calling connect_server, so the response handler
     * finds the adapters already attached to the spinners.
     */
    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        View course_group = inflater.inflate(R.layout.select_course_fragment, container, false);

        typeface = new FontTypeface(getActivity());
        // Loading Font Face
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
        descriptionTypeface = typeface.getDescriptionTypeface();
        tagTypeface = typeface.getTagTypeface();

        // A missing key yields an empty string, which is still sent as the Authorization-Key
        // header.
        final SharedPreferences preferences = getActivity().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = preferences.getString("AUTH_KEY", "");

        acedamic = (Spinner) course_group.findViewById(R.id.acedamic_year);
        course = (Spinner) course_group.findViewById(R.id.course);
        batch = (Spinner) course_group.findViewById(R.id.batch);
        ok_view=(CardView)course_group.findViewById(R.id.ok_view);
        subject_wise_view=(CardView)course_group.findViewById(R.id.subject_wise_view);

        TextView label2TextView=(TextView)course_group.findViewById(R.id.label2TextView);
        TextView label3TextView=(TextView)course_group.findViewById(R.id.label3TextView);
        TextView label4TextView=(TextView)course_group.findViewById(R.id.label4TextView);
        subject_wise_textview=(TextView)course_group.findViewById(R.id.subject_wise_textview);
        ok_textview=(TextView)course_group.findViewById(R.id.ok_textview);

        label2TextView.setTypeface(subheaderTypeface);
        label3TextView.setTypeface(subheaderTypeface);
        label4TextView.setTypeface(subheaderTypeface);

        // Without arguments the intent field stays null, and the admin relabelling below is
        // skipped.
        Bundle args=getArguments();
        if (args!=null)
            intent=getArguments().getString("intent");

        userType=getActivity().getIntent().getStringExtra("userType");
        module=getActivity().getIntent().getStringExtra("module");


        // The handler is closed as soon as uid and user_type are read; later code uses only the
        // copied strings.
        db = new SQLiteHandler(getActivity());
        HashMap<String, String> userdetails=db.getUserDetails();
        uid=userdetails.get("uid");
        user_type=userdetails.get("user_type");
        db.close();
        // Only the admin mode shows the second card. In any other mode it keeps its layout
        // visibility, and the first card keeps its layout text.
        if (intent!=null)
        {
            if (intent.equals("attendance_admin"))
            {
                ok_textview.setText(getResources().getString(R.string.day_wise));
                subject_wise_view.setVisibility(View.VISIBLE);
                subject_wise_textview.setText(getResources().getString(R.string.subject_wise));
            }
        }

        adapter_ace=new ArrayAdapter<>(getActivity(),android.R.layout.simple_list_item_1, acedamic_list);
        adapter_course=new ArrayAdapter<>(getActivity(),android.R.layout.simple_list_item_1, course_list);
        adapter_batches=new ArrayAdapter<>(getActivity(),android.R.layout.simple_list_item_1, batch_list);

        acedamic.setAdapter(adapter_ace);
        course.setAdapter(adapter_course);
        batch.setAdapter(adapter_batches);

        acedamic.setOnItemSelectedListener(this);
        course.setOnItemSelectedListener(this);
        batch.setOnItemSelectedListener(this);

        ok_view.setOnClickListener(this);
        subject_wise_view.setOnClickListener(this);

        // Started last, so the dialog and request begin only after every view and listener is
        // ready.
        connect_server();

        return course_group;
    }

    /**
     * Loads every year, course and batch in one request. A progress dialog that cannot be
     * dismissed by an outside touch blocks the screen until the success or error listener
     * dismisses it.
     */
    private void connect_server()
    {
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getResources().getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Volley delivers both listeners on the main thread, so the lists and adapters can be
        // changed directly here.
        StringRequest stringRequest=new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                try {
                    dialog.dismiss();
                    JSONObject json=new JSONObject(s);


                    // Fills each list with every name from its array, unfiltered; the course and
                    // batch lists are narrowed only when set_spinner runs on a year or course
                    // selection.
                    acedamic_json=json.getJSONArray("acedamic_year");
                    Log.e("acedamic_json",acedamic_json.toString());
                    course_json=json.getJSONArray("courses");
                    Log.e("course_json",course_json.toString());
                    batch_json=json.getJSONArray("batches");
                    Log.e("batch_json",batch_json.toString());

                    // acedamic_list is filled in array order, so spinner position i in the year
                    // spinner matches acedamic_json index i; set_spinner relies on this.
                    for (int i=0; i<acedamic_json.length(); i++)
                    {
                        JSONObject j=acedamic_json.getJSONObject(i);
                        acedamic_list.add(j.getString("name"));
                    }

                    for (int i=0; i<course_json.length(); i++)
                    {
                        JSONObject j=course_json.getJSONObject(i);
                        course_list.add(j.getString("name"));
                    }

                    for (int i=0; i<batch_json.length(); i++)
                    {
                        JSONObject j=batch_json.getJSONObject(i);
                        batch_list.add(j.getString("name"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }


                // Runs even after a parse failure, so the spinners show whatever was added before
                // the exception.
                adapter_ace.notifyDataSetChanged();
                adapter_batches.notifyDataSetChanged();
                adapter_course.notifyDataSetChanged();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
            }
        })
        {
            // Form body with only the tag; the server is expected to pick the operation from it.
            @Override
            protected HashMap<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> hashMap=new HashMap<>();
                hashMap.put("tag","get_all_courses");
                return hashMap;
            }

            // Each request carries the stored auth key in a custom header instead of the body.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        RequestQueue requestQueue= Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * Mode 2 means the year changed and rebuilds both courses and batches; mode 1 means the course
     * changed and rebuilds batches only; any other value rebuilds nothing and only applies the
     * placeholder check. Any exception, such as the arrays still being null or a position with no
     * id, is logged, and the placeholder logic below still runs.
     */
    void set_spinner(int selected)
    {
        no_data=false;
        try {
            // Example: year id "5", courses {id "10", acedamic_id "5", "A"} and {id "11",
            // acedamic_id "6", "B"}, batches {id "100", course_id "10", "X"} and {id "101",
            // course_id "11", "Y"}. The lists become course [A]/[10] and batch [X]/[100].
            if (selected==2)
            {
                batch_list.clear();
                 course_list.clear();
                course_id.clear();
                batch_id.clear();

                // Reads the id by the year spinner's position, relying on acedamic_list and
                // acedamic_json sharing order.
                String acedamic_year_id=acedamic_json.getJSONObject(acedamic.getSelectedItemPosition()).getString("id");

                for (int i=0; i<course_json.length(); i++)
                {
                    JSONObject json=course_json.getJSONObject(i);
                    String acedamic_id=json.getString("acedamic_id");

                    if (acedamic_id.equals(acedamic_year_id))
                    {
                        String course_id_s=json.getString("id");
                        course_list.add(json.getString("name"));
                        course_id.add(course_id_s);

                        // Batches of every course in the chosen year are gathered here, not only
                        // those of the first course; mode 1 narrows them once the course spinner
                        // reports a selection.
                        for (int j=0; j<batch_json.length(); j++)
                        {
                            JSONObject jo=batch_json.getJSONObject(j);
                            String course_id_batches=jo.getString("course_id");
                            if (course_id_batches.equals(course_id_s))
                            {
                                batch_list.add(jo.getString("name"));
                                batch_id.add(jo.getString("id"));
                            }
                        }

                    }
                }

            }
            else if (selected==1)
            {
                batch_list.clear();
                batch_id.clear();

                // Looks up the course id by spinner position in course_id, which lines up with
                // course_list only after mode 2 has filled both together.
                String data=course_id.get(course.getSelectedItemPosition());
                Log.e("data",data);
                for (int i=0; i<batch_json.length(); i++)
                {
                    JSONObject json=batch_json.getJSONObject(i);
                    String acedamic_id=json.getString("course_id");
                    if (data.equals(acedamic_id))
                    {
                        batch_list.add(json.getString("name"));
                        batch_id.add(json.getString("id"));
                    }
                }


            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        // An empty list gets one placeholder name with no matching id entry, so no_data must stop
        // the buttons from reading an id for it.
        if (batch_list.size()==0)
        {
            batch_list.add(getResources().getString(R.string.select_batch));
            no_data=true;
        }
        // Checked separately from the batch list, so either list being empty is enough to set
        // no_data.
        if (course_list.size()==0)
        {
            course_list.add(getResources().getString(R.string.select_course));
            no_data=true;
        }

        adapter_ace.notifyDataSetChanged();
        adapter_batches.notifyDataSetChanged();
        adapter_course.notifyDataSetChanged();
    }

    /**
     * A selection in the batch spinner matches neither branch and changes nothing; the buttons
     * read its position when clicked.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // A year change cascades to courses and batches; a course change touches batches only.
        if (parent==acedamic)
        {
            Log.e("data","ok");
            set_spinner(2);
        }
        else if (parent==course)
        {
            Log.e("data","1");
            set_spinner(1);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Both buttons share the no_data gate and the same try/catch. Any exception inside, including
     * a null intent field or a batch position with no id, ends in the "batch can't be null" toast.
     */
    @Override
    public void onClick(View view) {

        if (view.getId()==R.id.ok_view)
        {
            if (!no_data)
            {
                try {

                    // The condition reads the intent field; the Intent declared just below shadows
                    // that name only inside this block.
                    if (intent.equals("attendance_admin"))
                    {
                        // Today's date as yyyy-MM-dd, with Locale.US so the digits do not depend
                        // on the device language.
                        String dateString = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format((Calendar.getInstance().getTime()));

                        Intent intent = new Intent(getActivity(), StudentDayWiseAttendance.class);
                        intent.putExtra("batch", String.valueOf(batch.getSelectedItem()));
                        intent.putExtra("timestamp",dateString);
                        // The batch id comes from the parallel batch_id list at the batch
                        // spinner's position, matching the batch name sent above.
                        intent.putExtra("batch_id",batch_id.get(batch.getSelectedItemPosition()).toString());
                        startActivity(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getResources().getString(R.string.batch_cant_be_null), Toast.LENGTH_LONG).show();
                }

            }
            else
            {
                Toast.makeText(getActivity(),getResources().getString(R.string.please_check_input),Toast.LENGTH_SHORT).show();
            }
        }
        else if (view.getId()==R.id.subject_wise_view)
        {
            if (!no_data)
            {
                try
                {
                    // In any mode other than "attendance_admin" the click does nothing and shows
                    // no message.
                    if (intent.equals("attendance_admin"))
                    {
                        String dateString = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format((Calendar.getInstance().getTime()));
                        // Also stores the batch id in the "MODE_MODE" preferences under
                        // "MODE_ONE", next to the extras passed with the Intent.
                        SharedPreferences.Editor batch_id_shared=getActivity().getSharedPreferences("MODE_MODE",Context.MODE_PRIVATE).edit();
                        batch_id_shared.putString("MODE_ONE",batch_id.get(batch.getSelectedItemPosition()).toString());
                        // commit writes synchronously, so the value is saved before the next
                        // activity is started.
                        batch_id_shared.commit();
                        Intent intent = new Intent(getActivity(), SubjectWiseAttendance.class);
                        intent.putExtra("batch", String.valueOf(batch.getSelectedItem()));
                        intent.putExtra("timestamp",dateString);
                        intent.putExtra("batch_id",batch_id.get(batch.getSelectedItemPosition()).toString());
                        startActivity(intent);
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getResources().getString(R.string.batch_cant_be_null), Toast.LENGTH_LONG).show();
                }


            }
            else
            {
                Toast.makeText(getActivity(),getResources().getString(R.string.please_check_input),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Every branch finishes the host activity, so the menu item works as a back action whatever
     * module and intent hold. The super call only supplies the return value.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        if (module!=null)
        {

            getActivity().finish();
        }
        else if (intent!=null)
        {
            getActivity().finish();
        }
        else
        {
            getActivity().finish();
        }



        return super.onOptionsItemSelected(item);
    }


    /**
     * Asks the server which exam flow the selected batch uses, sending uid and the batch id chosen
     * by position in batch_id. The dialog blocks the screen until a listener dismisses it.
     */
    private void check_exam_type()
    {
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getResources().getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        StringRequest stringRequest=new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                dialog.dismiss();
                if (s!=null)
                {
                    try {
                        JSONObject jsonObject=new JSONObject(s);
                        // A reply without "type", or with a type other than "1" or "2", dismisses
                        // the dialog and opens nothing.
                        if (jsonObject.has("type"))
                        {
                            if (jsonObject.getString("type").equals("1"))
                            {
                                // Type "1" takes uid from the host activity's Intent extras, while
                                // type "2" below uses the uid read from the local database.
                                Bundle bundle= getActivity().getIntent().getExtras();
                                Intent intent=new Intent(getActivity(), exam_group.class);
                                intent.putExtra("uid",bundle.getString("uid"));
                                intent.putExtra("batch_id",batch_id.get(batch.getSelectedItemPosition()).toString());
                                startActivity(intent);

                            }
                            else if (jsonObject.getString("type").equals("2"))
                            {
                                // Type "2" opens Examinations with the database uid and the same
                                // selected batch id.
                                Intent intent=new Intent(getActivity(), Examinations.class);
                                intent.putExtra("uid",uid);
                                intent.putExtra("batch_id", batch_id.get(batch.getSelectedItemPosition()).toString());
                                startActivity(intent);
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                        dialog.dismiss();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
            }
        })
        {
            // The batch id is read from the spinner when Volley asks for the form parameters, so
            // it reflects the batch selected at that moment.
            @Override
            protected HashMap<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> hashMap=new HashMap<>();
                hashMap.put("tag","check_exam_type");
                hashMap.put("uid",uid);
                hashMap.put("batch_id",batch_id.get(batch.getSelectedItemPosition()).toString());
                return hashMap;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        RequestQueue requestQueue= Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

}
