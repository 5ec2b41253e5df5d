/*
 * Shows one student's exam results. At the top is a header of student details that can be
 * collapsed, and below it is a list of exam groups. onCreateView reads the auth key from shared
 * preferences, the user type from SQLiteHandler, and the batch, uid and student ids from the
 * fragment arguments, then calls connect_server. The Volley POST response supplies a "header"
 * object for the detail fields and a "scores" array, which is handed to ExamResultsAdapter.
 * Failures show a Warning that calls back into retry, and retry sends the request again.
 */
package cbse_2017;

import Database.SQLiteHandler;

import android.content.Context;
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
 * Serves as the click listener for the expand button and as the Warning callback for retry.
 */
public class ExamResultsFragment extends Fragment implements View.OnClickListener, Warning.callback {

    String uid, batch_id,student_id;
    RecyclerView recyclerView;

    ArrayList<CBSEModel> items;
    ProgressBar progressBar;
    TextView no_data;
    private LinearLayoutManager layoutManager;
    private ExpandableLayout expandableLayout0;
    ExamResultsAdapter adapter;
    private LinearLayout root;
   private TextView arrowTextView;
    private Warning warning;
    private String auth_key;
    String user_type;


    /* Fonts */
    private FontTypeface typefaces;
    private Typeface headerTypeface,tagTypeface;
    private Typeface subheaderTypeface;
    private Typeface descriptionTypeface;

    /* item fields of date */
    private TextView name,admission_no,admission_no_header, roll_no,roll_no_header, date_of_birth,date_of_birth_header ,name_header;
    TextView course, batch, examination, subject;

    /* headers of the item */
     TextView examination_header,header_course,header_batch, subject_header;

    /**
     * Fragments are created by the framework with no arguments, so the ids come from getArguments
     * instead.
     */
    public ExamResultsFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate (R.layout.cbse_results_recyclerview, container, false);
        expandableLayout0 = (ExpandableLayout) view.findViewById(R.id.expandable_layout_0);
        // The listener only logs each expansion state change.
        expandableLayout0.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
            @Override
            public void onExpansionUpdate(float expansionFraction, int state) {
                Log.d("ExpandableLayout0", "State: " + state);
            }
        });
        // The expand button toggles the details header through onClick.
        view.findViewById(R.id.expand_button).setOnClickListener(this);

        root = (LinearLayout) view.findViewById(R.id.root);
        // The Warning is shown inside root and reports retry requests back to this fragment.
        warning = new Warning(getActivity(), root, this);
        /* Intializing font */
        typefaces = new FontTypeface(getActivity());
        /* the values of typefaces*/
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();

        /* getting Auth_key*/
        auth_key = getActivity().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE).getString("AUTH_KEY", "");
        SQLiteHandler db = new SQLiteHandler(getActivity());
        HashMap<String, String> userDetails = new HashMap<>();
        userDetails = db.getUserDetails();
        user_type = userDetails.get("user_type");
        db.close();

        // Without arguments, batch_id, uid and student_id stay null, and they are still put into
        // the request parameters.
        if (getArguments() != null) {
            batch_id = getArguments().getString("batch_id");
            uid = getArguments().getString("uid");
            student_id = getArguments().getString("student_id");
        }

        items = new ArrayList<>();

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);


           course = (TextView) view.findViewById(R.id.course);
          batch= (TextView) view.findViewById(R.id.batch);
          name = (TextView) view.findViewById(R.id.name);
          admission_no= (TextView) view.findViewById(R.id.admission_no);
          roll_no = (TextView) view.findViewById(R.id.roll_no);
          date_of_birth= (TextView) view.findViewById(R.id.date_of_birth);

            header_course= (TextView) view.findViewById(R.id.course_header);
            header_batch= (TextView) view.findViewById(R.id.batch_header);
            name_header= (TextView) view.findViewById(R.id.name_header);
            admission_no_header = (TextView) view.findViewById(R.id.admission_no_header);
            roll_no_header = (TextView) view.findViewById(R.id.roll_no_header);
            date_of_birth_header= (TextView) view.findViewById(R.id.date_of_birth_header);

        arrowTextView = (TextView) view.findViewById(R.id.arrowTextView);

          course.setTypeface(descriptionTypeface);
        batch.setTypeface(descriptionTypeface);
        name.setTypeface(descriptionTypeface);
        admission_no.setTypeface(descriptionTypeface);
        roll_no.setTypeface(descriptionTypeface);
        date_of_birth.setTypeface(descriptionTypeface);

        header_course.setTypeface(headerTypeface);
        header_batch.setTypeface(headerTypeface);
        name_header.setTypeface(headerTypeface);
        admission_no_header.setTypeface(headerTypeface);
        roll_no_header.setTypeface(headerTypeface);
        date_of_birth_header.setTypeface(headerTypeface);

        // The layout manager is created here but attached to the RecyclerView only when a response
        // arrives.
        layoutManager=new LinearLayoutManager(getActivity());


        // A request is sent each time the view is created, including when the fragment's view is
        // rebuilt.
        connect_server();
        return view;
    }

    @Override
    public void onClick(View view) {
        // Collapsing shows the download arrow and expanding shows the upload arrow, so the icon
        // follows the state the header is moving to.
        if (expandableLayout0.isExpanded()) {
            arrowTextView.setCompoundDrawablesWithIntrinsicBounds( R.drawable.ic_download_arrow, 0, 0, 0);
            expandableLayout0.collapse();
        } else {
            expandableLayout0.expand();
            arrowTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_upload_arrow, 0, 0, 0);
        }
    }

    private void connect_server()
    {
        StringRequest strReq = new StringRequest(Request.Method.POST,appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    {
                        Log.e("Response=", response);
                        // The progress bar is hidden before parsing, so it also disappears when
                        // parsing fails.
                        progressBar.setVisibility(View.GONE);

                        JSONObject object = new JSONObject(response);

                        // "header" is required, because getJSONObject throws without it, and the
                        // catch below then shows the network warning. Each detail field inside it
                        // is optional.
                        JSONObject header = object.getJSONObject("header");

                        if (header.has("name"))
                            name.setText( header.getString("name"));

                        if (header.has("admission_no"))
                            admission_no.setText( header.getString("admission_no"));

                        if (header.has("roll_no"))
                            roll_no.setText( header.getString("roll_no"));

                        if (header.has("date_of_birth"))
                            date_of_birth.setText( header.getString("date_of_birth"));

                        if (header.has("course"))
                            course.setText( header.getString("course"));

                        if (header.has("batch"))
                            batch.setText( header.getString("batch"));


                        // "scores" is required in the same way as "header".
                        JSONArray result = object.getJSONArray("scores");

                        // isAdded guards getString, which needs an attached context. The adapter
                        // is still built for an empty array, so the list shows nothing under the
                        // warning.
                        if(result.length()==0 && isAdded())
                        {
                            warning.show(getString(R.string.no_data), getString(R.string.no_data_description), 1);
                        }

                        adapter = new ExamResultsAdapter(result,batch_id,uid,getActivity(),student_id);
                        recyclerView.setLayoutManager(layoutManager);
                    }

                    try{

                        // An exception from setAdapter is swallowed here, so it does not reach the
                        // outer catch or show a warning.
                        recyclerView.setAdapter(adapter);
                    }
                    catch (Exception e)
                    {

                    }

                } catch (Exception e) {
                    // Any parse failure gets the same warning as a failed request, which offers
                    // retry.
                    progressBar.setVisibility(View.GONE);
                    if (isAdded())
                        warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
                    e.printStackTrace();

                }

                try{

                    // On a first response that failed before the adapter was built, adapter is
                    // still null. The empty catch absorbs that, so the callback always returns
                    // normally.
                    adapter.notifyDataSetChanged();
                }
                catch (Exception e)
                {

                }
            }



        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Called by Volley on network or HTTP errors. The warning is shown only while the
                // fragment is attached.
                progressBar.setVisibility(View.GONE);
                if (isAdded())
                    warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
            }
        }) {

            @Override
            protected HashMap<String, String> getParams() {
                // Posting parameters

                Map<String, String> params = new HashMap<String, String>();
                // The tag picks the server operation; the ids come from the fragment arguments.
                params.put("tag", "cbse17_exam_result");
                params.put("uid", uid);
                params.put("batch_id", batch_id);
                params.put("student_id", student_id);
                params.put("level", "2");

                return (HashMap<String, String>) params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> header = new HashMap<>();
                // The stored auth key is sent with every request as the Authorization-Key header.
                header.put("Authorization-Key", auth_key);
                return header;
            }

        };

        // Adding request to request queue
        Volley.newRequestQueue(getActivity()).add(strReq);
    }

    @Override
    public void retry() {
        if (isAdded()) {
            warning.remove();
        }
        connect_server();
    }
}
