/*
 * Shows a filterable list of collectors fetched from a server, and lets the user add a collector
 * or phone one. onCreateView loads the user id and auth key, seeds the category spinner with a
 * placeholder, then initialize wires the views and sends the first request. loadFirstPage posts
 * the current name and category filter through the app's Volley queue, and parsejson turns the
 * response into a new CollectorsListAdapter and rebuilds the spinner's category lists. The filter
 * lives in name_text, selected_category and selected_category_id; the apply button and the chip
 * close buttons change it before reloading. Tapping a row stores the phone number, requests
 * CALL_PHONE if needed, then dials.
 */
package collectors;

import Database.SQLiteHandler;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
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
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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

/**
 * Acts as the refresh listener for the swipe layout and as the click listener for the apply and
 * expand buttons. It is also declared as the spinner's selection listener.
 */
public class CollectorsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

    View rootView;
    private CardView create_log_layout;
    TextView categoryClose, clearall, nameClose;
    private TextView log_create;
    private RotateLoading progressBar;
    private String auth_key;
    private EditText tag_name;
    TextView nameTextView, categoryTextView;
    /**
     * Spinner labels, kept index-aligned with category_id_list so a spinner position maps straight
     * to a category id; index 0 is always the placeholder label.
     */
    ArrayList<String> category_name_list = new ArrayList<>();
    /**
     * Category ids parallel to category_name_list; "-1" at index 0 marks "no category" and makes
     * getParams send an empty category.
     */
    ArrayList<String> category_id_list = new ArrayList<>();
    /**
     * Current filter state read by getParams. The empty name and the placeholder category label
     * together mean "no filter"; uid and user_type come from the local user table.
     */
    private String name_text = "", selected_category = "", selected_category_id = "", uid, user_type;
    /**
     * number1 holds the last tapped phone number so the permission callback, which arrives
     * asynchronously, can still dial it.
     */
    private String intent, student_id, number1 = "";
    CardView expand_button;
    private Handler handler;
    private Spinner category_spinner;
    private ArrayAdapter category_adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Request code matched in onRequestPermissionsResult to recognise the CALL_PHONE request made
     * by this fragment.
     */
    private static final int SINGLE_REQUEST = 125;
    public CollectorsListAdapter adapter;
    private ArrayList<CollectorModel> arrayList;
    private FloatingActionButton fab_addCollector;
    private LinearLayoutManager layoutManager;
    private RecyclerView listView;
    private FrameLayout progress_view;
    LinearLayout name_filter, category_filter, clearall_filter;
    LinearLayout filter_layout;
    private TextView arrowTextView;
    private CardView apply_button;
    private ExpandableLayout expandableLayout0;
    TextView no_resultTextView;
    private ProgressDialog dialog;
    /**
     * Read from the activity's intent extras; when set, onResume redraws the existing adapter.
     */
    private boolean flag_update_create_error = false;
    private ModuleFontTypeFace typeFace;
    private Typeface subheaderTypeface, headerTypeface;


    @SuppressWarnings("deprecation")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the screen opens, even though the filter panel
        // contains text fields.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        rootView = inflater.inflate(R.layout.collectors_filter_layout, container, false);
        SQLiteHandler sqLiteHandler = new SQLiteHandler(getActivity());
        // uid is sent with every list request, so it must be read before initialize calls
        // loadFirstPage.
        HashMap<String, String> userdetails = sqLiteHandler.getUserDetails();
        uid = userdetails.get("uid");
        user_type = userdetails.get("user_type");
        sqLiteHandler.close();
        expandableLayout0 = rootView.findViewById(R.id.expandable_layout_0);
        // The listener only logs expansion state changes; it does not drive the arrow icon, which
        // onClick switches itself.
        expandableLayout0.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
            @Override
            public void onExpansionUpdate(float expansionFraction, int state) {
                Log.d("ExpandableLayout0", "State: " + state);
            }
        });
        expand_button = rootView.findViewById(R.id.expand_button);
        no_resultTextView = rootView.findViewById(R.id.no_resultTextView);
        expand_button.setOnClickListener(this);
        typeFace = new ModuleFontTypeFace(getActivity());
        headerTypeface = typeFace.getHeaderTypeface();
        subheaderTypeface = typeFace.getSubheaderTypeface();
        // Extras are read from the hosting activity's intent, not from fragment arguments, so this
        // fragment depends on how that activity was started.
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            student_id = bundle.getString("student_id");
            intent = bundle.getString("Intent");
            flag_update_create_error = bundle.getBoolean("flag_update_create_error_success");
        }
        SharedPreferences settings = getActivity().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        // The auth key defaults to an empty string when none is stored, and it is then sent as-is
        // in the Authorization-Key header.
        auth_key = (settings.getString("AUTH_KEY", ""));
        category_spinner = rootView.findViewById(R.id.category_spinner);
        // Seeds the placeholder at position 0 before any server data arrives; parsejson re-adds
        // the same pair whenever it rebuilds the lists.
        category_name_list.add(getString(R.string.select_category));
        category_id_list.add("-1");
        category_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, category_name_list);
        category_adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        category_spinner.setAdapter(category_adapter);
        fab_addCollector = rootView.findViewById(R.id.fab_addCollector);
        // Must run after the spinner, fab and typefaces are set up, because initialize uses
        // fab_addCollector and starts the first network request.
        initialize(rootView);
        return rootView;
    }

    /**
     * Binds the list, refresh, progress and filter-chip views, attaches their listeners, and
     * starts the first load. The spinner shows until a response or error arrives.
     */
    private void initialize(View rootView) {
        handler = new Handler();
        progress_view = rootView.findViewById(R.id.progress_view);
        progressBar = rootView.findViewById(R.id.progressBar);
        arrowTextView = rootView.findViewById(R.id.arrowTextView);
        progressBar.start();
        fab_addCollector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent collectors = new Intent(getActivity(),AddCollector.class);
                startActivity(collectors);
            }
        });
        listView =  rootView.findViewById(R.id.main_recycler);
        listView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Hides the add button while the list scrolls down and shows it on any other scroll. With
        // dy 12 and the button visible it hides; with dy -5 it shows again.
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0 && fab_addCollector.getVisibility() == View.VISIBLE) {
                    fab_addCollector.hide();
                } else {
                    fab_addCollector.show();
                }
            }
        });
        swipeRefreshLayout =  rootView.findViewById(R.id.refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        arrayList = new ArrayList<>();
        filter_layout = rootView.findViewById(R.id.filter_layout);
        name_filter = rootView.findViewById(R.id.name_filter);
        category_filter = rootView.findViewById(R.id.category_filter);
        clearall_filter = rootView.findViewById(R.id.clearall_filter);
        nameTextView = rootView.findViewById(R.id.nameTextView);
        nameTextView.setOnEditorActionListener(new DoneOnEditorActionListener());
        categoryTextView = rootView.findViewById(R.id.categoryTextView);
        nameClose = rootView.findViewById(R.id.nameClose);
        categoryClose = rootView.findViewById(R.id.categoryClose);
        clearall = rootView.findViewById(R.id.clearall);
        // Clears only the name filter and reloads. The category filter stays as it was, so the
        // reload still sends the selected category id.
        nameClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameTextView.setText("");
                name_filter.setVisibility(View.GONE);
                name_text = "";
                tag_name.setText("");
                // The list is emptied before the reload so the new results replace the old rows
                // instead of being appended by parsejson.
                if (arrayList != null)
                    arrayList.clear();
                loadFirstPage();
                try {
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } catch (Exception ignored) {
                }
            }
        });
        // Resets the category to the placeholder label but leaves selected_category_id unchanged.
        // getParams still sends an empty category because it checks the label first.
        categoryClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                categoryTextView.setText("");
                category_filter.setVisibility(View.GONE);
                selected_category = getString(R.string.select_category);
                category_spinner.setSelection(0);
                if (arrayList != null)
                    arrayList.clear();
                loadFirstPage();
                try {
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } catch (Exception ignored) {
                }
            }
        });
        // Clears both filters, hides the whole chip bar, and reloads the unfiltered list.
        clearall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameTextView.setText("");
                name_filter.setVisibility(View.GONE);
                name_text = "";
                tag_name.setText("");
                categoryTextView.setText("");
                category_filter.setVisibility(View.GONE);
                selected_category = getString(R.string.select_category);
                category_spinner.setSelection(0);
                clearall_filter.setVisibility(View.GONE);
                filter_layout.setVisibility(View.GONE);
                if (arrayList != null)
                    arrayList.clear();
                loadFirstPage();
                try {
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } catch (Exception ignored) {
                }
            }
        });
        // Sends the initial request with the empty default filter. layoutManager is created just
        // below, before any response can reach parsejson and attach it.
        loadFirstPage();
        layoutManager = new LinearLayoutManager(getActivity());
        Log.e("size", "" + arrayList.size());
        tag_name = rootView.findViewById(R.id.tag_name);
        apply_button = rootView.findViewById(R.id.apply_button);
        apply_button.setOnClickListener(this);
    }

    /**
     * Handles the two views registered with this listener. The apply button commits the panel's
     * name and spinner values as the filter and reloads; the expand button opens or closes the
     * filter panel.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.apply_button) {
            name_text = tag_name.getText().toString();
            category_spinner.getSelectedItem().toString();
            selected_category = category_spinner.getSelectedItem().toString();
            // The spinner position indexes the parallel id list. For example, position 2 after a
            // load with categories 4 and 7 gives the id "7".
            selected_category_id = category_id_list.get(category_spinner.getSelectedItemPosition());
            if (!arrayList.isEmpty())
                arrayList.clear();
            expandableLayout0.collapse();
            // The chip bar and "clear all" appear only if at least one filter is active. An empty
            // name with the placeholder category hides both.
            if (name_text.equals("") && selected_category.equals(getString(R.string.select_category))) {
                filter_layout.setVisibility(View.GONE);
                clearall_filter.setVisibility(View.GONE);
            } else {
                filter_layout.setVisibility(View.VISIBLE);
                clearall_filter.setVisibility(View.VISIBLE);
            }
            if (!name_text.equals("")) {
                name_filter.setVisibility(View.VISIBLE);
                nameTextView.setText(name_text);
            } else
                name_filter.setVisibility(View.GONE);
            if (!selected_category.equals(getString(R.string.select_category))) {
                category_filter.setVisibility(View.VISIBLE);
                categoryTextView.setText(selected_category);
            } else {
                category_filter.setVisibility(View.GONE);
            }
            // Reloads with the new filter; the list was already cleared above so results are not
            // appended to stale rows.
            loadFirstPage();
        } else {
            if (expandableLayout0.isExpanded()) {
                // The arrow shows the direction the panel will move next: down when it is about to
                // collapse, up when it is about to expand.
                arrowTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_down, 0, 0, 0);
                expandableLayout0.collapse();
            } else {
                arrowTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_up, 0, 0, 0);
                expandableLayout0.expand();
            }
        }
    }

    /**
     * Posts one list request using the current filter fields. The same response also carries the
     * category list, so each reload refreshes the spinner too.
     */
    @SuppressWarnings("deprecation")
    private void loadFirstPage() {
        // Hides the filter chips when no filter is active, so a reload after clearing everything
        // leaves no stale chip bar.
        if (name_text.equals("") && selected_category.equals(getString(R.string.select_category))) {
            clearall_filter.setVisibility(View.GONE);
            filter_layout.setVisibility(View.GONE);
        }
        StringRequest strReq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The no-result message is hidden on every response; parsejson shows it again only
                // if the collectors array is empty.
                no_resultTextView.setVisibility(View.GONE);
                progress_view.setVisibility(View.GONE);
                progressBar.stop();
                Log.e("volly", response);
                if (response != null) {
                    parsejson(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_view.setVisibility(View.GONE);
                progressBar.stop();
                swipeRefreshLayout.setRefreshing(false);
                // After a failure the list is re-enabled only if it still has rows to show.
                if (!arrayList.isEmpty())
                    listView.setEnabled(true);
                Log.e("volly", "Registration Error: " + error.getMessage());
                // getString needs an attached fragment, and the error can arrive after the user
                // has left the screen.
                if (isAdded()) {
                    Toast.makeText(getActivity(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("tag", "collectors");
                params.put("uid", uid);
                params.put("level", "1");
                if (!name_text.equals(""))
                    params.put("name", name_text);
                else
                    params.put("name", "");
                // The category is sent empty when the label is the placeholder or the id is "-1".
                // Otherwise the numeric id string is sent, such as "7".
                if (selected_category.equals(getString(R.string.select_category)) || selected_category_id.equals("-1"))
                    params.put("category", "");
                else
                    params.put("category", selected_category_id);
                return params;
            }

            @SuppressWarnings("NullableProblems")
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        // Uses a 5000 ms timeout per attempt with Volley's default retry count and backoff
        // multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Parses the server response into collector rows and spinner categories. The collectors part
     * runs before the categories part in one try block, so a JSONException in the first skips the
     * second.
     */
    @SuppressWarnings("deprecation")
    private void parsejson(String response) {
        // The response can arrive after the fragment is detached, and getString and getResources
        // below need it attached.
        if (!isAdded())
            return;
        try {
            // Rebuilds the category lists from scratch so repeated loads do not duplicate entries,
            // then restores the placeholder pair at index 0.
            if (!category_id_list.isEmpty()) {
                category_id_list.clear();
                category_name_list.clear();
            }
            category_name_list.add(getString(R.string.select_category));
            category_id_list.add("-1");
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("collectors")) {
                // Reads the value as a string and re-parses it, so both a nested JSON array and a
                // string holding an array are accepted.
                JSONArray array = new JSONArray(jsonObject.getString("collectors"));
                if (array.length() == 0) {
                    if (isAdded()) {
                        no_resultTextView.setVisibility(View.VISIBLE);
                        no_resultTextView.setText(getResources().getString(R.string.no_collectors));
                    }
                }
                Log.e("size", "" + array.length());
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = (JSONObject) array.get(i);
                    CollectorModel collectorModel = new CollectorModel();
                    // id is the only required field. getString throws JSONException if it is
                    // missing, which ends parsing and leaves the categories unchanged.
                    collectorModel.setId(object.getString("id"));
                    // Every other field is optional and is set only when present, so absent keys
                    // leave the model's defaults.
                    if (object.has("name"))
                        collectorModel.setName(object.getString("name"));
                    if (object.has("identifier"))
                        collectorModel.setIdentifier(object.getString("identifier"));
                    if (object.has("category"))
                        collectorModel.setCategory(object.getString("category"));
                    if (object.has("sex"))
                        collectorModel.setSex(object.getString("sex"));
                    if (object.has("phone"))
                        collectorModel.setPhone(object.getString("phone"));
                    if (object.has("occupation"))
                        collectorModel.setOccupation(object.getString("occupation"));
                    if (object.has("address"))
                        collectorModel.setAddress(object.getString("address"));
                    if (object.has("age"))
                        collectorModel.setAge(object.getString("age"));
                    if (object.has("passport"))
                        collectorModel.setPassport(object.getString("passport"));
                    if (object.has("created_by"))
                        collectorModel.setCreated_by(object.getString("created_by"));
                    if (object.has("created_date"))
                        collectorModel.setCreated_date(object.getString("created_date"));
                    if (object.has("status_value"))
                        collectorModel.setStatus(object.getString("status_value"));
                    if (object.has("biometric_status"))
                        collectorModel.setBio_Data(object.getString("biometric_status"));
                    arrayList.add(collectorModel);
                }
                // A new adapter is created on each response and wraps arrayList itself, so
                // clearing that list elsewhere and notifying the adapter empties the view.
                listView.setLayoutManager(layoutManager);
                listView.setAdapter(adapter = new CollectorsListAdapter(getActivity(), arrayList, auth_key, new CollectorsListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(CollectorModel item) {
                        // The number is stored in the field before the permission check, because a
                        // granted permission result dials number1 later.
                        number1 = item.getPhone();
                        checkSinglePermission(number1);
                    }
                }, listView));
                if (adapter != null)
                    adapter.notifyDataSetChanged();

            }
            if (jsonObject.has("categories")) {
                JSONArray array = new JSONArray(jsonObject.getString("categories"));
                for (int i = 0; i < array.length(); i++) {
                    // Ids arrive as JSON ints and are stored as strings so they match the "-1"
                    // sentinel and go straight into the request params.
                    category_id_list.add("" + array.getJSONObject(i).getInt("id"));
                    category_name_list.add(array.getJSONObject(i).getString("value"));
                    Log.e("values", array.getJSONObject(i).getString("value") + "\n");
                }
                category_adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            // On malformed JSON the spinner is hidden; rows and categories already added before
            // the error stay in their lists.
            progress_view.setVisibility(View.GONE);
            progressBar.stop();
            e.printStackTrace();
        }
        // Ends the swipe refresh indicator after both a successful parse and a parse failure.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes this activity and opens the home screen, clearing activities
        // above it and asking for the modules tab. Any other item just finishes, with the same
        // transition animation.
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
     * Refreshes by finishing the host activity and starting it again with its original intent, so
     * the whole screen is rebuilt rather than the list reloaded in place.
     */
    @Override
    public void onRefresh() {
        listView.setEnabled(false);
        getActivity().finish();
        startActivity(getActivity().getIntent());
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Keeps the selected label and its id in step whenever the category spinner's selection
        // changes.
        if (adapterView.getId() == R.id.category_spinner) {
            selected_category = category_spinner.getSelectedItem().toString();
            selected_category_id = category_id_list.get(category_spinner.getSelectedItemPosition());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Dials immediately if CALL_PHONE is already granted. Otherwise it requests the permission,
     * first showing a snackbar with an ENABLE action when the system says a rationale is due; the
     * result comes back in onRequestPermissionsResult.
     */
    private void checkSinglePermission(final String number1) {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
                Snackbar.make(getActivity().findViewById(android.R.id.content),
                        "Please Grant Permissions to call",
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Disables the action view after one tap so the permission request
                                // is not fired again from the same snackbar.
                                v.setClickable(false);
                                // Runtime permission requests exist only from API 23; below that
                                // the permission is granted at install time.
                                if (Build.VERSION.SDK_INT >= 23) {
                                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, SINGLE_REQUEST);
                                }
                            }
                        }).show();
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, SINGLE_REQUEST);
                }
            }
        } else {
            makeCall(number1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e("inside", "0");
        // A grant dials the stored number1. An empty result array, as when the request is
        // interrupted, shows a snackbar offering to ask again; an explicit denial does nothing.
        if (requestCode == SINGLE_REQUEST) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    makeCall(number1);
                }
            } else {
                Snackbar.make(getActivity().findViewById(android.R.id.content), "Please Grant Permissions to make call", Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Build.VERSION.SDK_INT >= 23) {
                                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, SINGLE_REQUEST);
                                }
                            }
                        }).show();
            }
        }
    }

    /**
     * Hides the keyboard on the Done action and returns true to consume it; any other action
     * returns false so the system handles it.
     */
    class DoneOnEditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return true;
            }
            return false;
        }
    }

    /**
     * Starts a direct call to the given number with a tel: URI. Callers check CALL_PHONE first,
     * because ACTION_CALL needs it.
     */
    public void makeCall(String phone) {
        Intent call = new Intent(Intent.ACTION_CALL);
        call.setData(Uri.parse("tel:" + phone));
        startActivity(call);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the existing rows when the activity was started with the create/update flag and
        // a list has already been loaded.
        if (flag_update_create_error && adapter != null)
            adapter.notifyDataSetChanged();
    }
}
