/*
 * Fetches a list of students from the server, shows their names, and opens a screen for the
 * student the user taps. onCreate reads the stored user record and the launching intent's extras.
 * It then sets up the toolbar, list and a loading dialog in intiltise, and posts a request whose
 * response goes to parse_data. parse_data fills ids and student_list in step, so position i in the
 * list view always maps to ids.get(i). onItemClick uses the tapped position to pick that id, and
 * picks the target screen from the "module" extra.
 */
package fragments;

import Database.SQLiteHandler;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.iqss.R;

import custom_timetable.timetable_custom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class exam_students_list extends AppCompatActivity implements AdapterView.OnItemClickListener{
    ListView listView;
    ArrayList<String> student_list=new ArrayList();
    HashMap<String,String> user;
    SQLiteHandler db;
    private Bundle extras;
    /**
     * Holds each student_id in the same order as the names in student_list; the click handler
     * relies on the two lists lining up index for index.
     */
    ArrayList<String> ids = new ArrayList<>();
    ProgressDialog progressDialog;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        db = new SQLiteHandler(getApplicationContext());
        user = db.getUserDetails();
        extras = getIntent().getExtras();
        setContentView(R.layout.students_list);
        // intiltise must run before connect_server, because parse_data and the error callback use
        // the listView and progressDialog that it assigns.
        intiltise();
        connect_server();
    }
    private void connect_server() {

     // Volley POST to the shared API address; the form body is built by getParams when the request
     // is sent, not when it is created here.
     StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url,
        new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("oko",s);
                parse_data(s);
            }
        },
        new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                        Log.e("oko","ok");
                        // On a network error only the dialog is dismissed, so the list stays
                        // empty.
                        progressDialog.cancel();
            }
        }) {
    @Override
    protected Map<String, String> getParams() {
        // uid comes from the user row read in onCreate and is sent with tag "exams"; user_type is
        // only logged.
        String uid = user.get("uid");
        Log.e("oko",user.get("user_type"));
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("tag", "exams");
        return params;
    }
};
        appcontroller.getInstance().addToRequestQueue(stringRequest);
}

void parse_data(String s){
        try {
            JSONObject jsonObject = new JSONObject(s);
        JSONArray jsonArray = jsonObject.getJSONArray("students");
        // Each element must carry both student_id and name. A missing key throws into the catch,
        // and the rows added before it are kept.
        for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject obj = (JSONObject) jsonArray.get(i);
            Log.e("test",obj.getString("student_id"));
        ids.add(obj.getString("student_id"));
        student_list.add(obj.getString("name").toString());
        Log.e("okok","oko"+obj.getString("name").toString());
        }
        } catch (Exception e) {
        e.printStackTrace();
        Log.e("okok","error");
        progressDialog.cancel();
        }
        // The adapter is bound after the try block, so even after a parse failure the list shows
        // whatever names were added before the failure.
        ArrayAdapter arrayAdapter=new ArrayAdapter(this,android.R.layout.simple_list_item_1,student_list);
        listView.setAdapter(arrayAdapter);
        listView.setOnItemClickListener(this);
        progressDialog.cancel();
        }

void intiltise(){
    progressDialog = new ProgressDialog(this);
    progressDialog.setMessage(getString(R.string.loading));
    progressDialog.show();
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    listView=(ListView) findViewById(R.id.listview);
    setSupportActionBar(toolbar);
    getSupportActionBar().setTitle(R.string.students);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Log.e("position",ids.get(i));
        // A "module" extra of "exams" opens exam, and any other value opens timetable_custom; both
        // get the tapped student's id under "uid".
        if(extras.getString("module").equals("exams")) {
            Intent myIntent = new Intent(exam_students_list.this, exam.class);
            myIntent.putExtra("uid", ids.get(i));
            startActivity(myIntent);
        }
        else{
            Intent myIntent = new Intent(exam_students_list.this, timetable_custom.class);
            myIntent.putExtra("uid", ids.get(i));
            startActivity(myIntent);
        }
    }
}
