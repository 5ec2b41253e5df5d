/*
 * Fetches the signed-in teacher's batches for one academic year from the server and lists them in
 * a RecyclerView. onCreate reads the auth key from shared preferences. onCreateView reads the user
 * id from the local SQLite store and sets up the views through intili. onStart takes
 * academic_year_id from the arguments, sends the POST request and attaches an adapter over the
 * shared feedItemInboxes list. The response goes to parsejson, which appends one model per
 * "tutorClass" entry and notifies the adapter; network errors and empty results show a Warning
 * banner, whose retry callback sends the request again.
 */
package courses;

import Database.SQLiteHandler;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.iqss.R;

import exams.teacher_exam_model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.Warning;

public class CourseSecondFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,Warning.callback{

    private RecyclerView listView;
    private ProgressBar progressBar;
    private TextView txt_empty;

    private ImageView empty;
    private CourseTeacherAdapter listAdapter;
    private ArrayList<teacher_exam_model> feedItemInboxes;
    /**
     * Filled in onCreateView from the stored user details, then sent as the "uid" form parameter
     * and handed to the adapter.
     */
    String uid;

    private String auth_key;

    private LinearLayout root;
    private String academic_year_id;

    private Warning warning;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to an empty string when no key is stored; the value is sent as the
        // Authorization-Key header on every request.
        auth_key = getActivity().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE).getString("AUTH_KEY", "");


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycleview_teacher_course, container, false);

        txt_empty=(TextView)view.findViewById(R.id.no_data);
        SQLiteHandler db = new SQLiteHandler(getActivity());
        HashMap<String, String> user = db.getUserDetails();
        db.close();
        uid = user.get("uid");

        // Must run before onStart, because connect_to_server and the adapter both use the list and
        // views it creates.
        intili(view);



        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("called","2");
        if (getArguments() != null) {
            academic_year_id = getArguments().getString("academic_year_id");
        }
        // The request goes out before the adapter is built, but Volley delivers responses on the
        // main thread after onStart returns, so the adapter exists when parsejson notifies it. If
        // there are no arguments, the id sent is whatever value the field already holds.
        connect_to_server(academic_year_id);

        // A new adapter is made on each start, but it wraps the same list instance that parsejson
        // fills.
        listAdapter = new CourseTeacherAdapter(feedItemInboxes, getActivity(),uid);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        listView.setLayoutManager(llm);
        listView.setAdapter(listAdapter);
    }

    void parsejson(String response) {
        Log.d("mailbox", response);
        try {
            JSONObject root = new JSONObject(response);
            JSONArray result = root.getJSONArray("tutorClass");
            // The isAdded check is needed because getString needs an attached context. An empty
            // array shows warning type 1 and leaves the loop with nothing to add.
            if(result.length()==0 && isAdded()){
                warning.show(getString(R.string.no_data),getString(R.string.no_data_description),1);
            }
            for (int i = 0; i < result.length(); i++) {
                JSONObject obj = (JSONObject) result.get(i);
                teacher_exam_model item = new teacher_exam_model();
                // "batch" and "id" are required, because getString throws if either is missing.
                // That ends the parse, keeps the items already added and skips
                // notifyDataSetChanged.
                item.setBatch(obj.getString("batch"));
                item.setId(obj.getString("id"));
                // Optional fields are set only when present, so absent ones keep the model's
                // defaults.
                if(obj.has("class_teacher"))
                    item.setClass_teacher(obj.getString("class_teacher"));
                if(obj.has("semester"))
                    item.setSemester(obj.getString("semester"));
                if(obj.has("course"))
                    item.setCourse_name(obj.getString("course"));

                feedItemInboxes.add(item);


            }
            listAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    void connect_to_server(final String acadmeic_yr) {
        try{
            // Clears the previous results so that a refresh or retry replaces the list instead of
            // appending to it. The list stays disabled until a response or error re-enables it.
            if (!feedItemInboxes.isEmpty()) {
                listView.setEnabled(false);
                feedItemInboxes.clear();
            }
        }
        catch (Exception e){

        }



        // Volley calls getParams for the POST form body and getHeaders for the auth header when
        // the request is sent.
        final StringRequest req = new StringRequest(Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listView.setEnabled(true);
                        listView.setClickable(true);
                        progressBar.setVisibility(View.GONE);
                        if (response != null) {
                            parsejson(response);
                        }

                        Log.d("volly", "Register Response: " + response.toString());
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                listView.setEnabled(true);
                // Shows warning type 2 for network failure, only while the fragment is attached.
                if (isAdded())
                    warning.show(getString(R.string.no_network_connection),getString(R.string.no_network_description),2);
                Log.d("volly", "Registration Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);


                params.put("academic_yr",acadmeic_yr);
                params.put("tag", "teacher_batches");
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key );

                return headers;
            }
        };

        appcontroller.getInstance().addToRequestQueue(req);
    }

    void intili(View view) {
        root = (LinearLayout)view.findViewById(R.id.root);
        warning = new Warning(getActivity(),root,this);
        listView = (RecyclerView) view.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        // A fresh list on each view creation, so rows from an earlier view are not kept.
        feedItemInboxes = new ArrayList<>();
    }

    @Override
    public void onRefresh() {
       // Clicks stay off until onResponse turns them back on.
       listView.setClickable(false);
        connect_to_server(academic_year_id);
    }

    @Override
    public void retry() {
        // Hides the banner before sending the request again with the same academic year.
        warning.remove();
        connect_to_server(academic_year_id);
    }
}
