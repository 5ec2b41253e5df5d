/*
 * Shows a paged list of complaints loaded by POST from the server, with an expandable filter panel
 * for name, subject, status and user type. onCreateView reads uid and user_type from the local
 * database and the auth key from shared preferences, builds both spinners and then calls
 * initialize, which wires the views and sends the first request. loadFirstPage sends the current
 * filter fields and pageNumber. parsejson fills arrayList, which the adapter displays, and also
 * refills the user-type spinner from the same response. Applying, clearing or removing a filter
 * resets pageNumber to 1 and reloads, while reaching the list's end adds a null placeholder and
 * fetches the next page.
 */
package fragments;

import Database.SQLiteHandler;

import adapter.CommentsPaginationAdapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.clans.fab.FloatingActionButton;
import com.victor.loading.rotate.RotateLoading;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.UserHomeActivity;

import data.CommentsModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import menu_items.complaint_submit;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.ModuleFontTypeFace;

import utilites.OnLoadMoreListener;
import utilites.OnTaskCompleted;

public class SimpleFragment extends Fragment implements OnTaskCompleted, SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AdapterView.OnItemSelectedListener {

    private RecyclerView listView;
    private CommentsPaginationAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Backing list shared with the adapter; during a load-more its last element is a null
     * placeholder, which parsejson or the error listener removes.
     */
    private ArrayList<CommentsModel> arrayList;
    private ProgressBar progress;
    /**
     * One-based page index sent as page_id; reset to 1 whenever filters change, raised by one per
     * load-more and lowered again if that request fails.
     */
    private int pageNumber;
    private String uid, user_type;
    private Handler handler;
    private FloatingActionButton createFloatButton;

    private ExpandableLayout expandableLayout;
    CardView expand_button;

    TextView no_resultTextView;
    private String intent;
    private EditText tag_name, tag_subject;
    private CardView apply_button;
    private FrameLayout progress_view;
    private RotateLoading progressBar;

    private Spinner status_spinner;

    /**
     * Label of the chosen status spinner item; the filter counts as active only when this differs
     * from the "select status" label.
     */
    private String status_type = "";
    private ArrayAdapter status_adapter;
    private String[] status_types;
    /**
     * selected_status holds the code sent to the server: empty for no filter, "0" for open, "1"
     * for closed.
     */
    private String auth_key, student_id, selected_status = "";

    LinearLayout filter_layout, name_filter, subject_filter, status_filter, usertype_filter, clearall_filter;
    TextView nameTextView, subjectTextView, statusTextView, usertypeTextView, nameClose, subjectClose, statusClose,
            usertypeClose, clearall;
    /**
     * Parallel to usertype_id_list: the spinner position indexes both lists, so index 0 is the
     * placeholder label paired with id "-1".
     */
    ArrayList<String> usertype_name_list = new ArrayList<>();
    ArrayList<String> usertype_id_list = new ArrayList<>();

    private TextView arrowTextView;

    private Typeface headerTypeface, subheaderTypeface;
    private ModuleFontTypeFace typeFace;

    private Spinner usertype_spinner;
    private ArrayAdapter usertype_adapter;
    private String name_text = "", subject_text = "";
    /**
     * selected_usertype is the spinner label used to decide whether the role filter is active;
     * selected_usertype_id is the server key sent as role.
     */
    private String selected_usertype = "",
            selected_usertype_id = "";
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView log_create;

    private CardView create_log_layout;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter, container, false);

        // The stored user details supply uid for every request, and user_type decides which
        // controls are visible.
        SQLiteHandler db = new SQLiteHandler(getActivity());
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        user_type = user.get("user_type");


        db.close();

        expandableLayout = (ExpandableLayout) view.findViewById(R.id.expandable_layout_0);
        expandableLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
            @Override
            public void onExpansionUpdate(float expansionFraction, int state) {
                Log.d("ExpandableLayout0", "State: " + state);
            }
        });
        expand_button = (CardView) view.findViewById(R.id.expand_button);
        no_resultTextView = (TextView) view.findViewById(R.id.no_resultTextView);

        // User types "1", "2" and "3" get no filter toggle; every other type can open the filter
        // panel.
        if (user.get("user_type").equals("1") || user.get("user_type").equals("2") || user.get("user_type").equals("3")) {
            expand_button.setVisibility(View.GONE);

        } else {
            expand_button.setVisibility(View.VISIBLE);

        }

        expand_button.setOnClickListener(this);
        // The order of these labels matters, because onClick and onItemSelected map them to status
        // codes by comparing against the same strings.
        status_types = new String[]{getString(R.string.select_status), getString(R.string.open), getString(R.string.closed)};
        typeFace = new ModuleFontTypeFace(getActivity());
        headerTypeface = typeFace.getHeaderTypeface();
        subheaderTypeface = typeFace.getSubheaderTypeface();


        // student_id and Intent stay null when the host activity was started without extras.
        Bundle extras = getActivity().getIntent().getExtras();
        if (extras != null) {
            student_id = extras.getString("student_id");
            intent = extras.getString("Intent");
        }

        // If no key has been saved, an empty string is sent in the Authorization-Key header.
        SharedPreferences auth_key_pref = getActivity().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = auth_key_pref.getString("AUTH_KEY", "");
        usertype_spinner = (Spinner) view.findViewById(R.id.usertype_spinner);
        // The placeholder entry with id "-1" must sit at index 0, because parsejson keeps only
        // that index when it replaces the user-type list.
        usertype_name_list.add(getString(R.string.select_user_type));
        usertype_id_list.add("-1");
        usertype_adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_list_item_1, usertype_name_list);
        usertype_adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        usertype_spinner.setAdapter(usertype_adapter);

        status_spinner = (Spinner) view.findViewById(R.id.status_spinner);
        status_adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, status_types);
        status_adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        status_spinner.setAdapter(status_adapter);
        // Only the status spinner is registered with this listener here.
        status_spinner.setOnItemSelectedListener(this);
        // initialize runs last because it sends the first request, which reads the filter fields
        // and spinners set up above.
        initialize(view);

        return view;
    }

    /**
     * Binds the list, filter chips and buttons, attaches their listeners and starts the first page
     * load. tag_name and tag_subject are bound only at the end, so the chip close listeners rely
     * on them being set before any click arrives.
     */
    private void initialize(View view) {
        pageNumber = 1;
        handler = new Handler();
        progress_view = (FrameLayout) view.findViewById(R.id.progress_view);
        progressBar = (RotateLoading) view.findViewById(R.id.progressBar);
        arrowTextView = (TextView) view.findViewById(R.id.arrowTextView);
        // The full-screen loader spins until the first response or error stops it.
        progressBar.start();
        progress = (ProgressBar) view.findViewById(R.id.loadmore_progress);
        listView = (RecyclerView) view.findViewById(R.id.main_recycler);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        arrayList = new ArrayList<>();
        filter_layout = (LinearLayout) view.findViewById(R.id.filter_layout);
        name_filter = (LinearLayout) view.findViewById(R.id.name_filter);
        subject_filter = (LinearLayout) view.findViewById(R.id.subject_filter);
        status_filter = (LinearLayout) view.findViewById(R.id.status_filter);
        usertype_filter = (LinearLayout) view.findViewById(R.id.usertype_filter);
        clearall_filter = (LinearLayout) view.findViewById(R.id.clearall_filter);
        nameTextView = (TextView) view.findViewById(R.id.nameTextView);
        nameTextView.setOnEditorActionListener(new DoneOnEditorActionListener());
        subjectTextView = (TextView) view.findViewById(R.id.subjectTextView);
        subjectTextView.setOnEditorActionListener(new DoneOnEditorActionListener());
        statusTextView = (TextView) view.findViewById(R.id.statusTextView);
        usertypeTextView = (TextView) view.findViewById(R.id.usertypeTextView);
        nameClose = (TextView) view.findViewById(R.id.nameClose);
        subjectClose = (TextView) view.findViewById(R.id.subjectClose);
        statusClose = (TextView) view.findViewById(R.id.statusClose);
        usertypeClose = (TextView) view.findViewById(R.id.usertypeClose);
        clearall = (TextView) view.findViewById(R.id.clearall);
        createFloatButton = (FloatingActionButton) view.findViewById(R.id.fab_compose);

        // User types "4" and "6" cannot create complaints; for all other types the compose button
        // hides while the list scrolls down (dy > 0) and reappears on upward or zero scroll.
        if (user_type.equals("4") || user_type.equals("6")) {
            createFloatButton.setVisibility(View.GONE);
        } else {
            createFloatButton.setVisibility(View.VISIBLE);
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    if (dy > 0) {
                        if (createFloatButton.isShown()) {
                            createFloatButton.hide(true);
                        }
                    } else {
                        if (!createFloatButton.isShown()) {
                            createFloatButton.show(true);
                        }
                    }


                }


            });
        }
        createFloatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the complaint form with the user's uid and finishes this activity, so
                // returning from the form does not land back on this list.
                Intent i = new Intent(getActivity(), complaint_submit.class);
                i.putExtra("uid", uid);
                i.putExtra("module", "complaint_submit");
                startActivity(i);
                getActivity().finish();
            }
        });


        // Each chip's close button drops just that filter, clears its input and reloads from page
        // 1 with the filters that remain.
        nameClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameTextView.setText("");
                name_filter.setVisibility(View.GONE);
                name_text = "";
                pageNumber = 1;
                tag_name.setText("");
                loadFirstPage();
                adapter.notifyDataSetChanged();
            }
        });

        subjectClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subjectTextView.setText("");
                subject_filter.setVisibility(View.GONE);
                subject_text = "";
                pageNumber = 1;
                tag_subject.setText("");
                loadFirstPage();
                adapter.notifyDataSetChanged();
            }
        });

        statusClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                statusTextView.setText("");
                status_filter.setVisibility(View.GONE);
                selected_status = "";
                pageNumber = 1;
                status_spinner.setSelection(0);
                // Resetting status_type to the placeholder label is what makes loadFirstPage and
                // getParams treat status as unfiltered; clearing selected_status alone would not.
                status_type = getString(R.string.select_status);
                loadFirstPage();
                adapter.notifyDataSetChanged();

            }
        });
        usertypeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usertypeTextView.setText("");
                usertype_filter.setVisibility(View.GONE);
                // The role filter is judged by the label, so setting it back to the placeholder
                // means role is sent empty even though selected_usertype_id keeps its old value.
                selected_usertype = getString(R.string.select_user_type);
                pageNumber = 1;
                usertype_spinner.setSelection(0);
                loadFirstPage();
                adapter.notifyDataSetChanged();
            }
        });
        // Resets all four filters to their "unset" values, hides every chip and the filter bar,
        // then reloads page 1.
        clearall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                nameTextView.setText("");
                name_filter.setVisibility(View.GONE);
                name_text = "";
                tag_name.setText("");


                subjectTextView.setText("");
                subject_filter.setVisibility(View.GONE);
                subject_text = "";
                tag_subject.setText("");

                statusTextView.setText("");
                status_filter.setVisibility(View.GONE);
                selected_status = "";
                status_spinner.setSelection(0);
                status_type = getString(R.string.select_status);

                usertypeTextView.setText("");
                usertype_filter.setVisibility(View.GONE);
                selected_usertype = getString(R.string.select_user_type);
                usertype_spinner.setSelection(0);

                clearall_filter.setVisibility(View.GONE);
                filter_layout.setVisibility(View.GONE);


                pageNumber = 1;
                loadFirstPage();
                adapter.notifyDataSetChanged();
            }
        });

        // The request is queued before the adapter exists; Volley delivers the response later on
        // the main thread, so the adapter is normally set by the time parsejson runs.
        loadFirstPage();
        layoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);
        adapter = new CommentsPaginationAdapter(getActivity(), arrayList, listView);
        listView.setAdapter(adapter);
        Log.e("size", "" + arrayList.size());
        // On reaching the end of the list, a null placeholder is appended and the next page is
        // requested. For example, with page 1 shown, the list gets a null at its end, pageNumber
        // becomes 2, and parsejson later removes that null before adding page 2's items.
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.e("called", "called");
                arrayList.add(null);
                pageNumber += 1;
                // After two seconds the adapter is told to redraw, whatever state the request is
                // in by then.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemRemoved(arrayList.size());
                        adapter.notifyDataSetChanged();
                    }
                }, 2000);
                loadFirstPage();
                adapter.notifyDataSetChanged();


            }
        });
        tag_name = (EditText) view.findViewById(R.id.tag_name);
        tag_subject = (EditText) view.findViewById(R.id.tag_subject);
        apply_button = (CardView) view.findViewById(R.id.apply_button);
        apply_button.setOnClickListener(this);

    }


    /**
     * Hides the soft keyboard when the Done action fires and consumes the event; other editor
     * actions return false so the default handling still runs.
     */
    class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
            return false;
        }
    }

    /**
     * Handles only the apply button and the expand toggle, the two views registered with this
     * listener. pageNumber is reset to 1 for both, including a plain toggle of the panel.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        pageNumber = 1;
        if (id == R.id.apply_button) {
            name_text = tag_name.getText().toString();
            subject_text = tag_subject.getText().toString();
            // Reads the spinners directly rather than trusting the values kept by onItemSelected,
            // so the request matches what is on screen when Apply is pressed.
            status_type = status_spinner.getSelectedItem().toString();
            String usertype = usertype_spinner.getSelectedItem().toString();
            // Maps the status label to its server code, e.g. choosing the "closed" label gives
            // selected_status "1", and the placeholder label gives "".
            if (status_type.equals(getString(R.string.select_status))) {
                selected_status = "";
            } else if (status_type.equals(getString(R.string.open))) {
                selected_status = "0";
            } else if (status_type.equals(getString(R.string.closed))) {
                selected_status = "1";
            }
            selected_usertype = usertype_spinner.getSelectedItem().toString();
            // The spinner position picks the id from the parallel list, e.g. position 0 gives
            // "-1", the placeholder.
            selected_usertype_id = usertype_id_list.get(usertype_spinner.getSelectedItemPosition());
            // Old results are cleared right away so they do not stay visible while the filtered
            // page loads.
            if (!arrayList.isEmpty()) {
                arrayList.clear();
                adapter.notifyDataSetChanged();
            }
            expandableLayout.collapse();
            // The filter bar and "clear all" are shown only if at least one of the four filters is
            // set; each chip below is then shown or hidden on its own.
            if (name_text.equals("") && subject_text.equals("") && status_type.equals(getString(R.string.select_status)) && selected_usertype.equals(getString(R.string.select_user_type))) {
                filter_layout.setVisibility(View.GONE);
                clearall_filter.setVisibility(View.GONE);
            } else {
                filter_layout.setVisibility(View.VISIBLE);
                clearall_filter.setVisibility(View.VISIBLE);
            }

            if (!name_text.equals("")) {
                name_filter.setVisibility(View.VISIBLE);
                nameTextView.setText(name_text);
            } else {
                name_filter.setVisibility(View.GONE);
            }
            if (!subject_text.equals("")) {
                subject_filter.setVisibility(View.VISIBLE);
                subjectTextView.setText(subject_text);
            } else {
                subject_filter.setVisibility(View.GONE);
            }
            if (!status_type.equals(getString(R.string.select_status))) {
                status_filter.setVisibility(View.VISIBLE);
                statusTextView.setText(status_type);
            } else {
                status_filter.setVisibility(View.GONE);
            }
            if (!selected_usertype.equals(getString(R.string.select_user_type))) {
                usertype_filter.setVisibility(View.VISIBLE);
                usertypeTextView.setText(selected_usertype);
            } else {
                usertype_filter.setVisibility(View.GONE);
            }

            // Hiding the chips for empty filters and then sending page 1 keeps the chip bar in
            // step with the request.
            loadFirstPage();
        } else {
            // Toggles the filter panel and flips the arrow icon to match the new state.
            if (expandableLayout.isExpanded()) {
                arrowTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down, 0, 0, 0);
                expandableLayout.collapse();
            } else {
                arrowTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up, 0, 0, 0);
                expandableLayout.expand();
            }
        }
    }

    /**
     * Queues one POST for the current pageNumber. The request body is built in getParams, which
     * Volley calls when it dispatches the request, so the filter values read are those current at
     * send time, not at queue time.
     */
    private void loadFirstPage() {
        // With no filter active, the chip bar is hidden before the request goes out.
        if (name_text.equals("") && subject_text.equals("") && status_type.equals(getString(R.string.select_status)) && selected_usertype.equals(getString(R.string.select_user_type))) {
            clearall_filter.setVisibility(View.GONE);
            filter_layout.setVisibility(View.GONE);

        }
        progress.setVisibility(View.VISIBLE);
        StringRequest strRequestComplaint = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The no-results text is hidden first so parsejson can show it again only when
                // page 1 comes back empty.
                no_resultTextView.setVisibility(View.GONE);
                progress_view.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                progressBar.stop();
                Log.e("volly", response);
                if (response != null) {
                    parsejson(response);
                }
                // The adapter is told the load has finished so that another load-more can follow.
                if (adapter != null) {
                    adapter.setLoaded();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progress_view.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                progressBar.stop();
                swipeRefreshLayout.setRefreshing(false);
                if (adapter != null) {
                    adapter.setLoaded();
                }
                // Takes back a failed load-more by removing the trailing null placeholder and
                // stepping pageNumber back, so the next scroll asks for the same page again. For
                // example, if page 3 fails, pageNumber returns to 2 and the next load-more
                // requests 3 again.
                if (pageNumber > 1 && !arrayList.isEmpty() && arrayList.get(arrayList.size() - 1) == null) {
                    arrayList.remove(arrayList.size() - 1);
                    adapter.notifyDataSetChanged();
                    pageNumber -= 1;
                }
                if (!arrayList.isEmpty()) {
                    listView.setEnabled(true);
                }
                Log.e("volly", "Registration Error: " + error.getMessage());
                // The toast is shown only while the fragment is attached, since getString and
                // getActivity need a host activity.
                if (isAdded()) {
                    Toast.makeText(getActivity(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            // Every filter key is always sent, as an empty string when that filter is unset.
            @Override
            protected Map<String, String> getParams() {
                Log.e("Pageid=", "" + pageNumber);
                Log.e("tata", "uid= " + uid + "page no= " + pageNumber + "name= " + pageNumber);
                Map<String, String> params = new HashMap<>();
                params.put("tag", "complaints");
                params.put("uid", uid);
                params.put("page_id", pageNumber + "");
                if (!name_text.equals("")) {
                    params.put("name", name_text);
                } else {
                    params.put("name", "");
                }
                if (!subject_text.equals("")) {
                    params.put("subject", subject_text);
                } else {
                    params.put("subject", "");
                }
                // status and role are both gated on their spinner labels, not on the stored codes,
                // so a placeholder label always sends an empty value.
                if (!status_type.equals(getString(R.string.select_status))) {
                    params.put("status", selected_status);
                } else {
                    params.put("status", "");
                }
                if (!selected_usertype.equals(getString(R.string.select_user_type))) {
                    params.put("role", selected_usertype_id);
                } else {
                    params.put("role", "");
                }


                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The stored auth key is sent as a custom header with every request.
                headers.put("Authorization-Key", auth_key);
                return headers;
            }

        };

        // Sets a 5000 ms timeout per attempt and keeps Volley's default retry count and backoff
        // multiplier.
        strRequestComplaint.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        appcontroller.getInstance().addToRequestQueue(strRequestComplaint);

    }

    /**
     * Applies one server response. A complaints array replaces the list on page 1, or is appended
     * after removing the load-more placeholder on later pages. A user_types array rebuilds the
     * user-type spinner. Either key may be absent, and each is handled on its own.
     */
    private void parsejson(String response) {
        try {
            Log.e("response_data", response);
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("complaints")) {
                JSONArray jsonArray = new JSONArray(jsonObject.getString("complaints"));
                // An empty array on page 1 means no complaints match, so the message is shown; an
                // empty later page just ends the placeholder.
                if (jsonArray.length() == 0) {
                    if (pageNumber == 1) {
                        if (isAdded()) {
                            no_resultTextView.setVisibility(View.VISIBLE);
                            no_resultTextView.setText(getResources().getString(R.string.no_complaints));
                        }
                    }
                }
                // On later pages the last element is the null added by onLoadMore; it is removed
                // before the new items go in. Page 1 clears the list so a reload replaces rather
                // than duplicates the items.
                if (pageNumber > 1) {
                    if (!arrayList.isEmpty()) {
                        arrayList.remove(arrayList.size() - 1);
                        adapter.notifyItemRemoved(arrayList.size());
                    }
                } else {
                    if (!arrayList.isEmpty()) {
                        arrayList.clear();
                    }
                }

                Log.e("size", "" + jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject object = (JSONObject) jsonArray.get(i);
                    CommentsModel pm = new CommentsModel();
                    // id is read without a has check, so an item missing id throws JSONException
                    // and ends parsing; the other fields are set only when present.
                    pm.setId(object.getString("id"));
                    if (object.has("name")) {
                        pm.setName(object.getString("name"));
                    }
                    if (object.has("subject")) {
                        pm.setSubject(object.getString("subject"));
                    }
                    if (object.has("complaint")) {
                        pm.setComplaint(object.getString("complaint"));
                    }
                    if (object.has("category")) {
                        pm.setCategory(object.getString("category"));
                    }
                    if (object.has("date")) {
                        pm.setDate(object.getString("date"));
                    }
                    if (object.has("status_id")) {
                        pm.setStatus_id(object.getString("status_id"));
                    }
                    if (object.has("status")) {
                        pm.setStatus(object.getString("status"));
                    }
                    arrayList.add(pm);
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            if (jsonObject.has("user_types")) {
                JSONArray json_array = new JSONArray(jsonObject.getString("user_types"));
                // Everything after index 0 is dropped from both lists, keeping the placeholder, so
                // repeated responses replace the user types rather than append to them. The key
                // and value lists grow together so positions stay aligned.
                usertype_id_list.subList(1, usertype_id_list.size()).clear();
                usertype_name_list.subList(1, usertype_name_list.size()).clear();


                for (int i = 0; i < json_array.length(); i++) {
                    usertype_id_list.add(json_array.getJSONObject(i).getString("key"));
                    usertype_name_list.add((json_array.getJSONObject(i).getString("value")));
                    Log.e("values", json_array.getJSONObject(i).getString("value") + "\n");
                }
                usertype_adapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            // On malformed JSON only the full-screen loader is hidden; items parsed before the
            // error stay in the list.
            progress_view.setVisibility(View.GONE);
            progressBar.stop();
            e.printStackTrace();
        }
        // Runs whether or not parsing succeeded, so the swipe indicator always stops after a
        // response.
        swipeRefreshLayout.setRefreshing(false);


    }

    /**
     * Results delivered through the task callback go through the same parsing as Volley responses.
     */
    @Override
    public void onTaskCompleted(String response) {
        parsejson(response);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home menu item clears the back stack down to UserHomeActivity and opens its modules
        // tab; any other item just closes this screen. Both play the same transition.
        if (item.getItemId() == R.id.homeMenu) {
            getActivity().finish();
            Intent i1 = new Intent(getActivity(), UserHomeActivity.class);
            i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i1.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(i1);
            getActivity().overridePendingTransition(R.anim.in, R.anim.out);
        } else {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.in, R.anim.out);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Refresh restarts the host activity with its original intent, which rebuilds this fragment
     * and reloads from page 1 with all filters cleared.
     */
    @Override
    public void onRefresh() {
        listView.setEnabled(false);
        getActivity().finish();
        startActivity(getActivity().getIntent());
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int spin_id = parent.getId();
        switch (spin_id) {
            case R.id.status_spinner:
                status_type = status_spinner.getSelectedItem().toString();
                if (status_type.equals(getString(R.string.select_status))) {
                    selected_status = "";
                } else if (status_type.equals(getString(R.string.open))) {
                    selected_status = "0";
                } else if (status_type.equals(getString(R.string.closed))) {
                    selected_status = "1";
                }

                break;

            case R.id.usertype_spinner:
                // The id comes from the parallel list at the same position, so it always matches
                // the chosen label.
                selected_usertype = usertype_spinner.getSelectedItem().toString();
                selected_usertype_id = usertype_id_list.get(usertype_spinner.getSelectedItemPosition());
                break;


        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
