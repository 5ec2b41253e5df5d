/*
 * Shows the header of one exam group (course, batch, examination and, when present, the student)
 * above a list of its scheduled subjects, all fetched with a single POST. The fragment arguments
 * supply the ids and the INTENT mode, which go into a ScheduleAdapter that shares this fragment's
 * items list. The expand button toggles an ExpandableLayout and swaps the arrow icon to match. The
 * response must be a JSON object with "header" and "scheduled_subjects"; its rows are appended to
 * items and the adapter is notified. Network errors show a Warning whose retry sends the request
 * again. isAdded checks guard calls to getString, which need the fragment to be attached.
 */
package cbse_2017;

import Database.SQLiteHandler;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONObject;

import support.Warning;

public class ScheduleFragment extends Fragment implements Warning.callback, View.OnClickListener {

    RecyclerView recyclerView;
    ArrayList<CBSEModel> items;
    ScheduleAdapter adapter;
    /**
     * These values are copied from the fragment arguments and stay null when no arguments bundle
     * was set.
     */
    String exam_group_id, uid, user_type, batch_id, INTENT;
    TextView course, batch, examination, header_course,
            header_batch, header_examination, subject, subject_header;
    ProgressBar progressBar;

    private LinearLayout root;
    private Warning warning;
    private String auth_key;
    /**
     * student_id is only sent to the server when user_type is "1".
     */
    private String student_id = "";
    private ExpandableLayout expandableLayout0;
    private TextView arrowTextView, student, student_header;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.cbsc_recyclerview, container, false);

        // The listener on expandableLayout0 only logs the expansion state; the actual toggling
        // happens in onClick.
        expandableLayout0 = (ExpandableLayout) v.findViewById(R.id.expandable_layout_0);

        expandableLayout0.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
            @Override
            public void onExpansionUpdate(float expansionFraction, int state) {
                Log.d("ExpandableLayout0", "State: " + state);
            }
        });

        // The fragment itself is the click listener for expand_button, handled in onClick.
        v.findViewById(R.id.expand_button).setOnClickListener(this);

        root = (LinearLayout) v.findViewById(R.id.root);
        // The Warning draws inside root and calls back into retry on this fragment.
        warning = new Warning(getActivity(), root, this);

        SharedPreferences pref = getActivity().getSharedPreferences("SHARE_KEY", 0);
        auth_key = pref.getString("AUTH_KEY", "");

        SQLiteHandler db = new SQLiteHandler(getActivity());
        HashMap<String, String> map = db.getUserDetails();
        // user_type is later compared with "1" in getParams to decide whether student_id is sent.
        user_type = map.get("user_type");

        if (getArguments() != null) {
            exam_group_id = getArguments().getString("exam_group_id");
            batch_id = getArguments().getString("batch_id");
            uid = getArguments().getString("uid");
            INTENT = getArguments().getString("INTENT");
            student_id = getArguments().getString("student_id");

        }

        items = new ArrayList<>();
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        // The adapter gets exam_group_id as its exam_id argument and the INTENT mode from the
        // arguments.
        adapter = new ScheduleAdapter(items, batch_id, exam_group_id, uid, getActivity(), INTENT);

        course = (TextView) v.findViewById(R.id.course);
        batch = (TextView) v.findViewById(R.id.batch);
        examination = (TextView) v.findViewById(R.id.examination);
        subject = (TextView) v.findViewById(R.id.subject);
        header_course = (TextView) v.findViewById(R.id.course_header);
        header_batch = (TextView) v.findViewById(R.id.batch_header);
        header_examination = (TextView) v.findViewById(R.id.examination_header);
        subject_header = (TextView) v.findViewById(R.id.subject_header);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        subject = (TextView) v.findViewById(R.id.subject);

        arrowTextView = (TextView) v.findViewById(R.id.arrowTextView);

        student_header = (TextView) v.findViewById(R.id.student_header);
        student = (TextView) v.findViewById(R.id.student);

        // This screen hides the subject field and its header in the summary block.
        subject.setVisibility(View.GONE);
        subject_header.setVisibility(View.GONE);

        RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

        // The request starts on every onCreateView call, and each call also creates a new items
        // list and adapter.
        connect_server();

        return v;
    }

    @Override
    public void onClick(View v) {
        // Collapsing shows the download arrow and expanding shows the upload arrow, so the icon
        // always reflects the action the next tap will take.
        if (expandableLayout0.isExpanded()) {
            arrowTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download_arrow, 0, 0, 0);
            expandableLayout0.collapse();
        } else {
            expandableLayout0.expand();
            arrowTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_upload_arrow, 0, 0, 0);
        }
    }

    private void connect_server() {

        StringRequest request = new StringRequest(Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("Examz.. ", response);
                            progressBar.setVisibility(View.GONE);

                            // getJSONArray and getJSONObject throw when a key is missing, and the
                            // catch below handles that.
                            JSONObject object = new JSONObject(response);
                            JSONArray jsonArray = object.getJSONArray("scheduled_subjects");

                            // The header must contain course, batch and examination. student_name
                            // is optional; when it is present, the student row is made visible and
                            // filled in.
                            JSONObject object1 = object.getJSONObject("header");
                            course.setText(object1.getString("course"));
                            batch.setText(object1.getString("batch"));
                            examination.setText(object1.getString("examination"));
                            if (object1.has("student_name")) {
                                student.setVisibility(View.VISIBLE);
                                student_header.setVisibility(View.VISIBLE);
                                student.setText(object1.getString("student_name"));
                            }

                            // getString needs an attached fragment, so the empty-list warning is
                            // shown only while isAdded is true.
                            if (jsonArray.length() == 0 && isAdded()) {
                                warning.show(getString(R.string.no_scheduled_subjects),
                                        getString(R.string.no_data_description), 1);
                            }
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jo = (JSONObject) jsonArray.get(i);
                                CBSEModel model = new CBSEModel();

                                // Every row needs all six keys. If one is missing, getString
                                // throws, the loop stops, and rows added before that one stay in
                                // the list.
                                model.setId(jo.getString("id"));
                                model.setSubject(jo.getString("subject"));
                                model.setStart_time(jo.getString("start_time"));
                                model.setEnd_time(jo.getString("end_time"));
                                model.setMax_mark(jo.getString("max_mark"));
                                model.setMin_mark(jo.getString("min_mark"));

                                items.add(model);
                            }
                        } catch (Exception ex) {
                            // A parse failure only hides the spinner and shows no warning, unlike
                            // the error listener below.
                            progressBar.setVisibility(View.GONE);
                            ex.printStackTrace();
                        }
                        // notifyDataSetChanged runs after both success and a caught exception, so
                        // any rows parsed before a failure are displayed.
                        adapter.notifyDataSetChanged();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        // The isAdded check keeps getString from being called after the fragment
                        // has left its activity.
                        if (isAdded())
                            warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description),
                                    2); // 1->no_data 2-> No_internet
                    }
                }) {
            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                // The base body has five fields: tag=cbse_exam_17, uid, batch_id, level=2 and
                // exam_group_id.
                params.put("tag", "cbse_exam_17");
                params.put("uid", uid);
                params.put("batch_id", batch_id);
                params.put("level", "2");
                params.put("exam_group_id", exam_group_id);

                // With user_type "1", student_id is added and six fields are sent; for any other
                // value, five are sent.
                if (user_type.equals("1")) {
                    params.put("student_id", student_id);
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }

        };
        // A new Volley request queue is built from the host activity each time connect_server
        // runs.
        Volley.newRequestQueue(getActivity()).add(request);
    }

    @Override
    public void retry() {
        // The warning is removed only while the fragment is attached, but connect_server always
        // runs, and its rows are appended to the existing items.
        if (isAdded()) {
            warning.remove();
        }
        connect_server();
    }
}
