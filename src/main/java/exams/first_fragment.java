/*
 * Lists the teacher's class batches for one academic year, fetched with a Volley POST and shown in
 * a RecyclerView. onCreateView inflates the layout, reads the user uid from SQLiteHandler and sets
 * up the views and the item list. onStart reads the academic year from the fragment arguments,
 * starts the request, and then attaches a fresh adapter over that same list. The response callback
 * passes the body to parsejson, which appends one model per JSON entry and notifies the adapter.
 * Empty results and network failures are reported through Warning, and its retry callback, like
 * onRefresh, runs the request again for the same year.
 */
package exams;

import Database.SQLiteHandler;

import adapter.exam_teacher_adapter;

import android.content.SharedPreferences;
import android.os.Bundle;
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

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jaltetor.iqss.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.Warning;

public class first_fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, Warning.callback {
    String uid;
    private exam_teacher_adapter listAdapter;
    private RecyclerView listView;
    /**
     * Backing list for listAdapter. It is created once in intili, emptied by connect_to_server
     * before each reload and filled by parsejson, so the adapter must hold this same instance for
     * updates to appear.
     */
    private ArrayList<teacher_exam_model> feedItemInboxes;
    private ProgressBar progressBar;
    private String academic_year_id, auth_key;
    private TextView txt_empty;
    private ImageView empty;
    private LinearLayout root;
    private Warning warning;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = getActivity().getSharedPreferences("SHARE_KEY", 0);
        // Sent as the Authorization-Key header in getHeaders; onCreateView reads it again, so the
        // header carries the value stored when the view is built.
        auth_key = preferences.getString("AUTH_KEY", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.recycleview_exam_without_card_new, container, false);
        SharedPreferences preferences = getActivity().getSharedPreferences("SHARE_KEY", 0);
        auth_key = preferences.getString("AUTH_KEY", "");
        txt_empty = (TextView) view.findViewById(R.id.no_data);
        SQLiteHandler db = new SQLiteHandler(getActivity());
        HashMap<String, String> userDetails = db.getUserDetails();
        // Every request's params include uid, so this must run before onStart, and the fragment
        // lifecycle orders it that way.
        uid = userDetails.get("uid");
        intili(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("called", "1");

        Bundle bundle = getArguments();
        if (bundle != null) {
            academic_year_id = bundle.getString("academic_year_id");
        }
        // This only queues the request. Its callbacks run later on the main thread, after the
        // adapter below has been assigned, so listAdapter is set by the time parsejson calls
        // notifyDataSetChanged.
        connect_to_server(academic_year_id);

        // A new adapter is built on every onStart, and it wraps the existing feedItemInboxes list,
        // not a copy of it.
        listAdapter = new exam_teacher_adapter(feedItemInboxes, getActivity(), uid);

        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        listView.setLayoutManager(llm);

        listView.setAdapter(listAdapter);
        listView.setAdapter(listAdapter);
    }

    void parsejson(String response) {
        // getString and Warning both need an attached fragment, so a response that arrives after
        // the fragment is removed is dropped here.
        if (!isAdded())
            return;
        Log.d("mailbox", response);
        try {

            JSONObject jObj = new JSONObject(response);
            JSONArray jsonArray = jObj.getJSONArray("myClass");
            // An empty myClass array shows the no-data warning, and the loop below then adds
            // nothing.
            if (jsonArray.length() == 0) {
                warning.show(getString(R.string.no_data), getString(R.string.no_data_description), 1);
            }

            // name, id and class_teacher are read with getString, so a missing key throws
            // JSONException and ends the loop; entries added before it stay in the list. The other
            // four fields are set only when their keys are present.
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject object = (JSONObject) jsonArray.get(i);
                teacher_exam_model feedItem = new teacher_exam_model();

                feedItem.setName(object.getString("name"));
                feedItem.setId(object.getString("id"));
                feedItem.setClass_teacher(object.getString("class_teacher"));
                if (object.has("exam_type")) {
                    feedItem.setExam_type(object.getString("exam_type"));
                }
                if (object.has("batch")) {
                    feedItem.setBatch(object.getString("batch"));
                }
                if (object.has("course")) {
                    feedItem.setCourse_name(object.getString("course"));
                }
                if (object.has("semester")) {
                    feedItem.setSemester(object.getString("semester"));
                }

                feedItemInboxes.add(feedItem);
            }
            listAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    void connect_to_server(final String academic_year_id) {
        try {
            // Clearing before each reload stops repeated onStart, refresh or retry calls from
            // appending duplicate rows. The list stays disabled until the response or error
            // callback enables it again, and any exception in this block is ignored.
            if (!feedItemInboxes.isEmpty()) {

                listView.setEnabled(false);
                feedItemInboxes.clear();

            }
        } catch (Exception e) {

        }
        // POST to appconfig.api_url, with form fields from getParams and the auth header from
        // getHeaders.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listView.setEnabled(true);
                        listView.setClickable(true);
                        progressBar.setVisibility(View.GONE);
                        if (response != null) {
                            parsejson(response);
                        }
                        Log.e("step1", response.toString());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                listView.setEnabled(true);
                // Same attachment guard as in parsejson, because getString fails when the fragment
                // is detached.
                if (isAdded())
                    warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
                Log.d("volly", "Registration Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid);
                // Comes from the captured method argument, so onRefresh and retry resend the year
                // that onStart read from the arguments.
                params.put("academic_yr", academic_year_id);
                params.put("tag", "teacher_batches");
                Log.e("Params", params.toString());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        // A new RequestQueue is created on every call, including each refresh and retry.
        RequestQueue requestQueue1 = Volley.newRequestQueue(getActivity());
        requestQueue1.add(stringRequest);
    }

    void intili(View view) {
        root = (LinearLayout) view.findViewById(R.id.root);
        warning = new Warning(getActivity(), root, this);
        listView = (RecyclerView) view.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        // Created in onCreateView, so each newly built view starts with an empty list.
        feedItemInboxes = new ArrayList<>();
    }

    @Override
    public void onRefresh() {
        listView.setClickable(false);
        connect_to_server(academic_year_id);
    }

    @Override
    public void retry() {
        // Hides the current warning and then repeats the request with the same academic year.
        warning.remove();
        connect_to_server(academic_year_id);
    }
}
