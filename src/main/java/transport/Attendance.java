/*
 * Loads the students for one bus route stop from the server, shows them in a searchable list, and
 * posts the students marked present back to the server. attachBaseContext applies the saved
 * language before anything else runs. onCreate then reads the intent extras and the auth key,
 * builds the views in intili and fetches the list in connect_to_server, whose response parsejson
 * adds to feedItemInboxes. The submit menu item resets the search filter, turns the present
 * students into JSON in create_json and posts them. On success, back or home, the activity moves
 * to either the dashboard or the station selection screen, chosen by the mode and section test
 * also used in the request parameters.
 */
package transport;

import Database.SessionManager;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jaltetor.iqss.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import mailbox.customLinear_layout;

import support.Warning;
import support.AppConstants;

/**
 * Acts as the search box listener and as the Warning callback, so a retry from the warning view
 * fetches the list again.
 */
public class Attendance extends AppCompatActivity implements SearchView.OnQueryTextListener,Warning.callback {
    private RecyclerView listView;
    private ImageView empty;
    private TextView txt_empty;
    /**
     * Created when the activity is constructed, then used as the RecyclerView layout manager;
     * scrolling is turned on again at the end of parsejson.
     */
    customLinear_layout layout=new customLinear_layout(this);
    private bus_student_list_adapter listAdapter;
    /**
     * Rows from the server in response order; given to the adapter, cleared before each fetch and
     * read by create_json on submit.
     */
    private List<bus_attendance_model> feedItemInboxes;
    private List<bus_attendance_model> temp;

    private ProgressBar progressBar;
    private TextView no_resultTextView;
    ProgressDialog pDialog;
    /**
     * Filled from intent extras in onCreate; session_id holds the "section_id" extra and is
     * compared to "1" and "2" in every branch below.
     */
    String device_id,session_id,mode,uid,station_id="";
    private String auth_key;
    private HashMap<String, String> user;
    private LinearLayout root;
    private Warning warning;
    @Override
    protected void attachBaseContext(Context newBase)
    {
        // attachBaseContext runs before onCreate, so every resource loaded afterwards comes from
        // the wrapped context in the saved language.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }
    /**
     * Reads the language code from SessionManager and makes it the JVM default locale, then
     * applies it to the resources by whichever path the device API level supports.
     */
    private Context updateBaseContextLocale(Context context) {
        SessionManager session=new SessionManager(context);
        String language =session.get_language();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }
        return updateResourcesLocaleLegacy(context, locale);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        // On API 24 and up, a new context built from the changed configuration is returned rather
        // than the one passed in.
        return context.createConfigurationContext(configuration);
    }

    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // Older APIs set the deprecated locale field and update the existing Resources in place,
        // so the same context is returned.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transport);
        // The stored key goes into the Authorization-Key header of both requests; if none was
        // saved, an empty string is sent.
        SharedPreferences prefs = getSharedPreferences("SHARE_KEY", MODE_PRIVATE);
        auth_key = prefs.getString("AUTH_KEY", "");
        // The extras must be present; uid, mode, section_id and device_id are used unchecked in
        // string comparisons and request parameters.
        uid=getIntent().getExtras().getString("uid");
        mode=getIntent().getExtras().getString("mode");
        station_id=getIntent().getExtras().getString("station_id");
        // a missing station id falls back to an empty one
        try {
            // When the extra is absent, isEmpty throws on null, and the catch then sets station_id
            // to an empty string.
            if(station_id.isEmpty()){}}
        catch (Exception e){ station_id="";}
        session_id=getIntent().getExtras().getString("section_id");
        device_id=getIntent().getExtras().getString("device_id");
        // intili must run first, because connect_to_server uses the progress bar, the list view
        // and feedItemInboxes that it creates.
        intili();
        connect_to_server();
    }

    /**
     * Expects {"students":[{"id","name","uid","image"?,"isPresent"}]} and appends one model per
     * entry; the id arrives as a string and is turned into an int.
     */
    void parsejson(String response){
         Log.d("students",response);
        try {
            JSONObject json=new JSONObject(response);
            JSONArray jj=json.getJSONArray("students");
            // An empty array shows warning type 1 but still falls through to set_items, so the
            // list stays empty.
            if (jj.length()==0){warning.show(getResources().getString(R.string.no_students),getString(R.string.no_data_description),1);}
            for (int i=0;i<jj.length();i++){
                JSONObject event = (JSONObject) jj.get(i);
                bus_attendance_model mm=new bus_attendance_model();
                mm.setId(Integer.valueOf(event.getString("id")));
                mm.setName(event.getString("name"));
                mm.uid=event.getString("uid");
                if(event.has("image")) {
                    mm.image=event.getString("image");}
                // The boolean becomes status "1" or "0", the value create_json later checks to
                // decide who is sent as present.
                if(event.getBoolean("isPresent"))
                    mm.setStatus("1");
                else mm.setStatus("0");
                feedItemInboxes.add(mm);
            }
            listAdapter.notifyDataSetChanged();}
        catch (JSONException e) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(),getResources().getString(R.string.unable_fetch_data),Toast.LENGTH_SHORT).show();}
        listAdapter.set_items(feedItemInboxes);
        layout.setScrollEnabled(true);}
    /**
     * Shows the progress bar, disables and clears any earlier rows, then posts a request whose tag
     * and parameters depend on mode and section.
     */
    void connect_to_server(){
        progressBar.setVisibility(View.VISIBLE);
        try {
            if(!feedItemInboxes.isEmpty()){
                listView.setEnabled(false);
                feedItemInboxes.clear();
            }}
        catch (Exception e){}
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The list was disabled while reloading; both callbacks enable it again.
                listView.setEnabled(true);
                listView.setClickable(true);
                progressBar.setVisibility(View.GONE);

                if (response != null) {
                    parsejson(response);}
                Log.d("volly", "Register Response: " + response.toString());}}, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                listView.setEnabled(true);
                // Warning type 2 offers a retry, which comes back through retry() below.
                warning.show(getString(R.string.no_network_connection),getString(R.string.no_network_description),2);
                // Log errors here
                Log.d("volly", "Registration Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> data = new HashMap<String, String>();
                // && binds tighter than ||, so only exit with section "1" or entry with section
                // "2" asks for station_list without a station id. Every other pair, such as entry
                // with section "1", asks for station_students_list for station_id.
                if (mode.equals("exit") && session_id.equals("1") || mode.equals("entry") && session_id.equals("2")) {
                    data.put("tag", "station_list");
                    data.put("device_id", device_id);
                    data.put("section_id", session_id);
                    data.put("mode", mode);
                    data.put("uid", uid);
                } else {
                    data.put("section_id", session_id);
                    data.put("mode", mode);
                    data.put("device_id", device_id);
                    data.put("station_id", station_id);
                    data.put("uid", uid);
                    data.put("tag", "station_students_list");
                }
                Log.e("datas", data.toString());
                return data;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;}};
        appcontroller.getInstance().addToRequestQueue(strReq, "req_students");}
/**
 * Looks up the views, creates the Warning on the root layout with this activity as its callback,
 * and attaches a new empty list to the adapter.
 */
void intili(){
    root= (LinearLayout) findViewById(R.id.root);
    warning=new Warning(Attendance.this,root,this);
    listView= (RecyclerView) findViewById(R.id.inboxlist);
    empty= (ImageView) findViewById(R.id.nomessage);
    txt_empty= (TextView) findViewById(R.id.txtnomessage);
    progressBar= (ProgressBar) findViewById(R.id.progressBar);
    no_resultTextView= (TextView) findViewById(R.id.no_resultTextView);
    pDialog = new ProgressDialog(this);
    // The dialog is only built here; showDialog and hideDialog display it around the submit
    // request.
    pDialog.setMessage(getResources().getString(R.string.submitting_attendance));
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setTitle(getResources().getString(R.string.attendance));
    feedItemInboxes=new ArrayList<>();
    listAdapter=new bus_student_list_adapter(Attendance.this,feedItemInboxes);
    listView.setLayoutManager(layout);
    listView.setAdapter(listAdapter);
   listView.setAdapter(listAdapter);

}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id=item.getItemId();
        // Submit sends attendance; home asks for confirmation before leaving, using the same mode
        // and section test as the fetch.
        if(id==R.id.submit){
            sent_students_attendance();
        }
        else if(id==android.R.id.home){
            if (mode.equals("exit") && session_id.equals("1") || mode.equals("entry") && session_id.equals("2")){
                show_alert1();
            }
            else {
                show_alert2();}}
        return super.onOptionsItemSelected(item);}

    @Override
    public void onBackPressed() {
        // Back never calls super, so leaving always goes through a confirmation dialog: exit with
        // section "1" or entry with section "2" goes to the dashboard, and any other pair to
        // station selection.
        if (mode.equals("exit") && session_id.equals("1") || mode.equals("entry") && session_id.equals("2")){
            show_alert1();
        }
        else {
            show_alert2();}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater=getMenuInflater();
        inflater.inflate(R.menu.menu_transport, menu);
        // The search action view forwards each query to this activity's two listener methods.
        SearchView searchView=(SearchView)MenuItemCompat.getActionView(menu.findItem(R.id.search));
        searchView.setOnQueryTextListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // When filiter returns true, the list is hidden and the no-result text is shown. An empty
        // query always hides that text afterwards.
        if(listAdapter.filiter(s)){
            no_resultTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        else {
            no_resultTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        if(s.length()==0){
            no_resultTextView.setVisibility(View.GONE);
        }
        // Returning false leaves the SearchView to its default handling of the submit.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Same as onQueryTextSubmit, but runs on each keystroke, so the list follows the text as
        // it is typed.
        if(listAdapter.filiter(s)){
            no_resultTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
        else {
            no_resultTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        if(s.length()==0){
            no_resultTextView.setVisibility(View.GONE);
        }

        return false;
    }
/**
 * Builds {"students":[{"student_id":id},...]} from rows with status "1" only; for ids 4, 5 and 6
 * with statuses 1, 0 and 1 the array holds 4 and 6. If an exception occurs, whatever was built so
 * far is returned.
 */
public  String create_json(){
    JSONObject json=new JSONObject();
    try {
    JSONArray students=new JSONArray();
    for (int i=0;i<feedItemInboxes.size();i++){
       bus_attendance_model item=feedItemInboxes.get(i);
        if(item.status.equals("1")) {
            JSONObject entry = new JSONObject();
            entry.put("student_id", item.id);
            students.put(entry);
        }}
    json.put("students",students);
        Log.e("result",json.toString());}
    catch (Exception e){}
            return json.toString();
}

    private void sent_students_attendance(){
        listAdapter.filiter(""); // all students, not only those a search shows
        // With no rows loaded, a not-submitted toast is shown and no request is made; a list with
        // rows but nobody present still posts an empty array.
        if(feedItemInboxes.size()!=0) {
            // The JSON is built once, before the request, and captured as final for getParams.
            final String students_list = create_json();
            showDialog();
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    appconfig.api_url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.e("login", " Response: " + response.toString());
                    hideDialog();
                    try {
                        JSONObject json = new JSONObject(response);
                        // optBoolean gives false when "error" is missing, so such a reply counts
                        // as success; when it is true, the server's message is shown and the
                        // activity stays.
                        if (json.optBoolean("error")) {
                            Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_LONG).show();
                            return;
                        }
                    } catch (JSONException e) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.unable_fetch_data), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.attendance_submit_success), Toast.LENGTH_SHORT).show();
                    // After success, the same mode and section test as the fetch picks the next
                    // screen; station selection receives the extras it needs to list stations
                    // again.
                    if (mode.equals("exit") && session_id.equals("1") || mode.equals("entry") && session_id.equals("2")) {
                        Intent dash = new Intent(getApplicationContext(), dashboard.class);
                        dash.putExtra("uid", uid);
                        startActivity(dash);
                    } else {
                        Intent dash = new Intent(getApplicationContext(), stations_select.class);
                        dash.putExtra("device_id", device_id);
                        dash.putExtra("section_id", session_id);
                        dash.putExtra("mode", mode);
                        dash.putExtra("uid", uid);
                        startActivity(dash);
                    }

                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("", "Login Error: " + error.getMessage());
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_network_connection), Toast.LENGTH_LONG).show();
                    hideDialog();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("tag", "add_route_attendance");
                    params.put("device_id", device_id);
                    params.put("section_id", session_id);
                    params.put("mode", mode);
                    params.put("uid", uid);
                    params.put("station_id", station_id);
                    params.put("student_ids", students_list);
                    Log.e("students", params.toString());
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization-Key", auth_key);
                    return headers;
                }

            };
            // Volley resends the POST on each retry, so allowing none keeps a slow submission from
            // being recorded twice.
            int socketTimeout = AppConstants.RETRY_TIME;// long timeout, no retries
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            strReq.setRetryPolicy(policy);
            // Adding request to request queue
            appcontroller.getInstance().addToRequestQueue(strReq, "req_login");
        }
        else {
       Toast.makeText(getApplicationContext(),getResources().getString(R.string.attenadance_submit_not_success),Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The checks let showDialog and hideDialog run more than once without showing or dismissing
     * the dialog twice.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Used for exit with section "1" or entry with section "2": confirming finishes this screen
     * and opens the dashboard with only the uid; cancel only closes the dialog.
     */
    public void show_alert1(){
        new AlertDialog.Builder(Attendance.this)
                .setTitle(getResources().getString(R.string.confirmation))
                .setMessage(getResources().getString(R.string.do_you_want_cancel))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        Intent dash= new Intent(getApplicationContext(),dashboard.class);
                        dash.putExtra("uid",uid);
                        startActivity(dash);}})
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }}).show();}


    /**
     * Used for every other mode and section pair: confirming finishes this screen and returns to
     * station selection with device, section, mode and uid extras.
     */
    public void show_alert2(){
        new AlertDialog.Builder(Attendance.this)
                .setTitle(getResources().getString(R.string.confirmation))
                .setMessage(getResources().getString(R.string.do_you_want_cancel))
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        Intent dash= new Intent(getApplicationContext(),stations_select.class);
                        dash.putExtra("device_id",device_id);
                        dash.putExtra("section_id",session_id);
                        dash.putExtra("mode",mode);
                        dash.putExtra("uid",uid);
                        startActivity(dash);}})
                .setIcon(R.drawable.alert_exclamation_mark)
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }}).show();
    }

    @Override
    public void retry() {
        warning.remove();
        connect_to_server();
    }
}
