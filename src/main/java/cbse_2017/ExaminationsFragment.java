/*
 * Shows the exam groups of one batch. On view creation it reads the stored auth key and user type,
 * takes student_id, batch_id and uid from the arguments, attaches an ExaminationAdapter to an
 * empty list, and posts one Volley request. The response fills the course, batch and optional
 * student header, appends one CBSEModel per exam group to the list it shares with the adapter, and
 * then notifies the adapter. A failed request or a parse failure shows a Warning, and its retry
 * callback removes the warning and posts the request again. A separate button expands or collapses
 * a header panel and flips its arrow icon.
 */
package cbse_2017;

import Database.SQLiteHandler;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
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

import support.FontTypeface;
import support.Warning;

/**
 * <h2>ExaminationsFragment</h2>
 * <p>
 * lists the exam groups of a batch
 */
public class ExaminationsFragment extends Fragment implements View.OnClickListener, Warning.callback {
    RecyclerView recyclerView;
    /**
     * The same list object handed to the adapter; connect_server appends to it.
     */
    ArrayList<CBSEModel> items;
    ExaminationAdapter adapter;
    ProgressBar progressBar;
    String uid;
    String user_type;
    /**
     * Sent as the Authorization-Key header of every request.
     */
    private String auth_key;
    TextView no_data;
    String batch_id;
    TextView course;
    TextView batch;
    TextView header_course, header_batch;
    private FontTypeface typefaces;
    private Typeface headerTypeface, subheaderTypeface, descriptionTypeface, tagTypeface;
    private ExpandableLayout expandableLayout0;
    private TextView arrowTextView;
    /**
     * Stays empty unless the arguments supply a value.
     */
    private String student_id = "";
    TextView subject_header;
    private TextView student_header;
    private TextView student;
    TextView examination,examination_header;
    TextView subject;
    private Warning warning;
    private LinearLayout root;

    /**
     * <h2>onCreateView</h2>
     * <p>
     *     inflates the layout, sets up the views and starts loading the exam groups
     * </p>
     * */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Everything the adapter and request need must be set before the adapter is built and the
        // request is sent at the end of this method.
        View view = inflater.inflate(R.layout.cbsc_recyclerview, container, false);
        expandableLayout0 = (ExpandableLayout) view.findViewById(R.id.expandable_layout_0);
        expandableLayout0.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
            @Override
            public void onExpansionUpdate(float expansionFraction, int state) {
                Log.d("ExpandableLayout0", "State: " + state);
            }
        });
        view.findViewById(R.id.expand_button).setOnClickListener(this);
        root = (LinearLayout) view.findViewById(R.id.root);
        warning = new Warning(getActivity(), root, this);

        typefaces = new FontTypeface(getActivity());
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();
        // The key falls back to an empty string when none is stored.
        SharedPreferences prefs = getActivity().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = prefs.getString("AUTH_KEY", "");
        SQLiteHandler db = new SQLiteHandler(getActivity());
        HashMap<String, String> userdetails = db.getUserDetails();
        user_type = userdetails.get("user_type");
        db.close();
        // Without arguments, batch_id and uid stay null and student_id stays empty, and those
        // values go to both the adapter and the request.
        if (getArguments() != null) {
            student_id = getArguments().getString("student_id");
            batch_id = getArguments().getString("batch_id");
            uid = getArguments().getString("uid");
        }
        items = new ArrayList<>();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        course = (TextView) view.findViewById(R.id.course);
        batch = (TextView) view.findViewById(R.id.batch);
        header_course = (TextView) view.findViewById(R.id.course_header);
        header_batch = (TextView) view.findViewById(R.id.batch_header);
        arrowTextView = (TextView) view.findViewById(R.id.arrowTextView);
        header_batch = (TextView) view.findViewById(R.id.batch_header);
        course.setTypeface(descriptionTypeface);
        batch.setTypeface(descriptionTypeface);
        header_course.setTypeface(headerTypeface);
        header_batch.setTypeface(headerTypeface);
        examination = (TextView) view.findViewById(R.id.examination);
        subject = (TextView) view.findViewById(R.id.subject);
        examination_header = (TextView) view.findViewById(R.id.examination_header);
        subject_header = (TextView) view.findViewById(R.id.subject_header);
        student_header = (TextView) view.findViewById(R.id.student_header);
        student = (TextView) view.findViewById(R.id.student);
        student_header.setTypeface(headerTypeface);
        student.setTypeface(descriptionTypeface);
        // The examination and subject rows of the shared header layout are hidden, since this
        // screen lists exam groups only.
        examination.setVisibility(View.GONE);
        subject.setVisibility(View.GONE);
        examination_header.setVisibility(View.GONE);
        subject_header.setVisibility(View.GONE);
        // The adapter copies batch_id, uid, student_id and user_type when it is built, so those
        // values must be read before this line.
        adapter = new ExaminationAdapter(items, batch_id, uid, getActivity(), student_id, user_type);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // The request is sent again each time the view is created.
        connect_server();
        return view;
    }

    @Override
    public void onClick(View v) {
        // The arrow icon follows the new state: the download arrow once collapsed, the upload
        // arrow once expanded.
        if (expandableLayout0.isExpanded()) {
            arrowTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download_arrow, 0, 0, 0);
            expandableLayout0.collapse();
        } else {
            expandableLayout0.expand();
            arrowTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_upload_arrow, 0, 0, 0);
        }

    }

    /**
     * <h2>connect_server</h2>
     * <p>
     * this method will fetch the details from server and add it to arraylist
     * by parsing it to json object
     * </p>
     */
    private void connect_server() {
        // Posts form parameters to the configured API URL. Volley runs both callbacks on the main
        // thread, so they may touch views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object;
                    Log.e("Response=", response);
                    // The progress bar is hidden before parsing; the catch block hides it as well,
                    // so it disappears either way.
                    progressBar.setVisibility(View.GONE);
                    object = new JSONObject(response);
                    JSONObject header = object.getJSONObject("header");
                    course.setText(header.getString("course"));
                    batch.setText(header.getString("batch"));
                    // The student row is shown only when the header carries a student name.
                    if (header.has("student_name")) {
                        student.setVisibility(View.VISIBLE);
                        student_header.setVisibility(View.VISIBLE);
                        student.setText(header.getString("student_name"));
                    }
                    JSONArray subjects = object.getJSONArray("exam_groups");
                    // An empty array shows the no-exams warning (type 1). The loop then runs zero
                    // times and the adapter is still notified.
                    if (subjects.length() == 0) {
                        if (isAdded())
                            warning.show(getString(R.string.no_exams_found), getString(R.string.no_data_description), 1);
                    }
                    for (int i = 0; i < subjects.length(); i++) {
                        JSONObject subject = (JSONObject) subjects.get(i);
                        CBSEModel item = new CBSEModel();
                        // id and name are required. A missing key throws, and the catch shows the
                        // network warning, while entries added before the failure stay in the
                        // list.
                        item.setId(subject.getString("id"));
                        item.setName(subject.getString("name"));
                        // Optional fields are left unset when absent. The adapter treats a null
                        // published flag differently from "No".
                        if (subject.has("type")) {
                            item.setType(subject.getString("type"));
                        }
                        if (subject.has("class")) {
                            item.setClass_name(subject.getString("class"));
                        }
                        if (subject.has("is_final")) {
                            item.setIs_final(subject.getString("is_final"));
                        }
                        if (subject.has("date_published")) {
                            item.setDate_published(subject.getString("date_published"));
                        }
                        if (subject.has("result_published")) {
                            item.setResult_published(subject.getString("result_published"));
                        }
                        if (subject.has("exam_date")) {
                            item.setExam_date(subject.getString("exam_date"));
                        }

                        // Entries are appended to the existing list; nothing here clears it first.
                        items.add(item);
                    }

                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                    if (isAdded())
                        warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
                    e.printStackTrace();
                }
                // Runs after both a full parse and a caught failure, so the list always redraws
                // with whatever was added.
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // getString needs an attached fragment, and the response can arrive after the
                // fragment has been detached.
                if (isAdded())
                    warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
            }
        }) {
            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("tag", "cbse_exam_17");
                params.put("uid", uid);
                params.put("batch_id", batch_id);
                params.put("level", "1");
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
        // Each call creates a new request queue for this one request.
        Volley.newRequestQueue(getActivity()).add(stringRequest);
    }
    @Override
    public void retry() {
        if (isAdded()) {
            warning.remove();
        }
        connect_server();
    }
}
