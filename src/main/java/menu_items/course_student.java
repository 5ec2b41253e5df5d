/*
 * Shows a student's course list. Startup builds a context in the session's language, reads the
 * stored auth key and the local SQLite user record, then takes uid, id and navigation flags from
 * the intent extras. It then posts a "courses" request through the shared Volley queue. parse_data
 * fills the header views from the reply's "header" object and turns each "data" entry into a
 * courses_student_model appended to the list the adapter shows. Network errors and an empty list
 * are reported through Warning, whose retry callback repeats the request. The up and back buttons
 * close the screen or return home, depending on which extra launched it.
 */
package menu_items;

import Database.SQLiteHandler;
import Database.SessionManager;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.UserHomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import support.FontTypeface;
import support.Warning;

/**
 * Passed to Warning in onCreate as its callback; retry() at the end is the method this interface
 * requires here.
 */
public class course_student extends AppCompatActivity implements Warning.callback {
    ListView listView;
    adapter_courses_student adapter;
    String uid, module;
    TextView name, course_batch, admission_no, empty;
    CircularImageView profile_pic;
    private String user_type;
    ProgressBar progressBar;
    private LinearLayout root;
    private FontTypeface typefaces;
    private Typeface headerTypeface, subheaderTypeface, descriptionTypeface, tagTypeface;
    private String auth_key, id;
    /**
     * The same list instance is handed to the adapter, so parse_data adds rows in place and then
     * notifies. Nothing here clears it, so each successful response appends to what is already
     * listed.
     */
    ArrayList<courses_student_model> models = new ArrayList<>();
    private Warning warning;
    /**
     * Only its null-ness is read, to choose where up and back navigation lead.
     */
    private String INTENT_STUDENT_MODULE;
    /**
     * Reused for every parsed entry and reset to "" when an entry has no "semester" key, so a
     * value never carries over to the next row.
     */
    private String semester = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the context here, before resources are first used, makes getString calls in
        // this activity resolve in the session language.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Builds a Locale from SessionManager's language code and makes it the JVM default, so it
     * affects formatting process-wide. On API 24+ it returns a new configuration context; older
     * versions mutate the existing Resources in place and return the same context.
     */
    private Context updateBaseContextLocale(Context context) {
        String language = new SessionManager(context).get_language();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= 24) {
            return updateResourcesLocale(context, locale);
        }
        return updateResourcesLocaleLegacy(context, locale);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        // The direct locale field is the pre-API-24 way to set a configuration locale; setLocale
        // is used on the newer path.
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
    /**
     * NewApi is suppressed because setStatusBarColor is API 21+, and the version check just below
     * guards it.
     */
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.dashboard_blue));
        }
        setContentView(R.layout.course_student);

        // root must exist before Warning is built, since Warning receives it as the container for
        // its messages.
        root = findViewById(R.id.root);
        warning = new Warning(this, root,this);
        typefaces = new FontTypeface(this);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();
        SharedPreferences sharedPref = getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        // Falls back to "" when no key is stored, and that value is still sent as the
        // Authorization-Key header.
        auth_key = sharedPref.getString("AUTH_KEY", "");
        // SqLite database handler
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        // user_type is read but unused in this class. uid from the database is replaced a few
        // lines down by the intent extra.
        HashMap<String, String> user = db.getUserDetails();
        this.uid = user.get("uid");
        this.user_type = user.get("user_type");
        db.close();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.courses));

        progressBar = findViewById(R.id.progressBar);
        empty = findViewById(R.id.empty);
        profile_pic = findViewById(R.id.profile);
        // Requires the launching intent to carry extras: getExtras() returns null otherwise, and
        // the next line would throw.
        Bundle bundle = getIntent().getExtras();
        // This overrides the database uid, even with null when the "uid" extra is absent.
        uid = bundle.getString("uid");
        id = bundle.getString("id");
        // module and INTENT_STUDENT_MODULE are only tested for null later; if both are null, up
        // and back do nothing beyond the default behaviour.
        module = bundle.getString("module");
        INTENT_STUDENT_MODULE = bundle.getString("INTENT_STUDENT_MODULE");
        name = findViewById(R.id.name);
        course_batch = findViewById(R.id.course_batch);
        admission_no = findViewById(R.id.admissionno);
        name.setTypeface(headerTypeface);
        course_batch.setTypeface(subheaderTypeface);
        admission_no.setTypeface(subheaderTypeface);
        // The adapter is bound to models before the request fires, so the later
        // notifyDataSetChanged redraws the parsed rows.
        adapter = new adapter_courses_student(course_student.this, models);
        listView = findViewById(R.id.listview);
        listView.setScrollContainer(false);
        listView.setAdapter(adapter);
        // Fired last because parse_data writes into name, course_batch, admission_no and
        // profile_pic, which must already be looked up.
        connetserver();
    }

    /**
     * If module is set, the activity just finishes. Otherwise, if INTENT_STUDENT_MODULE is set, it
     * reopens UserHomeActivity with CLEAR_TOP, so that activity is brought forward rather than
     * stacked, and asks for the modules tab. The superclass result is always returned.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (module != null) {
            this.finish();
        } else if (INTENT_STUDENT_MODULE != null) {
            Intent intent = new Intent(course_student.this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help", "help");
            // The tab's resource id is passed as a decimal string, not as an int extra.
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * POSTs to appconfig.api_url. Volley delivers both callbacks on the main thread, so touching
     * views in them is allowed, and both hide the progress bar first.
     */
    private void connetserver() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressBar.setVisibility(View.GONE);
                        // Logs the entire raw response at error level under the tag "data".
                        Log.e("data", response);
                        parse_data(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // Passes code 2 to Warning, while the empty-list case in parse_data passes 1.
                warning.show(getString(R.string.no_network_connection),getString(R.string.no_network_description),2);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Both branches send uid and tag=courses; id is added only when the extra was
                // present. For example, id null gives {uid, tag}, and id "7" gives {uid, id: "7",
                // tag}.
                Map<String, String> params = new HashMap<String, String>();
                if (course_student.this.id == null) {
                    params.put("uid", course_student.this.uid);
                    params.put("tag", "courses");
                } else {
                    params.put("uid", course_student.this.uid);
                    params.put("id", course_student.this.id);
                    params.put("tag", "courses");
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Auth key read in onCreate; it is "" when none was stored.
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        appcontroller.getInstance().

                addToRequestQueue(stringRequest);
    }

    /**
     * Expects an object holding a "header" object and a "data" array. A missing required key
     * throws JSONException, which the catch only prints. Parsing stops at that point: views set so
     * far keep their text, and no warning is shown.
     */
    void parse_data(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject jsonObject_header = jsonObject.getJSONObject("header");
            name.setText(jsonObject_header.getString("name"));
            // The image is optional. Glide shows the profile_head placeholder while loading, and
            // dontAnimate skips the crossfade.
            if(jsonObject_header.has("image")){
                Glide.with(this)
                        .load(jsonObject_header.getString("image"))
                        .placeholder(R.drawable.profile_head)
                        .dontAnimate()
                        .into(profile_pic);
            }
            // Joins two header keys, e.g. course_student "Science" and batch_student "B1" give
            // "Science | B1".
            course_batch.setText(jsonObject_header.getString("course_student") + " | " + jsonObject_header.getString("batch_student"));
            admission_no.setText(getString(R.string.admission_no) + " : " + jsonObject_header.getString("admission_no"));
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // An empty array only triggers the warning. The loop then runs zero times and the
            // adapter is notified of an unchanged list.
            if (jsonArray.length() == 0) {
                //create the error message
                warning.show(getResources().getString(R.string.no_courses),getString(R.string.no_data_description),1);
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                courses_student_model model = new courses_student_model();
                if(object.has("semester")){
                    semester = object.getString("semester");
                }else {
                    semester = "";
                }
                // year, courses, batch and status_id are required and throw if absent. status_id
                // is stored in the model's status field.
                model.set_values(object.getString("year"), object.getString("courses"), object.getString("batch"), object.getString("status_id"),semester);
                models.add(model);
            }
            // Called once after the loop, so the list redraws a single time per response.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onBackPressed() {
        // The default super call already finishes the activity; the branches below still run
        // afterwards, and the home intent is started as this screen closes.
        super.onBackPressed();
        if (module != null) {
            this.finish();
        } else if (INTENT_STUDENT_MODULE != null) {
            Intent intent = new Intent(course_student.this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help", "help");
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
        }
    }

    @Override
    public void retry() {
        warning.remove();
        connetserver();
    }
}
