/*
 * Shows a list of a teacher's class and exam entries for one academic year. onCreateView inflates
 * the layout and calls intili to bind the views and create the shared feedItemInboxes list.
 * onStart reads academic_year_id from the arguments, fires connect_to_server and attaches a new
 * exam_teacher_adapter over that same list. The POST response goes to parsejson, which appends one
 * teacher_exam_model per JSON entry and notifies the adapter. Refresh and the Warning retry
 * callback both rerun connect_to_server, which clears the list first, so each fetch replaces the
 * earlier rows.
 */
package exams;

import Database.SQLiteHandler;

import adapter.exam_teacher_adapter;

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

/**
 * A simple {@link Fragment} subclass.
 */
public class second_fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, Warning.callback {

    /**
     * Logged-in user's id from SQLiteHandler; it is sent as the uid form field and also passed to
     * the adapter.
     */
    String uid;
    /**
     * Sent as the Authorization-Key header; it is empty when the SHARE_KEY preferences hold no
     * AUTH_KEY.
     */
    private String auth_key;
    private RecyclerView listView;
    private exam_teacher_adapter listAdapter;
    /**
     * Backing list shared with listAdapter: connect_to_server clears it and parsejson appends to
     * it, so the adapter must keep this same instance.
     */
    private ArrayList<teacher_exam_model> feedItemInboxes;
    private Warning warning;
    /**
     * Stays null until arguments supply it, and connect_to_server is called with whatever it
     * holds.
     */
    private String academic_year_id;
    private LinearLayout root;

    private TextView txt_empty;
    private ImageView empty;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        auth_key = getActivity().getSharedPreferences("SHARE_KEY", 0).getString("AUTH_KEY", "");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.recycleview_exam_without_card_new, container,
                false);
        // Read again here, so a key saved after onCreate is still picked up when the view is
        // rebuilt.
        auth_key = getActivity().getSharedPreferences("SHARE_KEY", 0).getString("AUTH_KEY", "");

        txt_empty = (TextView) rootView.findViewById(R.id.no_data);

        SQLiteHandler db = new SQLiteHandler(getActivity());
        HashMap<String, String> login_details = db.getUserDetails();
        uid = login_details.get("uid");

        intili(rootView);
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
        Log.e("called", "1");

        // Arguments are optional; without them the previous academic_year_id is reused.
        if (getArguments() != null) {
            academic_year_id = getArguments().getString("academic_year_id");
        }

        // The request is queued before listAdapter exists, but Volley delivers the response later
        // on the main thread, so parsejson finds the adapter already set.
        connect_to_server(academic_year_id);
        // A fresh adapter is built on every onStart but wraps the same list, so rows from the
        // request above show once notifyDataSetChanged runs.
        listAdapter = new exam_teacher_adapter(feedItemInboxes, getActivity(),uid);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(mLayoutManager);
        listView.setAdapter(listAdapter);
        listView.setAdapter(listAdapter);
    }

    void parsejson(String response) {
        // getString below needs the fragment attached to an activity, so a response that arrives
        // after the fragment is detached is dropped.
        if (!isAdded())
            return;
        Log.d("mailbox", response);
        try {
            JSONObject jObj = new JSONObject(response);
            JSONArray feedArray = jObj.getJSONArray("tutorClass");

            // For {"tutorClass":[]} the no-data warning is shown, the loop adds nothing, and the
            // adapter is notified of the empty list.
            if (feedArray.length() == 0) {
                warning.show(getString(R.string.no_data), getString(R.string.no_data_description), 1);
            }

            for (int i = 0; i < feedArray.length(); i++) {
                JSONObject feedObj = (JSONObject) feedArray.get(i);
                teacher_exam_model item = new teacher_exam_model();
                // name, id and class_teacher are required: getString throws JSONException when one
                // is absent, which ends the loop at that entry.
                item.setName(feedObj.getString("name"));
                item.setId(feedObj.getString("id"));
                item.setClass_teacher(feedObj.getString("class_teacher"));
                // The other four keys are optional; each model field stays unset when its key is
                // missing.
                if(feedObj.has("exam_type")) {
                    item.setExam_type(feedObj.getString("exam_type"));
                }
                if(feedObj.has("batch")){
                    item.setBatch(feedObj.getString("batch"));
                }
                if(feedObj.has("course")){
                    item.setCourse_name(feedObj.getString("course"));
                }
                if(feedObj.has("semester")){
                    item.setSemester((feedObj.getString("semester")));
                }
                feedItemInboxes.add(item);
            }
            listAdapter.notifyDataSetChanged();
        } catch (JSONException e) {
            // On malformed JSON only the progress bar is hidden; no warning is shown.
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }

    void connect_to_server(final String academic_year_id){

        // Any exception from the clearing step is swallowed, so the request is still sent.
        try{
            // Clearing the old entries keeps a refresh from duplicating rows; the list stays
            // disabled until a response or an error re-enables it.
            if (!feedItemInboxes.isEmpty()) {
                listView.setEnabled(false);
                feedItemInboxes.clear();
            }
        }catch (Exception e){}

        StringRequest strReq = new StringRequest(Request.Method.POST,
               appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                // Both the success and error paths re-enable the list and hide the progress bar.
                listView.setEnabled(true);
                listView.setClickable(true);
                progressBar.setVisibility(View.GONE);
                if(response != null){
                    parsejson(response);
                }
                Log.e("step1", response.toString());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                listView.setEnabled(true);
                // Shown only while the fragment is attached, because getString needs a context.
                if (isAdded())
                    warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
                Log.d("volly", "Registration Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // POST form fields: the user id, the academic year and the fixed tag
                // teacher_batches.
                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", uid );
                params.put("academic_yr", academic_year_id);
                params.put("tag", "teacher_batches");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        Volley.newRequestQueue(getActivity()).add(strReq);
    }

    /**
     * Must run before onStart, since connect_to_server and the adapter setup use the views and the
     * list created here.
     */
    void intili(View rootView) {
        root = (LinearLayout) rootView.findViewById(R.id.root);
        // This fragment is the Warning callback, so the warning's retry action calls retry()
        // below.
        warning = new Warning(getActivity(), root, this);
        listView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        feedItemInboxes = new ArrayList<teacher_exam_model>();
     }


    @Override
    public void onRefresh() {
        // Clicks stay off until onResponse makes the list clickable again.
        listView.setClickable(false);
        connect_to_server(academic_year_id);
    }

    @Override
    public void retry() {
        // The warning is removed before refetching so it does not stay over the new results.
        warning.remove();
        connect_to_server(academic_year_id);
    }
}
