/*
 * Shows the signed-in user's uploaded files as a paged list that can be filtered by title and by
 * placeholder. The user id and type come from the local SQLite user table, and the auth key comes
 * from shared preferences. Every fetch is a Volley POST built by loadFirstPage from the shared
 * fields pageNumber, title_text, selected_placeholder and selected_placeholder_id. Responses go
 * through parsejson, which replaces the list for page 1, appends to it for later pages, and
 * refreshes the placeholder spinner choices. Filter chips, the apply button and the adapter's
 * load-more callback change those fields first and then call loadFirstPage, because getParams
 * reads them when Volley builds the request body.
 */
package fragments;

import Database.SQLiteHandler;

import adapter.FeedItem;
import adapter.UploadsPaginationAdapter;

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
import com.github.clans.fab.FloatingActionMenu;
import com.victor.loading.rotate.RotateLoading;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.UserHomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.cachapa.expandablelayout.ExpandableLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.ModuleFontTypeFace;

import upload_documents.FileUploadActivity;

import utilites.OnLoadMoreListener;
import utilites.OnTaskCompleted;

/**
 * Implements the click, refresh, spinner-selection and task-completion callbacks itself, so one
 * instance is registered as the listener for the expand and apply buttons and for the
 * swipe-refresh layout.
 */
public class ManageUploadFragment extends Fragment implements OnTaskCompleted, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

    private RecyclerView listView;
    private LinearLayoutManager layoutManager;
    private UploadsPaginationAdapter adapter;
    /**
     * Backing list shared with the adapter. During a load-more, a null entry sits at the end as
     * the footer marker until parsejson or the error listener removes it.
     */
    private ArrayList<FeedItem> arrayList;

    private ProgressBar progress;
    private String uid;
    /**
     * One-based page index sent as page_id. It is reset to 1 by every onClick call and by the
     * filter chips, raised by one on each load-more, and lowered again when a load-more request
     * fails.
     */
    private int pageNumber;
    private RotateLoading progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Posts the delayed adapter redraw after a load-more.
     */
    private Handler handler;
    private FrameLayout progress_view;
    private EditText tag_title;
    private String title_text = "";
    private String placeholder_text = "";
    /**
     * Sent as the Authorization-Key header; it is an empty string when the preference is missing.
     */
    private String auth_key;
    private CardView apply_button, create_log_layout;
    private TextView log_create;
    private TextView arrowTextView;
    /**
     * Values "1" and "2" hide the upload/download menu.
     */
    private String user_type;
    private Typeface headerTypeface, subheaderTypeface;
    private ModuleFontTypeFace typeFace;
    private String student_id, intent;
    private FloatingActionMenu floatingActionMenu;
    private FloatingActionButton fab_upload, fab_downloads;
    TextView no_resultTextView;
    private ArrayAdapter placeholder_adapter;
    Spinner placeholder_spinner;
    /**
     * Names and ids are parallel lists kept index-aligned with the spinner. Index 0 holds the
     * select_placeholder prompt with id "-1", and parsejson replaces only the entries from index 1
     * on.
     */
    ArrayList<String> placeholder_name_list = new ArrayList<>();
    ArrayList<String> placeholder_id_list = new ArrayList<>();
    CardView expand_button;
    TextView titleClose, placeholderClose, clearall;
    LinearLayout title_filter, placeholder_filter, filter_layout, clearall_filter;

    /**
     * The label equal to the prompt string and the initial empty label both mean no placeholder
     * filter. The id is sent only when the label differs from the prompt, and in the initial state
     * the id is also empty.
     */
    private String selected_placeholder = "", selected_placeholder_id = "";
    TextView titleTextView, placeholderTextView;
    private ExpandableLayout expandableLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.manage_upload_filter, container, false);
        SQLiteHandler db = new SQLiteHandler(getActivity());
        HashMap<String, String> user = db.getUserDetails();
        // Fetching user details from sqlite
        uid = user.get("uid");
        user_type = user.get("user_type");
        db.close();

        expandableLayout = (ExpandableLayout) view.findViewById(R.id.expandable_layout_0);
        // The listener only logs the expansion state.
        expandableLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
            @Override
            public void onExpansionUpdate(float expansionFraction, int state) {
                Log.d("ExpandableLayout0", "State: " + state);
            }
        });
        expand_button = (CardView) view.findViewById(R.id.expand_button);
        no_resultTextView = (TextView) view.findViewById(R.id.no_resultTextView);
        expand_button.setOnClickListener(this);
        typeFace = new ModuleFontTypeFace(getActivity());

        headerTypeface = typeFace.getHeaderTypeface();
        subheaderTypeface = typeFace.getSubheaderTypeface();

        placeholder_spinner = (Spinner) view.findViewById(R.id.placeholder_spinner);

        // Prompt entry at position 0 with id "-1"; apply treats this label as "no placeholder
        // filter".
        placeholder_name_list.add(getString(R.string.select_placeholder));
        placeholder_id_list.add("-1");
        placeholder_adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, placeholder_name_list);
        placeholder_adapter
                .setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);

        // attaching data adapter to spinner
        placeholder_spinner.setAdapter(placeholder_adapter);

        // Extras come from the hosting activity's intent rather than from fragment arguments; both
        // values stay null when the intent has no extras.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            student_id = bundle.getString("student_id");
            intent = bundle.getString("Intent");
        }


        SharedPreferences share = getActivity().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = share.getString("AUTH_KEY", "");


        initialize(view);
        return view;
    }

    /**
     * Binds views and listeners, queues the first request, then creates the adapter. Volley
     * delivers responses later on the main thread, so the adapter exists before any callback runs;
     * the listeners still guard against a null adapter.
     */
    private void initialize(View view) {

        pageNumber = 1;
        handler = new Handler();

        progress_view = (FrameLayout) view.findViewById(R.id.progress_view);

        progressBar = (RotateLoading) view.findViewById(R.id.progressBar);
        arrowTextView = (TextView) view.findViewById(R.id.arrowTextView);
        progressBar.start();
        progress = (ProgressBar) view.findViewById(R.id.loadmore_progress);
        listView = (RecyclerView) view.findViewById(R.id.main_recycler);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        arrayList = new ArrayList<FeedItem>();

        filter_layout = (LinearLayout) view.findViewById(R.id.filter_layout);
        title_filter = (LinearLayout) view.findViewById(R.id.title_filter);
        placeholder_filter = (LinearLayout) view.findViewById(R.id.placeholder_filter);
        clearall_filter = (LinearLayout) view.findViewById(R.id.clearall_filter);

        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        titleTextView.setOnEditorActionListener(new DoneOnEditorActionListener());
        placeholderTextView = (TextView) view.findViewById(R.id.placeholderTextView);
        placeholderTextView.setOnEditorActionListener(new DoneOnEditorActionListener());

        titleClose = (TextView) view.findViewById(R.id.titleClose);
        placeholderClose = (TextView) view.findViewById(R.id.placeholderClose);
        clearall = (TextView) view.findViewById(R.id.clearall);

        floatingActionMenu = (FloatingActionMenu) view.findViewById(R.id.floatingActionMenu);
        fab_upload = (FloatingActionButton) view.findViewById(R.id.fab_upload);
        fab_downloads = (FloatingActionButton) view.findViewById(R.id.fab_downloads);

        // Only users whose type is neither "1" nor "2" see the menu and get the scroll listener
        // that hides and shows it.
        if (user_type.equals("1") || user_type.equals("2")) {
            floatingActionMenu.setVisibility(View.GONE);
        } else {
            floatingActionMenu.setVisibility(View.VISIBLE);
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // A downward scroll (positive dy) hides the menu; an upward scroll or a zero
                    // delta shows it again.
                    if (dy > 0) {
                        if (floatingActionMenu.isShown()) {
                            floatingActionMenu.hideMenu(true);
                        }
                    } else {
                        if (!floatingActionMenu.isShown()) {
                            floatingActionMenu.showMenu(true);
                        }
                    }
                }
            });

        }

        // Opens the upload screen, tagging the launch with the MANAGE_UPLOAD extra, and finishes
        // the hosting activity so it leaves the back stack.
        fab_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FileUploadActivity.class);
                intent.putExtra("MANAGE_UPLOAD", "MANAGE_UPLOAD");
                startActivity(intent);
                getActivity().finish();

            }
        });

        fab_downloads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the downloads screen with the same extra and likewise finishes the
                // hosting activity.
                Intent intent = new Intent(getActivity(), downloads.class);
                intent.putExtra("MANAGE_UPLOAD", "MANAGE_UPLOAD");
                startActivity(intent);
                getActivity().finish();

            }
        });

        // Removing the title chip clears the stored title and the input field, then reloads page
        // 1. parsejson drops the old rows when the page-1 response arrives.
        titleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleTextView.setText("");
                title_filter.setVisibility(View.GONE);
                title_text = "";
                pageNumber = 1;
                // tag_title is bound at the end of initialize, which has finished before any click
                // can reach this listener.
                tag_title.setText("");
                loadFirstPage();
                adapter.notifyDataSetChanged();
            }
        });
        // Resets the label to the prompt rather than clearing the id. getParams checks the label,
        // so the old id is not sent.
        placeholderClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                placeholderTextView.setText("");
                placeholder_filter.setVisibility(View.GONE);
                selected_placeholder = getString(R.string.select_placeholder);
                pageNumber = 1;
                placeholder_spinner.setSelection(0);
                loadFirstPage();
                adapter.notifyDataSetChanged();
            }
        });
        // Clears both filters, hides every chip and the chip bar, then reloads page 1.
        clearall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                titleTextView.setText("");
                title_filter.setVisibility(View.GONE);
                title_text = "";
                tag_title.setText("");
                placeholderTextView.setText("");
                placeholder_filter.setVisibility(View.GONE);
                placeholder_text = "";
                selected_placeholder = getString(R.string.select_placeholder);
                placeholder_spinner.setSelection(0);
                clearall_filter.setVisibility(View.GONE);
                filter_layout.setVisibility(View.GONE);
                pageNumber = 1;

                loadFirstPage();
                adapter.notifyDataSetChanged();
            }
        });

        // First fetch: page 1 with no filters.
        loadFirstPage();


        // Set layout Manager
        layoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);


        adapter = new UploadsPaginationAdapter(getActivity(), arrayList, listView);

        // Set CustomAdapter as the adapter for RecyclerView.
        listView.setAdapter(adapter);

        Log.e("size", "" + arrayList.size());


        // Appends a null footer row, advances to the next page and fetches it through
        // loadFirstPage, which sends the current pageNumber. For example, with page 1 shown, the
        // list gains a trailing null and page_id 2 is requested; parsejson later removes the null
        // before appending page 2's rows.
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.e("called", "called");
                // add null , so the adapter will check view_type and show progress bar at bottom
                arrayList.add(null);
                pageNumber++;
                // Two seconds later the adapter is told to redraw whatever the list holds at that
                // moment.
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
        tag_title = (EditText) view.findViewById(R.id.tag_title);

        apply_button = (CardView) view.findViewById(R.id.apply_button);
        apply_button.setOnClickListener(this);

    }

    /**
     * Shared handler for the expand toggle and the apply button. pageNumber is reset to 1 for
     * either click before the switch.
     */
    @Override
    public void onClick(View view) {
        pageNumber = 1;
        switch (view.getId()) {
            case R.id.expand_button:
                // Flips the arrow icon to match the panel's new state, then toggles the panel.
                if (expandableLayout.isExpanded()) {

                    arrowTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down, 0, 0, 0);
                    expandableLayout.collapse();
                } else {
                    arrowTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up, 0, 0, 0);
                    expandableLayout.expand();
                }

                break;
            case R.id.apply_button:
                // Reads the trimmed title, then the spinner label and the id at the same position.
                // This works only because the name and id lists stay index-aligned.
                title_text = tag_title.getText().toString().trim();
                placeholder_spinner.getSelectedItem().toString();
                selected_placeholder = placeholder_spinner.getSelectedItem().toString();
                selected_placeholder_id = placeholder_id_list.get(placeholder_spinner.getSelectedItemPosition());

                // Removes the old rows at once so stale results are not shown while the filtered
                // page loads.
                if (!arrayList.isEmpty()) {
                    arrayList.clear();
                    adapter.notifyDataSetChanged();
                }

                // Collapse the filter panel
                expandableLayout.collapse();
                // The chip bar and clear-all appear when either filter is active. For example, an
                // empty title with the prompt selected hides both.
                if (!title_text.equals("") || !selected_placeholder.equals(getString(R.string.select_placeholder))) {
                    filter_layout.setVisibility(View.VISIBLE);
                    clearall_filter.setVisibility(View.VISIBLE);
                } else {
                    filter_layout.setVisibility(View.GONE);
                    clearall_filter.setVisibility(View.GONE);
                }

                if (!title_text.equals("")) {
                    title_filter.setVisibility(View.VISIBLE);
                    titleTextView.setText(title_text);
                } else {
                    title_filter.setVisibility(View.GONE);
                }

                if (!selected_placeholder.equals(getString(R.string.select_placeholder))) {
                    placeholder_filter.setVisibility(View.VISIBLE);
                    placeholderTextView.setText(selected_placeholder);
                } else {
                    placeholder_filter.setVisibility(View.GONE);
                }


                // Fetches page 1 with the new filters.
                loadFirstPage();
        }
    }

    /**
     * Queues a POST for the page held in pageNumber with the current filters; it serves page 1 and
     * load-more pages alike. Results go to parsejson and failures go to the error listener.
     */
    private void loadFirstPage() {
        // Hides the chip bar when no filter is active. On the very first load,
        // selected_placeholder is "", which does not match the prompt string, so this block is
        // skipped.
        if (title_text.equals("") && selected_placeholder.equals(getString(R.string.select_placeholder))) {
            clearall_filter.setVisibility(View.GONE);
            filter_layout.setVisibility(View.GONE);
        }
        // Shown for every request and hidden again in both listeners.
        progress.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        no_resultTextView.setVisibility(View.GONE);

                        progress_view.setVisibility(View.GONE);
                        progress.setVisibility(View.GONE);
                        progressBar.stop();
                        if (response != null) {
                            parsejson(response);

                        }
                        // setLoaded is called only after parsejson has updated the list, and only
                        // when the adapter has been created.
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
                // A failed load-more leaves a trailing null footer. The footer is removed and
                // pageNumber stepped back, so the next load-more asks for the same page. For
                // example, if page 3 fails, the null is dropped and pageNumber returns to 2.
                if (pageNumber > 1 && !arrayList.isEmpty() && arrayList.get(arrayList.size() - 1) == null) {
                    arrayList.remove(arrayList.size() - 1);
                    adapter.notifyDataSetChanged();
                    pageNumber -= 1;
                }
                if (!arrayList.isEmpty()) {
                    listView.setEnabled(true);
                }
                // getString needs an attached fragment, so the toast is skipped after detach.
                if (isAdded())
                    Toast.makeText(getActivity(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this while building the body, so the fields are read at send time.
                // If the fragment is detached, an empty map is sent, because getString needs an
                // attached fragment.
                Log.e("Pageid=", "" + pageNumber);
                Log.e("tata", "uid= " + uid + "page no= " + pageNumber + "name= " + pageNumber);
                Map<String, String> params = new HashMap<String, String>();
                if (isAdded()) {
                    params.put("tag", "manage_upload");
                    params.put("uid", uid);
                    params.put("page_id", "" + pageNumber);
                    // title is always sent; it is empty when there is no title filter.
                    if (!title_text.equals("")) {
                        params.put("title", title_text);
                    } else {
                        params.put("title", "");
                    }
                    // The id is sent only when the label is not the prompt; otherwise placeholder
                    // is sent empty.
                    if (!selected_placeholder.equals(getString(R.string.select_placeholder))) {
                        params.put("placeholder", selected_placeholder_id);
                    } else {
                        params.put("placeholder", "");
                    }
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

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        // Queued on the app-wide request queue. The retry policy set just before gives each
        // attempt the same 5000 ms timeout, because the backoff multiplier is 1.0.
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Each array is read with getString and parsed again, so each key must hold an array or its
     * JSON text. A JSONException stops parsing at that point: items already added stay in the
     * list, and the full-screen loader is hidden. The swipe spinner is stopped on either path.
     */
    private void parsejson(String response) {
        try {

            Log.e("response_data", response);
            JSONObject jObj = new JSONObject(response);


            if (jObj.has("files")) {
                JSONArray jsonarray = new JSONArray(jObj.getString("files"));

                // An empty array shows the no-results text only on page 1; on later pages it
                // simply appends nothing.
                if (jsonarray.length() == 0) {
                    if (pageNumber == 1) {
                        if (isAdded()) {
                            no_resultTextView.setVisibility(View.VISIBLE);
                            no_resultTextView.setText(getResources().getString(R.string.no_downloads));
                        }
                    }
                }

                // On later pages the last entry is taken to be the null footer added by onLoadMore
                // and is removed before the new rows are appended. Page 1 replaces the list
                // instead.
                if (pageNumber > 1) {
                    if (!arrayList.isEmpty()) {
                        // remove progress bar
                        arrayList.remove(arrayList.size() - 1);
                        adapter.notifyItemRemoved(arrayList.size());
                    }

                } else {
                    if (!arrayList.isEmpty()) {
                        arrayList.clear();
                    }

                }
                Log.e("size", "" + jsonarray.length());

                // Each field is copied only when present; id must be a decimal integer string.
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject feedObj = (JSONObject) jsonarray.get(i);

                    FeedItem item = new FeedItem();

                    if (feedObj.has("id")) {

                        item.setId(Integer.parseInt(feedObj.getString("id")));
                    }
                    if (feedObj.has("title")) {

                        item.setTitle(feedObj.getString("title"));
                    }
                    if (feedObj.has("category")) {

                        item.setCategory(feedObj.getString("category"));
                    }
                    if (feedObj.has("placeholder")) {

                        item.setPlaceholder(feedObj.getString("placeholder"));
                    }
                    if (feedObj.has("course")) {

                        item.setCourse(feedObj.getString("course"));
                    }
                    if (feedObj.has("batch")) {

                        item.setBatch(feedObj.getString("batch"));
                    }
                    if (feedObj.has("students")) {

                        item.setStudents(feedObj.getString("students"));
                    }

                    if (feedObj.has("description")) {

                        item.setDescription(feedObj.getString("description"));

                    }
                    // adding item to the list
                    arrayList.add(item);
                }
                if (adapter != null) {

                    adapter.notifyDataSetChanged();
                }
            }

            if (jObj.has("placeholder")) {
                JSONArray jsonarray = new JSONArray(jObj.getString("placeholder"));

                // Keeps the prompt at index 0 and replaces the rest of both lists. Every entry
                // needs both id and name, or the JSONException path is taken.
                placeholder_id_list.subList(1, placeholder_id_list.size()).clear();
                placeholder_name_list.subList(1, placeholder_name_list.size()).clear();
                for (int i = 0; i < jsonarray.length(); i++) {
                    placeholder_id_list.add(jsonarray.getJSONObject(i).getString("id"));
                    placeholder_name_list.add(jsonarray.getJSONObject(i).getString("name"));
                }

                placeholder_adapter.notifyDataSetChanged();

            }

        } catch (JSONException e) {

            progress_view.setVisibility(View.GONE);
            progressBar.stop();
            e.printStackTrace();
        }

        // Runs after both success and parse failure, so the pull-to-refresh spinner always stops
        // once a response is handled.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Sends a response from another source through the same parser, interpreted against the
     * current pageNumber.
     */
    @Override
    public void onTaskCompleted(String response) {
        parsejson(response);
    }


    /**
     * The home item finishes this activity and opens UserHomeActivity with CLEAR_TOP and the
     * modules tab id as a string extra; any other item only finishes. Both paths play the same
     * transition, and the return value comes from the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.homeMenu) {
            getActivity().finish();
            Intent intent = new Intent(getActivity(), UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in, R.anim.out);

        } else {
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.in, R.anim.out);

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pull-to-refresh restarts the hosting activity with its own intent, so filters, page state
     * and the list reload from scratch. The refresh spinner is not stopped here because the
     * activity is replaced.
     */
    @Override
    public void onRefresh() {
        listView.setEnabled(false);
        getActivity().finish();
        startActivity(getActivity().getIntent());
    }


    /**
     * On the Done action, hides the soft keyboard and consumes the event by returning true. Any
     * other action returns false so default handling applies. It is attached to both chip labels.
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
     * Acts only on events from the view with id usertype_spinner. It then copies the placeholder
     * spinner's label and the id at the same position from the parallel list.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapterView.getId() == R.id.usertype_spinner) {
            selected_placeholder = placeholder_spinner.getSelectedItem().toString();
            selected_placeholder_id = placeholder_id_list.get(placeholder_spinner.getSelectedItemPosition());
        }
    }

    /**
     * Keeps the last selected placeholder label and id unchanged.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
