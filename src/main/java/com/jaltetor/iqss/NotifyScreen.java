/*
 * Lets the signed-in user write a notification, choose who receives it through a chain of spinners
 * filled from the server, and post it to the same API endpoint. Every request is a form POST with
 * tag "notify", the user's uid and a "level": level 1 loads recipient types and message types,
 * level 2 loads the filters for the chosen recipient type, level 3 loads the option list for the
 * chosen filter, and level 4 sends the message. Spinner choices feed the next request through
 * onItemSelected, while batch and elective lists are narrowed on the device from JSON arrays kept
 * from the level-3 reply. Each spinner is backed by a label list and an id list that are read at
 * the same index, and one ProgressDialog plus the clicked flag are shared by all requests.
 */
package com.jaltetor.iqss;

import Database.SQLiteHandler;
import Database.SessionManager;

import adapter.SubjectSpinnerAdapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.android.volley.toolbox.Volley;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.AppConstants;

/**
 * Registers itself as the item-selected listener of all thirteen spinners, so onItemSelected tells
 * them apart by comparing the parent view against each spinner field. Each selection may reveal or
 * hide option rows and start the next network load.
 */
public class NotifyScreen extends AppCompatActivity implements AdapterView.OnItemSelectedListener{

    /**
     * Spinners for recipient type, message type, filter and each filter's option list. Each one's
     * selected position is used as an index into the matching *_ids_list when building requests.
     */
    private Spinner type_spinner,send_to_spinner,filter_spinner, course_spinner,batch_spinner,category_spinner,staff_type_spinner,department_spinner,position_spinner,grade_spinner,elective_spinner;
    /**
     * Searchable spinners, used for the two lists whose labels can carry a second line with course
     * and batch text.
     */
    SearchableSpinner subject_spinner, elective_group_spinner;
    /**
     * Labels and ids taken from the latest selection. sendToServer does not use them; it reads ids
     * again from the lists at each spinner's current position.
     */
    private String selected_send_person_id, selected_send_person, selected_course_id, selected_course_name,selected_filter_name,selected_filter_id;
    /**
     * uid comes from the local user table and auth_key from shared preferences, both in onCreate.
     * Every request sends uid as a form field and auth_key as the Authorization-Key header.
     */
    private String uid, user_type, auth_key;
    /**
     * The send-to and type adapters are created once in onCreate over lists that are filled later.
     * Most other adapters are replaced by a new ArrayAdapter on each reply.
     */
    private ArrayAdapter send_to_adapter, filter_adapter, course_adapter,batch_adapter, category_adapter,staff_type_adapter,department_adapter,positions_adapter,grade_adapter,elective_adapter,type_adapter;
    ArrayAdapter elective_group_adapter;
    private SubjectSpinnerAdapter subject_adapter;
    /**
     * Arrays from the last level-3 reply. set_batch_spinner filters batch_json by course_id, and
     * set_elective_spinner filters elective_json by refer_id, with no further request.
     */
    JSONArray course_json, batch_json, elective_json, elective_group_json;
    /**
     * Each label list is paired with an id list, and both are read at the same spinner position. A
     * spinner showing its item at position 2 means the id sent is the element at index 2 of its id
     * list.
     */
    ArrayList<String> send_to_list = new ArrayList<>();
    ArrayList<String> send_to_ids_list = new ArrayList<>();
    ArrayList<String> filter_list = new ArrayList<>();
    ArrayList<String> type_ids_list = new ArrayList<>();
    ArrayList<String> type_list = new ArrayList<>();
    ArrayList<String> filter_ids_list = new ArrayList<>();
    ArrayList<String> category_list = new ArrayList<>();
    ArrayList<String> category_ids_list = new ArrayList<>();
    ArrayList<String> staff_type_list = new ArrayList<>();
    ArrayList<String> staff_type_ids_list = new ArrayList<>();
    /**
     * Subject labels and ids for the subject filter. sendToServer adds subject_id whenever this id
     * list is not empty.
     */
    ArrayList<String> subject_list1 = new ArrayList<>();
    ArrayList<String> subject_ids_list1 = new ArrayList<>();
    ArrayList<String> department_list = new ArrayList<>();
    ArrayList<String> department_ids_list = new ArrayList<>();
    ArrayList<String> position_list = new ArrayList<>();
    ArrayList<String> position_ids_list = new ArrayList<>();
    ArrayList<String> grade_list = new ArrayList<>();
    ArrayList<String> grade_ids_list = new ArrayList<>();
    /**
     * Elective group labels and ids, filled by loadElectiveSpinner. They are kept apart from
     * elective_list, which set_elective_spinner rebuilds per group.
     */
    ArrayList<String> elective_group_array_list = new ArrayList<>();
    ArrayList<String> elective_group_array_ids_list = new ArrayList<>();
    ArrayList<String> elective_list = new ArrayList<>();
    ArrayList<String> elective_ids_list = new ArrayList<>();
    /**
     * Rows holding each option spinner. Filter choices in onItemSelected switch them between
     * VISIBLE and GONE, so only the rows that apply to the current recipient type and filter are
     * shown.
     */
    LinearLayout filter_layout, course_layout,batch_layout,category_layout,staff_type_layout,subject_layout,department_layout,
            position_layout,grade_layout,elective_group_layout,elective_layout;
    /**
     * Error labels under each field. Of these, only send_to_error_view and description_error_view
     * change in the shown code: the first is hidden on selection, the second is shown for an empty
     * message.
     */
    TextView filter_error_view,send_to_error_view, course_error_view,batch_error_view, category_error_view,staff_type_error_view,subject_error_view,department_error_view,position_error_view,grade_error_view,elective_group_error_view,elective_error_view, description_error_view,type_error_view;
    /**
     * Shows the chosen message type followed by " :". sendToServer puts its text in front of the
     * message body.
     */
    private TextView type_text_view;
    ArrayList<String> course_list = new ArrayList<>();
    ArrayList<String> batch_list = new ArrayList<>();
    ArrayList<String> course_ids_list = new ArrayList<>();
    ArrayList<String> batch_ids_list = new ArrayList<>();
    Typeface customfont;
    /**
     * One dialog shared by every load and by the send. Each call shows it, and its success or
     * error callback dismisses it.
     */
    private ProgressDialog dialog;
    private CardView send_button;
    private EditText description_view;
    /**
     * Filled from description_view when Send is tapped. It is read later, when Volley asks for the
     * level-4 form fields.
     */
    private String message_text = "";
    /**
     * Set once the confirm dialog's OK starts a send, so a second OK press does nothing. The
     * send's failure paths set it back to false so the user can retry.
     */
    private boolean clicked = false;
    private CheckBox email_check_box;
    /**
     * subjects_json keeps the last "subjects" array from a level-3 reply.
     */
    private JSONArray subjects_json, electives_json;

    /**
     * Swaps in a context whose resources use the saved language before the activity inflates any
     * layout. This means getString calls, and the localized labels compared in onItemSelected,
     * resolve in that language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Builds a Locale from the language stored in the session and makes it the process default. It
     * then returns a context configured for that locale, using the API path that matches the
     * running platform.
     */
    private Context updateBaseContextLocale(Context context) {
        SessionManager session = new SessionManager(context);
        /* changing the locale */
        String language = session.get_language();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        // From API 24 the locale goes into a configuration used to create a new context. Older
        // versions update the existing Resources in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        } else {
            return updateResourcesLocaleLegacy(context, locale);
        }
    }

    /**
     * Sets the locale on the configuration and returns a context created from it.
     * attachBaseContext then uses that context as the activity's base.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * For pre-N devices, writes the locale into the configuration and pushes it to the Resources
     * with the current display metrics. It returns the same context it was given.
     */
    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    /**
     * Sets up the window, toolbar and credentials, binds views, starts the level-1 load and wires
     * the listeners. The request is only queued here, so its reply arrives after onCreate has
     * finished and the adapters below exist.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status bar colour is supported only from Lollipop. The bar-background flag must be added
        // and the translucent flag cleared for setStatusBarColor to take effect.
        if (Integer.valueOf(android.os.Build.VERSION.SDK_INT) >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.yadu_yellow));
        }

        // Must come before initialize(), because findViewById only finds views after the layout
        // has been inflated.
        setContentView(R.layout.activity_notify_screen);

        // Keeps the soft keyboard closed when the screen opens. The message box is hidden at first
        // anyway.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // Shows the up arrow. Its press reaches onOptionsItemSelected and falls into the branch
        // that opens NotifyListActivity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.notify));

        // Missing keys give an empty string, which is then sent as the Authorization-Key header
        // value.
        SharedPreferences pref = getSharedPreferences("SHARE_KEY", 0);
        auth_key = pref.getString("AUTH_KEY", "");

        // Reads the stored user row. Only uid is sent to the server, and the database handle is
        // closed right after reading.
        SQLiteHandler db = new SQLiteHandler(NotifyScreen.this);
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        user_type = user.get("user_type");
        db.close();

        dialog = new ProgressDialog(this);

        initialize();

        // Clears the send-to and type lists and queues the level-1 request. The adapters set up
        // just below wrap these same lists, so the reply only needs notifyDataSetChanged.
        getSendToSpinnerData();


        send_to_adapter = new ArrayAdapter(this, R.layout.new_spinner_item, send_to_list);
        send_to_spinner.setAdapter(send_to_adapter);
        type_adapter = new ArrayAdapter(this, R.layout.new_spinner_item, type_list);
        type_spinner.setAdapter(type_adapter);

        // All spinners share this activity as their listener. Adding a spinner means registering
        // it here and adding a branch to onItemSelected.
        send_to_spinner.setOnItemSelectedListener(this);
        type_spinner.setOnItemSelectedListener(this);
        filter_spinner.setOnItemSelectedListener(this);
        course_spinner.setOnItemSelectedListener(this);
        batch_spinner.setOnItemSelectedListener(this);
        category_spinner.setOnItemSelectedListener(this);
        staff_type_spinner.setOnItemSelectedListener(this);
        subject_spinner.setOnItemSelectedListener(this);
        department_spinner.setOnItemSelectedListener(this);
        position_spinner.setOnItemSelectedListener(this);
        grade_spinner.setOnItemSelectedListener(this);
        elective_group_spinner.setOnItemSelectedListener(this);
        elective_spinner.setOnItemSelectedListener(this);

        /*
         overriding onClickListener of send button
        */
        send_button.setOnClickListener(new View.OnClickListener() {
            // Checks the message before confirming. Only an exactly empty string is rejected, so
            // text made only of spaces goes on to the confirm dialog.
            @Override
            public void onClick(View v) {
                message_text = description_view.getText().toString();
                Log.e("clicked", "clicked 1");
                if(message_text.equals("")){
                    description_error_view.setVisibility(View.VISIBLE);
                    description_error_view.setText(getString(R.string.message_cannot_be_blank));
                    // The message box starts out GONE and only appears once a type is selected.
                    // Showing it here lets the user type after an empty-message error.
                    description_view.setVisibility(View.VISIBLE);
                    description_view.setEnabled(true);
                    Log.e("clicked", "clicked 2");
                } else{
                    Log.e("clicked", "clicked 3");
                    description_error_view.setVisibility(View.GONE);
                    description_error_view.setText("");
                    // Clears the error and opens the confirm dialog. The actual send starts only
                    // from the dialog's OK button.
                    show_alert();
                }
            }
        });
    }

    /**
     * Binds every view field from the inflated layout. The two searchable spinners also get the
     * titles their search dialogs show.
     */
    private void initialize() {
        send_to_spinner = (Spinner) findViewById(R.id.send_to_spinner);
        filter_spinner = (Spinner) findViewById(R.id.filter_spinner);
        course_spinner = (Spinner) findViewById(R.id.course_spinner);
        batch_spinner = (Spinner) findViewById(R.id.batch_spinner);
        category_spinner = (Spinner) findViewById(R.id.category_spinner);
        staff_type_spinner = (Spinner) findViewById(R.id.staff_type_spinner);
        subject_spinner = (SearchableSpinner) findViewById(R.id.subject_spinner);
        subject_spinner.setTitle(getString(R.string.select_subject));
        department_spinner = (Spinner) findViewById(R.id.department_spinner);
        position_spinner = (Spinner) findViewById(R.id.position_spinner);
        grade_spinner = (Spinner) findViewById(R.id.grade_spinner);
        elective_spinner = (Spinner) findViewById(R.id.elective_spinner);
        type_spinner = (Spinner) findViewById(R.id.type_spinner);
        elective_group_spinner = (SearchableSpinner) findViewById(R.id.elective_group_spinner);
        elective_group_spinner.setTitle(getString(R.string.select_elective_group));

        send_to_error_view = (TextView) findViewById(R.id.send_to_error_view);
        filter_error_view = (TextView) findViewById(R.id.filter_error_view);
        course_error_view = (TextView) findViewById(R.id.course_error_view);
        batch_error_view = (TextView) findViewById(R.id.batch_error_view);
        category_error_view = (TextView) findViewById(R.id.category_error_view);
        staff_type_error_view = (TextView) findViewById(R.id.staff_type_error_view);
        subject_error_view = (TextView) findViewById(R.id.subject_error_view);
        department_error_view = (TextView) findViewById(R.id.department_error_view);
        position_error_view = (TextView) findViewById(R.id.position_error_view);
        grade_error_view = (TextView) findViewById(R.id.grade_error_view);
        elective_error_view = (TextView) findViewById(R.id.elective_error_view);
        type_error_view = (TextView) findViewById(R.id.type_error_view);
        elective_group_error_view = (TextView) findViewById(R.id.elective_group_error_view);
        description_error_view = (TextView) findViewById(R.id.description_error_view);

        filter_layout = (LinearLayout) findViewById(R.id.filter_layout);
        course_layout = (LinearLayout) findViewById(R.id.course_layout);
        batch_layout = (LinearLayout) findViewById(R.id.batch_layout);
        category_layout = (LinearLayout) findViewById(R.id.category_layout);
        staff_type_layout = (LinearLayout) findViewById(R.id.staff_type_layout);
        subject_layout = (LinearLayout) findViewById(R.id.subject_layout);
        department_layout = (LinearLayout) findViewById(R.id.department_layout);
        position_layout = (LinearLayout) findViewById(R.id.position_layout);
        grade_layout = (LinearLayout) findViewById(R.id.grade_layout);
        elective_layout = (LinearLayout) findViewById(R.id.elective_layout);
        elective_group_layout = (LinearLayout) findViewById(R.id.elective_group_layout);
        description_view = (EditText) findViewById(R.id.description_view);
        type_text_view = (TextView) findViewById(R.id.type_text_view);

        send_button = (CardView) findViewById(R.id.send_button);

        email_check_box = (CheckBox) findViewById(R.id.email_check_box);

        // Hidden until the type spinner reports a selection. That branch of onItemSelected makes
        // it visible and enabled.
        description_view.setVisibility(View.GONE);
    }


    /**
     * Level-1 load. It shows the progress dialog, empties the four lists so a reload does not add
     * duplicates, and posts a request whose reply fills recipient types and message types.
     */
    private void getSendToSpinnerData() {
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getString(R.string.loading));
        dialog.show();
        try {
            if (!send_to_list.isEmpty()) {
                send_to_list.clear();
            }
            if (!send_to_ids_list.isEmpty()) {
                send_to_ids_list.clear();
            }
            if (!type_list.isEmpty()) {
                type_list.clear();
            }
            if (!type_ids_list.isEmpty()) {
                type_ids_list.clear();
            }
        } catch (Exception e) {
            Log.e("exception", "Null pointer");
        }

        // POSTs to appconfig.api_url. Volley calls the listener on the main thread, so the lists
        // and adapters can be changed directly inside it.
        StringRequest req = new StringRequest(Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {

                        try {
                            dialog.dismiss();
                            Log.e("spinner", Response);
                            JSONObject jsonObject = new JSONObject(Response);
                            // Expects an object with "user_types" and "types", each an array of
                            // objects with "key" and "value".
                            JSONArray jsonArray = jsonObject.getJSONArray("user_types");

                            // Every key is stored in send_to_ids_list in reply order, whatever its
                            // value.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                send_to_ids_list.add(jsonArray.getJSONObject(i).getString("key"));
                            }
                            // Each check looks at a fixed index and adds the localized label only
                            // if that entry's English value matches. A mismatched entry adds no
                            // label but its key stays in the id list. An array with fewer than
                            // five entries throws at the first missing index and ends parsing in
                            // the catch below.
                            if (jsonArray.getJSONObject(0).getString("value").equals("All")) {
                                send_to_list.add(getString(R.string.all));
                            }
                            if (jsonArray.getJSONObject(1).getString("value").equals("Students")) {
                                send_to_list.add(getString(R.string.students));
                            }
                            if (jsonArray.getJSONObject(2).getString("value").equals("Parents")) {
                                send_to_list.add(getString(R.string.parents));
                            }
                            if (jsonArray.getJSONObject(3).getString("value").equals("Teachers")) {
                                send_to_list.add(getString(R.string.teachers));
                            }
                            if (jsonArray.getJSONObject(4).getString("value").equals("Non Teaching Staffs")) {
                                send_to_list.add(getString(R.string.non_teaching_staffs));
                            }

                            // Message types follow the same pattern with four fixed slots: None,
                            // Holiday, Notice and Alert at indexes 0 to 3.
                            JSONArray type_jsonarray  =  jsonObject.getJSONArray("types");
                            for (int i = 0; i < type_jsonarray.length(); i++) {
                                type_ids_list.add(type_jsonarray.getJSONObject(i).getString("key"));
                            }
                            if (type_jsonarray.getJSONObject(0).getString("value").equals("None")) {
                                type_list.add(getString(R.string.none));
                            }
                            if (type_jsonarray.getJSONObject(1).getString("value").equals("Holiday")) {
                                type_list.add(getString(R.string.holiday));
                            }
                            if (type_jsonarray.getJSONObject(2).getString("value").equals("Notice")) {
                                type_list.add(getString(R.string.notice));
                            }
                            if (type_jsonarray.getJSONObject(3).getString("value").equals("Alert")) {
                                type_list.add(getString(R.string.alert));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dialog.dismiss();
                        }
                        // Refreshes the two adapters created in onCreate. Because they wrap the
                        // lists filled above, the spinners now show the loaded labels.
                        try {
                            send_to_adapter.notifyDataSetChanged();
                            type_adapter.notifyDataSetChanged();
                        }catch (NullPointerException e){
                            Log.e("exception","Null pointer");
                        }
                    }
                }, new Response.ErrorListener() {
            // On a network or HTTP error only the dialog is closed, and both spinners stay empty.
            @Override
            public void onErrorResponse(VolleyError error) {
              dialog.dismiss();
            }
        }) {

            // Level-1 form fields: the tag, the user's uid and level "1".
            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("tag", "notify");
                hashMap.put("uid", uid);
                hashMap.put("level", "1");
                return hashMap;
            }

            // The same header builder appears in every request on this screen. It sends the stored
            // auth key as Authorization-Key.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization-Key", auth_key);
                return params;
            }
        };
        // Builds a new RequestQueue for this one request. sendToServer uses the queue from
        // appcontroller instead.
        Volley.newRequestQueue(this).add(req);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    /**
     * The home item clears the stack down to UserHomeActivity and passes the modules tab id as a
     * string extra. Any other item, including the up arrow, opens NotifyListActivity and closes
     * this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.homeMenu) {
            finish();
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("FRAGMENT",String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        } else {
            Intent intent = new Intent(this, NotifyListActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.in, R.anim.out);
        }
        // Returns whatever the superclass reports, even though every branch above has already
        // handled the item.
        return super.onOptionsItemSelected(item);
    }


    /**
     * super.onBackPressed() finishes the activity, and NotifyListActivity is then started in its
     * place with the custom animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, NotifyListActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.in, R.anim.out);
        finish();
    }


    /**
     * Central handler for all spinners. The body sits inside one try block, so a bad index or
     * missing view is only logged and the screen stays as it was.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (parent == send_to_spinner) {
                send_to_error_view.setVisibility(View.GONE);
                selected_send_person = send_to_spinner.getItemAtPosition(position).toString();
                // The id comes from the parallel id list at the spinner's position, not from the
                // label. This keeps it independent of the localized text.
                selected_send_person_id = send_to_ids_list.get(send_to_spinner.getSelectedItemPosition());
                Log.d("item", selected_send_person_id);
                // Key "1" starts no level-2 request and hides the filter row and its dependent
                // rows. Keys "2" to "5" show the filter row and load its options for that key. Any
                // other key leaves the layout unchanged.
                if (selected_send_person_id.equals("1")) {
                    filter_layout.setVisibility(View.GONE);
                    course_layout.setVisibility(View.GONE);
                    batch_layout.setVisibility(View.GONE);
                    category_layout.setVisibility(View.GONE);
                    staff_type_layout.setVisibility(View.GONE);
                    subject_layout.setVisibility(View.GONE);
                    department_layout.setVisibility(View.GONE);
                    position_layout.setVisibility(View.GONE);
                    grade_layout.setVisibility(View.GONE);
                }else if (selected_send_person_id.equals("2")) {
                    filter_layout.setVisibility(View.VISIBLE);
                    getFilterValues(selected_send_person_id);
                } else if (selected_send_person_id.equals("3")) {
                    filter_layout.setVisibility(View.VISIBLE);
                    getFilterValues(selected_send_person_id);
                } else if (selected_send_person_id.equals("4")) {
                    filter_layout.setVisibility(View.VISIBLE);
                    getFilterValues(selected_send_person_id);
                } else if (selected_send_person_id.equals("5")) {
                    filter_layout.setVisibility(View.VISIBLE);
                    getFilterValues(selected_send_person_id);
                }
            }

            // Each filter choice reads the current recipient key again from the send-to spinner.
            // It then clears all option lists and shows only the row that filter needs.
            if (parent == filter_spinner) {
                send_to_error_view.setVisibility(View.GONE);
                selected_filter_name = filter_spinner.getItemAtPosition(position).toString();
                selected_filter_id = filter_ids_list.get(filter_spinner.getSelectedItemPosition());
                Log.d("item", selected_filter_id);

                // clearFilterLists runs before any new load because sendToServer adds a parameter
                // for every non-empty id list. For example, switching from the category filter to
                // the course filter empties category_ids_list, so category_id is no longer sent.
                if (send_to_ids_list.get(send_to_spinner.getSelectedItemPosition()).equals("1")) {
                    course_layout.setVisibility(View.GONE);
                    batch_layout.setVisibility(View.GONE);
                    category_layout.setVisibility(View.GONE);
                    /*ClearLists*/
                    clearFilterLists();
                }

                // Recipient keys "2" and "3" share one mapping: filter "1" shows no option row,
                // "2" shows courses, and "3" shows categories.
                if (send_to_ids_list.get(send_to_spinner.getSelectedItemPosition()).equals("2")) {
                    /*ClearLists*/
                    clearFilterLists();

                    if (selected_filter_id.equals("1")) {
                        course_layout.setVisibility(View.GONE);
                        batch_layout.setVisibility(View.GONE);
                        category_layout.setVisibility(View.GONE);
                    } else if (selected_filter_id.equals("2")) {
                        category_layout.setVisibility(View.GONE);
                        course_layout.setVisibility(View.VISIBLE);
                        batch_layout.setVisibility(View.GONE);
                        loadCourseBatch(selected_filter_id);
                    } else if (selected_filter_id.equals("3")) {
                        course_layout.setVisibility(View.GONE);
                        batch_layout.setVisibility(View.GONE);
                        category_layout.setVisibility(View.VISIBLE);
                        loadCategorySpinner(selected_filter_id);
                    }
                }
                if (send_to_ids_list.get(send_to_spinner.getSelectedItemPosition()).equals("3")) {

                    /*ClearLists*/
                    clearFilterLists();
                    if (selected_filter_id.equals("1")) {
                        course_layout.setVisibility(View.GONE);
                        batch_layout.setVisibility(View.GONE);
                        category_layout.setVisibility(View.GONE);
                    } else if (selected_filter_id.equals("2")) {
                        category_layout.setVisibility(View.GONE);
                        course_layout.setVisibility(View.VISIBLE);
                        batch_layout.setVisibility(View.GONE);
                        loadCourseBatch(selected_filter_id);
                    } else if (selected_filter_id.equals("3")) {
                        course_layout.setVisibility(View.GONE);
                        batch_layout.setVisibility(View.GONE);
                        category_layout.setVisibility(View.VISIBLE);
                        loadCategorySpinner(selected_filter_id);
                    }
                }

                // Recipient key "4" has eight filters, "1" to "8": none, course, subject, elective
                // group, category, department, position and grade. Each branch hides the other
                // rows before showing its own row and starting its load.
                if (send_to_ids_list.get(send_to_spinner.getSelectedItemPosition()).equals("4")) {
                    /*ClearLists*/
                    clearFilterLists();
                    if (selected_filter_id.equals("1")) {
                        course_layout.setVisibility(View.GONE);
                        batch_layout.setVisibility(View.GONE);
                        category_layout.setVisibility(View.GONE);

                        staff_type_layout.setVisibility(View.GONE);
                        subject_layout.setVisibility(View.GONE);
                        elective_layout.setVisibility(View.GONE);
                        elective_group_layout.setVisibility(View.GONE);
                        department_layout.setVisibility(View.GONE);
                        position_layout.setVisibility(View.GONE);
                        grade_layout.setVisibility(View.GONE);

                    } else if (selected_filter_id.equals("2")) {
                        category_layout.setVisibility(View.GONE);
                        staff_type_layout.setVisibility(View.GONE);
                        subject_layout.setVisibility(View.GONE);
                        elective_layout.setVisibility(View.GONE);
                        elective_group_layout.setVisibility(View.GONE);
                        department_layout.setVisibility(View.GONE);
                        position_layout.setVisibility(View.GONE);
                        grade_layout.setVisibility(View.GONE);

                        // The course row is shown while the batch row stays hidden.
                        // set_batch_spinner only reveals the batch row once a course with an id
                        // other than "0" is picked.
                        course_layout.setVisibility(View.VISIBLE);
                        batch_layout.setVisibility(View.GONE);
                        loadCourseBatch(selected_filter_id);
                    } else if (selected_filter_id.equals("3")) {
                        course_layout.setVisibility(View.GONE);
                        batch_layout.setVisibility(View.GONE);
                        category_layout.setVisibility(View.GONE);

                        staff_type_layout.setVisibility(View.GONE);
                        department_layout.setVisibility(View.GONE);
                        position_layout.setVisibility(View.GONE);
                        grade_layout.setVisibility(View.GONE);
                        elective_layout.setVisibility(View.GONE);
                        elective_group_layout.setVisibility(View.GONE);

                        subject_layout.setVisibility(View.VISIBLE);
                        loadSubjectSpinner(selected_filter_id);
                    } else if (selected_filter_id.equals("4")) {
                        course_layout.setVisibility(View.GONE);
                        batch_layout.setVisibility(View.GONE);
                        category_layout.setVisibility(View.GONE);

                        staff_type_layout.setVisibility(View.GONE);
                        department_layout.setVisibility(View.GONE);
                        position_layout.setVisibility(View.GONE);
                        grade_layout.setVisibility(View.GONE);
                        subject_layout.setVisibility(View.GONE);

                        elective_layout.setVisibility(View.GONE);
                        // Only the group row is shown here. The elective row appears when
                        // set_elective_spinner runs for a group id other than "0".
                        elective_group_layout.setVisibility(View.VISIBLE);
                        loadElectiveSpinner(selected_filter_id);
                    } else if (selected_filter_id.equals("5")) {
                        staff_type_layout.setVisibility(View.GONE);
                        subject_layout.setVisibility(View.GONE);
                        elective_layout.setVisibility(View.GONE);
                        elective_group_layout.setVisibility(View.GONE);
                        department_layout.setVisibility(View.GONE);
                        position_layout.setVisibility(View.GONE);
                        grade_layout.setVisibility(View.GONE);
                        course_layout.setVisibility(View.GONE);
                        batch_layout.setVisibility(View.GONE);
                        category_layout.setVisibility(View.VISIBLE);
                        loadCategorySpinner(selected_filter_id);
                    } else if (selected_filter_id.equals("6")) {
                        course_layout.setVisibility(View.GONE);
                        batch_layout.setVisibility(View.GONE);
                        category_layout.setVisibility(View.GONE);
                        staff_type_layout.setVisibility(View.GONE);
                        subject_layout.setVisibility(View.GONE);
                        elective_layout.setVisibility(View.GONE);
                        elective_group_layout.setVisibility(View.GONE);
                        position_layout.setVisibility(View.GONE);
                        grade_layout.setVisibility(View.GONE);

                        department_layout.setVisibility(View.VISIBLE);
                        loadDepartmentSpinner(selected_filter_id);
                    } else if (selected_filter_id.equals("7")) {
                        course_layout.setVisibility(View.GONE);
                        batch_layout.setVisibility(View.GONE);
                        category_layout.setVisibility(View.GONE);
                        staff_type_layout.setVisibility(View.GONE);
                        subject_layout.setVisibility(View.GONE);
                        elective_layout.setVisibility(View.GONE);
                        elective_group_layout.setVisibility(View.GONE);
                        department_layout.setVisibility(View.GONE);
                        grade_layout.setVisibility(View.GONE);

                        position_layout.setVisibility(View.VISIBLE);
                        loadPositionSpinner(selected_filter_id);
                    } else if (selected_filter_id.equals("8")) {
                        course_layout.setVisibility(View.GONE);
                        batch_layout.setVisibility(View.GONE);
                        category_layout.setVisibility(View.GONE);
                        staff_type_layout.setVisibility(View.GONE);
                        subject_layout.setVisibility(View.GONE);
                        elective_layout.setVisibility(View.GONE);
                        elective_group_layout.setVisibility(View.GONE);
                        department_layout.setVisibility(View.GONE);
                        position_layout.setVisibility(View.GONE);

                        grade_layout.setVisibility(View.VISIBLE);
                        loadGradeSpinner(selected_filter_id);
                    }
                }

                // Recipient key "5" has two filters: "1" hides the option rows, and "2" shows
                // staff types and loads them.
                if (send_to_ids_list.get(send_to_spinner.getSelectedItemPosition()).equals("5")) {
                    /*ClearLists*/
                    clearFilterLists();
                    if (selected_filter_id.equals("1")) {
                        course_layout.setVisibility(View.GONE);
                        batch_layout.setVisibility(View.GONE);
                        category_layout.setVisibility(View.GONE);
                        staff_type_layout.setVisibility(View.GONE);
                    } else if (selected_filter_id.equals("2")) {
                        staff_type_layout.setVisibility(View.VISIBLE);
                        loadStaffTypeSpinner(selected_filter_id);
                    }
                }
            }

        // A course id of "0" hides the batch row. Any other id rebuilds the batch list from the
        // cached batch_json, with no new request.
        if (parent == course_spinner) {
            selected_course_name = course_spinner.getItemAtPosition(position).toString();
            selected_course_id = course_ids_list.get(course_spinner.getSelectedItemPosition());
            Log.d("item", selected_course_id);
            if (selected_course_id.equals("0")) {
                batch_layout.setVisibility(View.GONE);
            }else {
                set_batch_spinner(selected_course_id);
            }
        }

// Same pattern as courses: group id "0" hides the elective row, and any other id filters the
// cached elective_json by that group.
if (parent == elective_group_spinner) {
            String selected_elective_group = elective_group_spinner.getItemAtPosition(position).toString();
            String selected_elective_group_id = elective_group_array_ids_list.get(elective_group_spinner.getSelectedItemPosition());
            Log.e("selected_elective_group", selected_elective_group_id);
            if (selected_elective_group_id.equals("0")) {
                elective_layout.setVisibility(View.GONE);
            }else {
                set_elective_spinner(selected_elective_group_id);
            }
        }

// Compares the localized label with the localized "none" string. Picking None empties the prefix,
// while picking any other type shows the label followed by " :". For example, choosing Notice
// makes the prefix "Notice :", which sendToServer puts in front of the message.
if (parent == type_spinner) {
            String selected_type = type_spinner.getItemAtPosition(position).toString();
            String selected_type_id = type_ids_list.get(type_spinner.getSelectedItemPosition());
            Log.e("selected_type_name", selected_type);
            if (selected_type.equals(getString(R.string.none))) {
                type_text_view.setVisibility(View.GONE);
                type_text_view.setText("");
            } else {
                type_text_view.setVisibility(View.VISIBLE);
                type_text_view.setText(selected_type+" :");
            }
            // Choosing any type, None included, reveals and enables the message box. This is the
            // only selection that does so.
            description_view.setVisibility(View.VISIBLE);
            description_view.setEnabled(true);
            description_view.setClickable(true);
        }

       } catch(Exception e){
            Log.e("execp", "view = " + e.toString());
        }
    }


    /**
     * Clearing a selection changes nothing; the lists and rows stay as they are.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Level-2 load for the given recipient key. It empties the filter lists, posts the key as
     * user_type, and rebuilds the filter spinner from the reply.
     */
    private void getFilterValues(final String selected_person_id) {
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getString(R.string.loading));
        dialog.show();
        try {
            if (!filter_list.isEmpty()) {
                filter_list.clear();
            }
            if (!filter_ids_list.isEmpty()) {
                filter_ids_list.clear();
            }
        }catch (Exception e){
            Log.e("exception","Null pointer");
        }

        StringRequest req = new StringRequest(Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {

                        try {
                            dialog.dismiss();
                            Log.e("spinner_out ", Response);

                            // Unlike level 1, the reply here is a bare JSON array of key and value
                            // objects.
                            JSONArray jsonArray = new JSONArray(Response);

                            // All keys go into filter_ids_list in reply order. Labels are then
                            // added from fixed positions depending on the recipient type.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                filter_ids_list.add(jsonArray.getJSONObject(i).getString("key"));
                            }
                            // Reads the recipient key from the send-to spinner when the reply
                            // arrives, not from selected_person_id. If the user changed recipient
                            // while waiting, the labels follow the new choice.
                            if (send_to_ids_list.get(send_to_spinner.getSelectedItemPosition()).equals("2")){
                                if(jsonArray.getJSONObject(0).getString("value").equals("All"))
                                    filter_list.add(getString(R.string.all));
                                if(jsonArray.getJSONObject(1).getString("value").equals("Course"))
                                    filter_list.add(getString(R.string.course_label));
                                if(jsonArray.getJSONObject(2).getString("value").equals("Category"))
                                    filter_list.add(getString(R.string.category));
                            }

                            if (send_to_ids_list.get(send_to_spinner.getSelectedItemPosition()).equals("3")){
                                if(jsonArray.getJSONObject(0).getString("value").equals("All"))
                                    filter_list.add(getString(R.string.all));
                                if(jsonArray.getJSONObject(1).getString("value").equals("Course"))
                                    filter_list.add(getString(R.string.course_label));
                                if(jsonArray.getJSONObject(2).getString("value").equals("Category"))
                                    filter_list.add(getString(R.string.category));
                            }

                            // Key "4" expects eight entries, each at a fixed index with a fixed
                            // English value. Any shortfall throws inside the try and ends label
                            // building at that index.
                            if (send_to_ids_list.get(send_to_spinner.getSelectedItemPosition()).equals("4")){
                                if(jsonArray.getJSONObject(0).getString("value").equals("All"))
                                    filter_list.add(getString(R.string.all));
                                if(jsonArray.getJSONObject(1).getString("value").equals("Course"))
                                    filter_list.add(getString(R.string.course_label));
                                if(jsonArray.getJSONObject(2).getString("value").equals("Subject"))
                                    filter_list.add(getString(R.string.subject));
                                if(jsonArray.getJSONObject(3).getString("value").equals("Elective"))
                                    filter_list.add(getString(R.string.elective));
                                if(jsonArray.getJSONObject(4).getString("value").equals("Category"))
                                    filter_list.add(getString(R.string.category));
                                if(jsonArray.getJSONObject(5).getString("value").equals("Department"))
                                    filter_list.add(getString(R.string.department));
                                if(jsonArray.getJSONObject(6).getString("value").equals("Position"))
                                    filter_list.add(getString(R.string.position));
                                if(jsonArray.getJSONObject(7).getString("value").equals("Grade"))
                                    filter_list.add(getString(R.string.grade_filter));
                            }
                            // Key "5" expects two entries: All at index 0 and Staff Type at index
                            // 1.
                            if (send_to_ids_list.get(send_to_spinner.getSelectedItemPosition()).equals("5")){
                                if(jsonArray.getJSONObject(0).getString("value").equals("All"))
                                    filter_list.add(getString(R.string.all));
                                if(jsonArray.getJSONObject(1).getString("value").equals("Staff Type"))

                                    filter_list.add(getString(R.string.staff_type));

                            }
                        } catch (Exception e) {
                            dialog.dismiss();
                            e.printStackTrace();
                        }


                        // A new adapter is set on every reply, even after a parse failure. The
                        // spinner then shows exactly the labels collected by this request.
                        filter_adapter = new ArrayAdapter(NotifyScreen.this, R.layout.new_spinner_item, filter_list);
                        filter_spinner.setAdapter(filter_adapter);
                        filter_adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();

            }
        }) {

            // Level-2 form fields add user_type, which is the key passed in when the request was
            // created.
            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("tag", "notify");
                hashMap.put("uid", uid);
                hashMap.put("level", "2");
                hashMap.put("user_type", selected_person_id);
                return hashMap;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization-Key", auth_key);
                return params;
            }
        };
        Volley.newRequestQueue(this).add(req);
    }

    /**
     * Level-3 load for the course filter. The reply holds "courses" and "batches" arrays; both are
     * kept for set_batch_spinner, and only the course spinner gets an adapter here.
     */
    private void loadCourseBatch(final String selected_filter_id) {
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getString(R.string.loading));
        dialog.show();

        try {
            // Only the label lists are emptied here. course_ids_list is emptied by
            // clearFilterLists, which onItemSelected calls before every load.
            if (!course_list.isEmpty()) {
                course_list.clear();
            }
           if (!batch_list.isEmpty()) {
               batch_list.clear();
           }
        }catch (Exception e){
            Log.e("exception","Null pointer");
        }

        StringRequest req = new StringRequest(Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                            try {
                                dialog.dismiss();
                                Log.e("spinner", Response);
                                JSONObject obj = new JSONObject(Response);
                                course_json = obj.getJSONArray("courses");
                                Log.e("course_json", course_json.toString());
                                batch_json = obj.getJSONArray("batches");
                                Log.e("batch_json", batch_json.toString());

                                // Names and ids are appended in the same loop, so index i of
                                // course_list and course_ids_list always describes the same
                                // course.
                                for (int i = 0; i < course_json.length(); i++) {
                                    course_list.add(course_json.getJSONObject(i).getString("name"));
                                    course_ids_list.add(course_json.getJSONObject(i).getString("id"));
                                }
                                // Fills the batch lists with every batch. set_batch_spinner clears
                                // and rebuilds both lists before the batch spinner is ever given
                                // an adapter.
                                for (int i = 0; i < batch_json.length(); i++) {
                                    batch_list.add(batch_json.getJSONObject(i).getString("name"));
                                    batch_ids_list.add(batch_json.getJSONObject(i).getString("id"));
                                }
                                Log.e("length", "" + course_list.size());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                dialog.dismiss();
                                Log.e("error", "error" + e.toString());
                            }

                            course_adapter = new ArrayAdapter(NotifyScreen.this, R.layout.new_spinner_item, course_list);
                            course_spinner.setAdapter(course_adapter);
                            course_adapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
            }
        }) {

            // user_type is read from the send-to spinner when Volley builds the body. filter is
            // the id captured when the load started.
            @Override
            protected HashMap<String, String> getParams() {
                Log.e("inputs ", " usertype "+send_to_ids_list.get(send_to_spinner.getSelectedItemPosition())+" filter "+selected_filter_id);
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("tag", "notify");
                hashMap.put("uid", uid);
                hashMap.put("level", "3");
                hashMap.put("user_type", send_to_ids_list.get(send_to_spinner.getSelectedItemPosition()));
                hashMap.put("filter", selected_filter_id);
                return hashMap;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization-Key", auth_key);
                return params;
            }
        };
        Volley.newRequestQueue(this).add(req);
    }

    /**
     * Level-3 load for the category filter. The reply's "categories" array gives each label from
     * "value" and each id from "key".
     */
    private void loadCategorySpinner(final String selected_filter_id) {
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getString(R.string.loading));
        dialog.show();
        try {
            if (!category_list.isEmpty()) {
                category_list.clear();
            }
            if (!category_ids_list.isEmpty()) {
                category_ids_list.clear();
            }
        }catch (Exception e){
            Log.e("exception","Null pointer");
        }

        StringRequest req = new StringRequest(Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {

                        try {
                            dialog.dismiss();
                            Log.e("spinner", Response);

                            JSONObject jsonObject = new JSONObject(Response);
                            JSONArray jsonArray = jsonObject.getJSONArray("categories");

                            for (int i = 0; i < jsonArray.length(); i++) {

                                    category_list.add(jsonArray.getJSONObject(i).getString("value"));
                                    category_ids_list.add(jsonArray.getJSONObject(i).getString("key"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dialog.dismiss();
                        }
                        // The category spinner gets a new adapter even if parsing failed; an empty
                        // list shows an empty spinner.
                        category_adapter = new ArrayAdapter(NotifyScreen.this, R.layout.new_spinner_item, category_list);
                        category_spinner.setAdapter(category_adapter);
                        try {
                            category_adapter.notifyDataSetChanged();
                        }catch (NullPointerException e){
                            Log.e("exception","Null pointer");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               dialog.dismiss();
            }
        }) {

            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("tag", "notify");
                hashMap.put("uid", uid);
                hashMap.put("level", "3");
                hashMap.put("user_type", send_to_ids_list.get(send_to_spinner.getSelectedItemPosition()));
                hashMap.put("filter", selected_filter_id);
                return hashMap;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization-Key", auth_key);
                return params;
            }
        };
        Volley.newRequestQueue(this).add(req);
    }


    /**
     * Level-3 load for the staff-type filter. The reply's "staff_types" array is turned into id
     * and name pairs after a leading All entry.
     */
    private void loadStaffTypeSpinner(final String selected_filter_id) {
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getString(R.string.loading));
        dialog.show();
        try {
            if (!staff_type_list.isEmpty()) {
                staff_type_list.clear();
            }
            if (!staff_type_ids_list.isEmpty()) {
                staff_type_ids_list.clear();
            }
        }catch (Exception e){
            Log.e("exception","Null pointer");
        }

        StringRequest req = new StringRequest(Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        // All with id "0" is added before parsing, so it stays first even if
                        // parsing fails. A reply with two staff types gives labels [All, first,
                        // second] and ids ["0", id1, id2].
                        staff_type_list.add(getString(R.string.all));
                        staff_type_ids_list.add("0");

                        try {
                            dialog.dismiss();
                            Log.e("spinner", Response);

                            JSONObject jsonObject = new JSONObject(Response);
                            JSONArray jsonArray = jsonObject.getJSONArray("staff_types");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                staff_type_ids_list.add(jsonArray.getJSONObject(i).getString("id"));
                                staff_type_list.add(jsonArray.getJSONObject(i).getString("name"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dialog.dismiss();
                        }
                        staff_type_adapter = new ArrayAdapter(NotifyScreen.this, R.layout.new_spinner_item, staff_type_list);
                        staff_type_spinner.setAdapter(staff_type_adapter);
                        try {
                            staff_type_adapter.notifyDataSetChanged();
                        }catch (NullPointerException e){
                            Log.e("exception","Null pointer");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               dialog.dismiss();
            }
        }) {

            @Override
            protected HashMap<String, String> getParams() {
                Log.e("inputs2 ", " usertype "+send_to_ids_list.get(send_to_spinner.getSelectedItemPosition())+" filter "+selected_filter_id);
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("tag", "notify");
                hashMap.put("uid", uid);
                hashMap.put("level", "3");
                hashMap.put("user_type", send_to_ids_list.get(send_to_spinner.getSelectedItemPosition()));
                hashMap.put("filter", selected_filter_id);

                return hashMap;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization-Key", auth_key);
                return params;
            }
        };
        Volley.newRequestQueue(this).add(req);
    }


    /**
     * Level-3 load for the subject filter. It fills the searchable subject spinner from the
     * reply's "subjects" array and keeps that array in subjects_json.
     */
    private void loadSubjectSpinner(final String selected_filter_id) {
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getString(R.string.loading));
        dialog.show();
        try {
            if (!subject_list1.isEmpty()) {
                subject_list1.clear();
            }
            if (!subject_ids_list1.isEmpty()) {
                subject_ids_list1.clear();
            }
        }catch (Exception e){
            Log.e("exception","Null pointer");
        }

        StringRequest req = new StringRequest(Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        try {
                            dialog.dismiss();
                            Log.e("subject_spinner", Response);
                            JSONObject obj = new JSONObject(Response);
                            subjects_json = obj.getJSONArray("subjects");
                            Log.e("subjects_json", subjects_json.toString());

                        for (int i = 0; i < subjects_json.length(); i++) {
                             // A non-empty course_batch is added on a second line under the
                             // subject name. A subject named "S" with course_batch "C" shows as
                             // "S\nC", while an empty course_batch shows just "S".
                             if(!subjects_json.getJSONObject(i).getString("course_batch").equals(""))
                             subject_list1.add(subjects_json.getJSONObject(i).getString("name")+"\n"+subjects_json.getJSONObject(i).getString("course_batch"));
                             else
                            subject_list1.add(subjects_json.getJSONObject(i).getString("name"));
                            subject_ids_list1.add(subjects_json.getJSONObject(i).getString("id"));
                        }
                            Log.e("length", "" + subject_list1.size());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog.dismiss();
                            Log.e("error", "error" + e.toString());
                        }

                        // Uses a local adapter instead of the subject_adapter field. Each reply
                        // replaces the spinner's adapter.
                        ArrayAdapter adapter1 = new ArrayAdapter(NotifyScreen.this, R.layout.new_spinner_item, subject_list1);
                        subject_spinner.setAdapter(adapter1);
                        try {
                            adapter1.notifyDataSetChanged();
                        }catch (NullPointerException e){
                            Log.e("exception","Null pointer");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();

            }
        }) {

            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("tag", "notify");
                hashMap.put("uid", uid);
                hashMap.put("level", "3");
                hashMap.put("user_type", send_to_ids_list.get(send_to_spinner.getSelectedItemPosition()));
                hashMap.put("filter", selected_filter_id);
                return hashMap;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization-Key", auth_key);
                return params;
            }
        };
        Volley.newRequestQueue(this).add(req);
    }

    /**
     * Level-3 load for the elective filter. It empties the group and elective lists, then fills
     * groups from "elective_groups" and keeps both arrays for set_elective_spinner.
     */
    private void loadElectiveSpinner(final String selected_filter_id) {
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getString(R.string.loading));
        dialog.show();
        try {
            if (!elective_group_array_list.isEmpty()) {
                elective_group_array_list.clear();
            }
            if (!elective_group_array_ids_list.isEmpty()) {
                elective_group_array_ids_list.clear();
            }
            if (!elective_ids_list.isEmpty()) {
                elective_ids_list.clear();
            }
            if (!elective_list.isEmpty()) {
                elective_list.clear();
            }
        }catch (Exception e){
            Log.e("exception","Null pointer");
        }

        StringRequest req = new StringRequest(Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                        try {
                            dialog.dismiss();
                            Log.e("elective_spinner", Response);
                            JSONObject obj = new JSONObject(Response);
                            elective_group_json = obj.getJSONArray("elective_groups");
                            Log.e("elective_group_json", elective_group_json.toString());
                            elective_json = obj.getJSONArray("electives");
                            Log.e("elective_json", elective_json.toString());

                            // Group labels follow the subject pattern: the name, plus a second
                            // line with course_batch when that field is not empty.
                            for (int i = 0; i < elective_group_json.length(); i++) {
                                if(!elective_group_json.getJSONObject(i).getString("course_batch").equals(""))
                                    elective_group_array_list.add(elective_group_json.getJSONObject(i).getString("name")+"\n"+elective_group_json.getJSONObject(i).getString("course_batch"));
                                else
                                    elective_group_array_list.add(elective_group_json.getJSONObject(i).getString("name"));
                                elective_group_array_ids_list.add(elective_group_json.getJSONObject(i).getString("id"));
                            }

                            // Loads every elective into the lists. set_elective_spinner clears
                            // them again and keeps only the electives of the chosen group.
                            for (int i = 0; i < elective_json.length(); i++) {
                                elective_list.add(elective_json.getJSONObject(i).getString("name"));
                                elective_ids_list.add(elective_json.getJSONObject(i).getString("id"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog.dismiss();
                            Log.e("error", "error" + e.toString());
                        }

                        // Only the group spinner gets an adapter here. The elective spinner gets
                        // one once a group is chosen.
                        elective_group_adapter = new ArrayAdapter(NotifyScreen.this, R.layout.new_spinner_item, elective_group_array_list);
                        elective_group_spinner.setAdapter(elective_group_adapter);
                        try {
                            elective_group_adapter.notifyDataSetChanged();
                        }catch (NullPointerException e){
                            Log.e("exception","Null pointer");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();

            }
        }) {

            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("tag", "notify");
                hashMap.put("uid", uid);
                hashMap.put("level", "3");
                hashMap.put("user_type", send_to_ids_list.get(send_to_spinner.getSelectedItemPosition()));
                hashMap.put("filter", selected_filter_id);
                return hashMap;

            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization-Key", auth_key);
                return params;
            }
        };
        Volley.newRequestQueue(this).add(req);
    }

    /**
     * Level-3 load for the department filter. It fills department names and ids from the
     * "departments" array in reply order.
     */
    private void loadDepartmentSpinner(final String selected_filter_id) {
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getString(R.string.loading));
        dialog.show();
        try {
            if (!department_list.isEmpty()) {
                department_list.clear();
            }
            if (!department_ids_list.isEmpty()) {
                department_ids_list.clear();
            }
        }catch (Exception e){
            Log.e("exception","Null pointer");
        }

        StringRequest req = new StringRequest(Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {

                        try {
                            dialog.dismiss();
                            Log.e("spinner", Response);
                            JSONObject jsonObject = new JSONObject(Response);
                            JSONArray jsonArray = jsonObject.getJSONArray("departments");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                department_list.add(jsonArray.getJSONObject(i).getString("name"));
                                department_ids_list.add(jsonArray.getJSONObject(i).getString("id"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dialog.dismiss();
                        }
                        department_adapter = new ArrayAdapter(NotifyScreen.this, R.layout.new_spinner_item, department_list);
                        department_spinner.setAdapter(department_adapter);
                        try {
                            department_adapter.notifyDataSetChanged();
                        }catch (NullPointerException e){
                            Log.e("exception","Null pointer");
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
            }
        }) {

            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("tag", "notify");
                hashMap.put("uid", uid);
                hashMap.put("level", "3");
                hashMap.put("user_type", send_to_ids_list.get(send_to_spinner.getSelectedItemPosition()));
                hashMap.put("filter", selected_filter_id);
                return hashMap;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization-Key", auth_key);
                return params;
            }
        };
        Volley.newRequestQueue(this).add(req);
    }
    /**
     * Level-3 load for the position filter. It fills names and ids from the "positions" array in
     * reply order.
     */
    private void loadPositionSpinner(final String selected_filter_id) {
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getString(R.string.loading));
        dialog.show();
        try {
            if (!position_list.isEmpty()) {
                position_list.clear();
            }
            if (!position_ids_list.isEmpty()) {
                position_ids_list.clear();
            }
        }catch (Exception e){
            Log.e("exception","Null pointer");
        }

        StringRequest req = new StringRequest(Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {

                        try {
                            dialog.dismiss();
                            Log.e("spinner", Response);
                            JSONObject jsonObject = new JSONObject(Response);
                            JSONArray jsonArray = jsonObject.getJSONArray("positions");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                position_list.add(jsonArray.getJSONObject(i).getString("name"));
                                position_ids_list.add(jsonArray.getJSONObject(i).getString("id"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dialog.dismiss();
                        }
                        positions_adapter = new ArrayAdapter(NotifyScreen.this, R.layout.new_spinner_item, position_list);
                        position_spinner.setAdapter(positions_adapter);
                        try {
                            positions_adapter.notifyDataSetChanged();
                        }catch (NullPointerException e){
                            Log.e("exception","Null pointer");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
            }
        }) {

            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("tag", "notify");
                hashMap.put("uid", uid);
                hashMap.put("level", "3");
                hashMap.put("user_type", send_to_ids_list.get(send_to_spinner.getSelectedItemPosition()));
                hashMap.put("filter", selected_filter_id);
                return hashMap;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization-Key", auth_key);
                return params;
            }
        };
        Volley.newRequestQueue(this).add(req);
    }
    /**
     * Level-3 load for the grade filter. It fills names and ids from the "grades" array in reply
     * order.
     */
    private void loadGradeSpinner(final String selected_filter_id) {
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getString(R.string.loading));
        dialog.show();
        try {
            if (!grade_list.isEmpty()) {
                grade_list.clear();
            }
            if (!grade_ids_list.isEmpty()) {
                grade_ids_list.clear();
            }
        }catch (Exception e){
            Log.e("exception","Null pointer");
        }

        StringRequest req = new StringRequest(Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {

                        try {
                            dialog.dismiss();
                            Log.e("spinner", Response);
                            JSONObject jsonObject = new JSONObject(Response);
                            JSONArray jsonArray = jsonObject.getJSONArray("grades");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                grade_list.add(jsonArray.getJSONObject(i).getString("name"));
                                grade_ids_list.add(jsonArray.getJSONObject(i).getString("id"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            dialog.dismiss();
                        }
                        grade_adapter = new ArrayAdapter(NotifyScreen.this, R.layout.new_spinner_item, grade_list);
                        grade_spinner.setAdapter(grade_adapter);
                        try {
                            grade_adapter.notifyDataSetChanged();
                        }catch (NullPointerException e){
                            Log.e("exception","Null pointer");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
               dialog.dismiss();
            }
        }) {

            @Override
            protected HashMap<String, String> getParams() {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("tag", "notify");
                hashMap.put("uid", uid);
                hashMap.put("level", "3");
                hashMap.put("user_type", send_to_ids_list.get(send_to_spinner.getSelectedItemPosition()));
                hashMap.put("filter", selected_filter_id);
                return hashMap;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization-Key", auth_key);
                return params;
            }
        };
        Volley.newRequestQueue(this).add(req);
    }


    /**
     * Rebuilds the batch list for a course from the batch_json cached by loadCourseBatch.
     * onItemSelected calls it only for course ids other than "0", so the batch row is shown with
     * All ("0") first and then that course's batches.
     */
    void set_batch_spinner(String course_id){
        Log.e("called","calling........");
        try{
            batch_list.clear();
            batch_ids_list.clear();
            // Takes the course id from the course spinner's position again. For the call from
            // onItemSelected this equals course_id.
            String id = course_ids_list.get(course_spinner.getSelectedItemPosition());
            Log.e("data",id);
            if(!course_id.equals("0")) {
                batch_layout.setVisibility(View.VISIBLE);
                batch_list.add(getString(R.string.all));
                batch_ids_list.add("0");
                // Keeps a batch only if its "course_id" equals the chosen course. For course "7"
                // with batches whose course ids are "7" and "8", the result is ids ["0", the first
                // batch's id]. If batch_json was never loaded, the loop throws and the catch only
                // logs it.
                for (int j = 0; j < batch_json.length(); j++) {
                    if (id.equals(batch_json.getJSONObject(j).getString("course_id"))) {
                        batch_list.add(batch_json.getJSONObject(j).getString("name"));
                        batch_ids_list.add(batch_json.getJSONObject(j).getString("id"));
                    }
                }
            } else{
                // For course "0" the row is hidden and every batch is listed without an All entry.
                batch_layout.setVisibility(View.GONE);
                for (int j = 0; j < batch_json.length(); j++) {
                    batch_list.add(batch_json.getJSONObject(j).getString("name"));
                    batch_ids_list.add(batch_json.getJSONObject(j).getString("id"));
                }
            }
            // The batch spinner gets a new adapter each time, so it shows only the entries built
            // above.
            batch_adapter = new ArrayAdapter(this, R.layout.new_spinner_item, batch_list);
            batch_spinner.setAdapter(batch_adapter);
            batch_adapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("data_error",""+e);
        }
    }

    /**
     * Rebuilds the elective list for a group from the cached elective_json, matching each
     * elective's "refer_id" against the chosen group id. It puts All ("0") first when the group id
     * is not "0".
     */
    void set_elective_spinner(String elective_group_id){
        Log.e("called","calling........");
        try{
            elective_list.clear();
            elective_ids_list.clear();
            String id = elective_group_array_ids_list.get(elective_group_spinner.getSelectedItemPosition());
            Log.e("data",id);
            if(!elective_group_id.equals("0")) {
                elective_layout.setVisibility(View.VISIBLE);
                elective_list.add(getString(R.string.all));
                elective_ids_list.add("0");
                for (int j = 0; j < elective_json.length(); j++) {
                    if (id.equals(elective_json.getJSONObject(j).getString("refer_id"))) {
                        elective_list.add(elective_json.getJSONObject(j).getString("name"));
                        elective_ids_list.add(elective_json.getJSONObject(j).getString("id"));
                    }
                }
            } else{
                // For group "0" the elective row is hidden and every elective is listed without an
                // All entry.
                elective_layout.setVisibility(View.GONE);
                for (int j = 0; j < elective_json.length(); j++) {
                    elective_list.add(elective_json.getJSONObject(j).getString("name"));
                    elective_ids_list.add(elective_json.getJSONObject(j).getString("id"));
                }
            }
            elective_adapter = new ArrayAdapter(this, R.layout.new_spinner_item, elective_list);
            elective_spinner.setAdapter(elective_adapter);
            elective_adapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
            Log.e("data_error",""+e);
        }
    }

    /**
     * Asks for confirmation in a dialog that cannot be dismissed by back or outside taps. OK
     * starts the send; Cancel only makes sure the message box is visible and editable.
     */
    private void show_alert() {

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.confirmation))
                .setCancelable(false)
                .setMessage(getString(R.string.present_confirmation))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set right after the request is queued. Because the reply
                        // comes later, a second OK in between finds it true and does not queue
                        // another send.
                        if(clicked == false) {
                            sendToServer();
                            clicked = true;
                        }
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int whichButton) {
                        description_view.setVisibility(View.VISIBLE);
                        description_view.setEnabled(true);
                        description_view.setClickable(true);
                    }
                }).show();
    }


    /**
     * Level-4 send. It shows the progress dialog and posts every current selection plus the
     * message, then reacts to the reply's "status" or "error" field.
     */
    private void sendToServer() {

        Log.e("called","called");
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getString(R.string.loading));
        dialog.show();

        StringRequest Req = new StringRequest(Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String Response) {
                       // A "success" status shows a toast, opens NotifyListActivity and closes
                       // this screen. Any other status, an "error" key, or a parse failure sets
                       // clicked back to false so OK can send again. An object with neither key
                       // leaves clicked true.
                       try {
                            JSONObject jsonObject = new JSONObject(Response);
                            Log.e("notify_response",Response);

                            if (jsonObject.has("status")) {
                                if (jsonObject.getString("status").equals("success")) {
                                         Context context=getApplicationContext();
                                    Toast.makeText(context, getString(R.string.sent_successfully),Toast.LENGTH_SHORT).show();

                                    Intent intent = new Intent(NotifyScreen.this, NotifyListActivity.class);
                                    startActivity(intent);
                                    NotifyScreen.this.finish();
                                    overridePendingTransition(R.anim.in, R.anim.out);
                                } else {
                                    clicked = false;
                                    Toast.makeText(getApplicationContext(), getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
                                }
                            } else if (jsonObject.has("error")) {
                                clicked = false;
                                Context context=getApplicationContext();
                                Toast.makeText(context, getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            clicked = false;
                        }
                        // Runs after every path through the try block, including the exception
                        // path, so the dialog always closes once a reply is handled.
                        dialog.dismiss();
                        }
                }, new Response.ErrorListener() {
            // A network or timeout failure closes the dialog, allows a new send, and shows the
            // no-connection message.
            @Override
            public void onErrorResponse(VolleyError error) {
               dialog.dismiss();
               clicked = false;
               Toast.makeText(NotifyScreen.this, getString(R.string.no_network_connection),Toast.LENGTH_SHORT).show();
                Log.e("volly", "Registration Error: " + error.getMessage());
            }
        }) {
            // Adds a field for every id list that is not empty, using the matching spinner's
            // current position. Lists emptied by clearFilterLists are left out. For example,
            // course filter with a chosen course adds user_type, filter, course_id, batch_id,
            // type, message and is_mail.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("tag", "notify");
                params.put("uid", uid);
                params.put("level", "4");

               /*sending user_type*/
                if(!send_to_ids_list.isEmpty()){
                    // Checks for an empty list before indexing, since an empty spinner may report
                    // a position no list entry matches.
                    if(!(send_to_ids_list.get(send_to_spinner.getSelectedItemPosition())==null)){
                        params.put("user_type", send_to_ids_list.get(send_to_spinner.getSelectedItemPosition()));
                    }
                }
                /*sending filter*/
                if (!filter_ids_list.isEmpty()) {
                    if ((!(filter_ids_list.get(filter_spinner.getSelectedItemPosition()) == null))) {
                        params.put("filter", filter_ids_list.get(filter_spinner.getSelectedItemPosition()));
                    }
                }
                /*sending course ID*/
                if (!course_ids_list.isEmpty()) {
                    if ((!(course_ids_list.get(course_spinner.getSelectedItemPosition()) == null))) {
                        params.put("course_id", course_ids_list.get(course_spinner.getSelectedItemPosition()));
                    // batch_id is sent only when the chosen course id is not "0", because batches
                    // are only listed for a specific course.
                    if (!(course_ids_list.get(course_spinner.getSelectedItemPosition()).equals("0"))){
                       if(!batch_ids_list.isEmpty()){
                           if(!(batch_ids_list.get(batch_spinner.getSelectedItemPosition())==null)){
                               params.put("batch_id", batch_ids_list.get(batch_spinner.getSelectedItemPosition()));
                           }
                        }
                      }
                    }
                }

                /*sending subject ID*/
                if (!subject_ids_list1.isEmpty()) {
                    if ((!(subject_ids_list1.get(subject_spinner.getSelectedItemPosition()) == null))) {
                        params.put("subject_id", subject_ids_list1.get(subject_spinner.getSelectedItemPosition()));
                    }
                }
                /*sending elective_group ID*/
                if (!elective_group_array_ids_list.isEmpty()) {
                    if ((!(elective_group_array_ids_list.get(elective_group_spinner.getSelectedItemPosition()) == null))) {
                        params.put("elective_group_id", elective_group_array_ids_list.get(elective_group_spinner.getSelectedItemPosition()));
                        // elective_id is sent only when the chosen group id is not "0", matching
                        // when set_elective_spinner shows the elective row.
                        if (!(elective_group_array_ids_list.get(elective_group_spinner.getSelectedItemPosition()).equals("0"))){
                           if (!elective_ids_list.isEmpty()){
                               if(!(elective_ids_list.get(elective_spinner.getSelectedItemPosition())==null)){
                                   params.put("elective_id", elective_ids_list.get(elective_spinner.getSelectedItemPosition()));
                                }
                            }
                        }
                    }
                }

                /*sending category ID*/
                if (!category_ids_list.isEmpty()) {
                    if ((!(category_ids_list.get(category_spinner.getSelectedItemPosition()) == null))) {
                        params.put("category_id", category_ids_list.get(category_spinner.getSelectedItemPosition()));
                    }
                }
                /*sending department ID*/
                if (!department_ids_list.isEmpty()) {
                    if ((!(department_ids_list.get(department_spinner.getSelectedItemPosition()) == null))) {
                        params.put("department_id", department_ids_list.get(department_spinner.getSelectedItemPosition()));
                    }
                }
                /*sending position ID*/
                if (!position_ids_list.isEmpty()) {
                    if ((!(position_ids_list.get(position_spinner.getSelectedItemPosition()) == null))) {
                        params.put("position_id", position_ids_list.get(position_spinner.getSelectedItemPosition()));
                    }
                }
                /*sending grade ID*/
                if (!grade_ids_list.isEmpty()) {
                    if ((!(grade_ids_list.get(grade_spinner.getSelectedItemPosition()) == null))) {
                        params.put("grade_id", grade_ids_list.get(grade_spinner.getSelectedItemPosition()));
                    }
                }
                /*sending staff_type ID*/
                if (!staff_type_ids_list.isEmpty()) {
                    if ((!(staff_type_ids_list.get(staff_type_spinner.getSelectedItemPosition()) == null))) {
                        params.put("staff_type", staff_type_ids_list.get(staff_type_spinner.getSelectedItemPosition()));
                    }
                }

                /*sending type ID*/
                if (!type_ids_list.isEmpty()) {
                    if ((!(type_ids_list.get(type_spinner.getSelectedItemPosition()) == null))) {
                        params.put("type", type_ids_list.get(type_spinner.getSelectedItemPosition()));
                    }
                }

                /*sending message*/
                if(!(message_text==null)){
                    // Puts the type prefix, a space, and the message together. With prefix "Notice
                    // :" and text "hi" the field is "Notice : hi"; with None the prefix is empty,
                    // so it becomes " hi".
                    if(!(type_text_view.getText()==null)){
                        params.put("message", type_text_view.getText()+" "+message_text);
                    } else {
                        params.put("message", message_text);
                    }
                }

                /*sending checkbox value*/
                if (email_check_box.isChecked()){
                    params.put("is_mail", "1");
                } else {
                    params.put("is_mail", "0");
                }

                // Logs every form field and value just before the body is encoded.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    Log.e("inputs ", " key = "+key+" ,value = "+value);
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization-Key", auth_key);
                return params;
            }
        };
        // Uses AppConstants.NOTIFY_RETRY_TIME as the timeout with zero retries. Volley therefore
        // does not repost the message after a timeout, and a timeout goes straight to the error
        // listener.
        Req.setRetryPolicy(new DefaultRetryPolicy (AppConstants.NOTIFY_RETRY_TIME, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Uses the app-wide queue from appcontroller rather than a new queue, unlike the loading
        // requests.
        appcontroller.getInstance().addToRequestQueue(Req);
    }

    /**
     * Empties the option lists that filters fill, so sendToServer's non-empty checks pick up only
     * the current filter's choice. The send-to, type, filter and batch lists are left as they are.
     */
    private void clearFilterLists() {
        course_list.clear();
        course_ids_list.clear();
        subject_list1.clear();
        subject_ids_list1.clear();
        elective_list.clear();
        elective_ids_list.clear();
        elective_group_array_ids_list.clear();
        elective_group_array_list.clear();
        category_ids_list.clear();
        category_list.clear();
        department_ids_list.clear();
        department_list.clear();
        position_list.clear();
        position_ids_list.clear();
        grade_ids_list.clear();
        grade_list.clear();
        staff_type_list.clear();
        staff_type_ids_list.clear();
    }
}
