/*
 * Shows a list of downloads fetched from the server, with floating buttons that lead to upload
 * screens. attachBaseContext first wraps the context in the language stored in the session.
 * onCreate reads the local user record, the auth key and the intent extras, binds the views, and
 * attaches an adapter to the shared feedItems list. Each onStart wires the buttons and posts a
 * request whose reply parsejson turns into FeedItems in that list. Errors show a Warning whose
 * retry() re-requests. Back and up navigation pick a destination by which intent extra was set.
 */
package fragments;

import Database.SQLiteHandler;
import Database.SessionManager;

import adapter.FeedItem;
import adapter.downloads_adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.jaltetor.iqss.ManageUploadActivity;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.UserHomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.FontTypeface;
import support.Warning;

import upload_documents.FileUploadActivity;

public class downloads extends AppCompatActivity implements Warning.callback {
    View rootView;

    /**
     * Backing list shared with listAdapter, so rows added here appear after notifyDataSetChanged
     * without building a new adapter.
     */
    private List<FeedItem> feedItems;
    private LinearLayout root;
    private Warning warning;
    private ListView listView;
    private downloads_adapter listAdapter;
    private ImageView empty;
    private TextView txt_empty;
    private  SQLiteHandler db;
    /**
     * The last three are intent extras that stay null when absent, and null is what navigation
     * reads as "not set".
     */
    private String auth_key,student_id,user_type,INTENT_STUDENT_MODULE,DOWNLOAD_INTENT,MANAGE_UPLOAD;
    private Typeface headerTypeface, subheaderTypeface;
    private FontTypeface typefaces;
    private ProgressBar progressBar;
    private FloatingActionButton fab_upload, fab_manage_upload;
    private FloatingActionMenu floatingActionMenu;
    /**
     * Menus collected here are revealed one after another by listenser.
     */
    private List<FloatingActionMenu> menus = new ArrayList<>();
    private Handler mUiHandler = new Handler();
    String module, uid;

    @Override
    protected void attachBaseContext(Context newBase) {

        // The locale is applied before super, so every resource this activity loads uses the saved
        // language.
        super.attachBaseContext(updateBaseContextLocale(newBase));
    }

    /**
     * Builds a Locale from the stored language code, for example "fr" gives Locale("fr"), sets it
     * as the JVM default, then updates resources by API level.
     */
    private Context updateBaseContextLocale(Context context)  {
        SessionManager sessionManager = new SessionManager(context);
        String language = sessionManager.get_language();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        // From API 24 a new configured context is returned; older devices have the shared
        // Resources changed in place and get the same context back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }

        return updateResourcesLocaleLegacy(context, locale);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale)    {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale)    {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }




    /**
     * Order matters: the layout must be set before findViewById, typefaces loaded before intilise
     * applies headerTypeface, and configure run after intilise because it needs listView.
     */
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloads);


        //db
        SQLiteHandler handler = new SQLiteHandler(getApplicationContext());
        // uid and user_type come from the local user record; user_type later controls menu
        // visibility and the request parameters.
        HashMap<String, String> use = handler.getUserDetails();
        uid = use.get("uid");
        Log.d("uid",uid);
        user_type = use.get("user_type");

        // This handler is only for reading the user; configure keeps a separate SQLiteHandler in
        // db.
        handler.close();

        root = (LinearLayout) findViewById(R.id.root);
        warning = new Warning(this,root,this);
        //Fonts
        typefaces = new FontTypeface(this);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();

        //auth-key
        SharedPreferences sharedPreferences = getSharedPreferences("SHARE_KEY",MODE_PRIVATE);
        // Falls back to an empty string when no key is stored; the value is sent as a request
        // header.
        auth_key = sharedPreferences.getString("AUTH_KEY","");

        //initilise
        intilise();

        //configure
        configure();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            student_id = bundle.getString("uid");

            INTENT_STUDENT_MODULE = bundle.getString("INTENT_STUDENT_MODULE");
            DOWNLOAD_INTENT = bundle.getString("DOWNLOAD_INTENT");
            MANAGE_UPLOAD = bundle.getString("MANAGE_UPLOAD");
            module = bundle.getString("module");

        }
    }

    @Override
    protected void onStart() {
        // Runs each time the activity becomes visible, so the list is reloaded from the server on
        // every return.
        super.onStart();

        listenser();
        connect_server();

    }

    void listenser(){

        // User types "1" and "2" get no upload menu; any other type keeps it.
        if (user_type.equals("1") || user_type.equals("2"))
            floatingActionMenu.setVisibility(View.GONE);

        fab_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), FileUploadActivity.class);
                intent.putExtra("FILE_UPLOAD","FILE_UPLOAD");
                startActivity(intent);
                // Finishing removes this screen from the back stack once the upload screen opens.
                finish();

            }
        });

        fab_manage_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ManageUploadActivity.class);
                intent.putExtra("MANAGE_UPLOAD", "MANAGE_UPLOAD");
                startActivity(intent);
                finish();

            }
        });

        // The button is hidden without animation, then shown animated after a delay: 400 ms for
        // the first menu, 550 ms for a second, and so on in 150 ms steps.
        floatingActionMenu.hideMenuButton(false);
        floatingActionMenu.setClosedOnTouchOutside(true);
        menus.add(floatingActionMenu);
        int delay = 400;
        for (final FloatingActionMenu menu : menus) {
            mUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    menu.showMenuButton(true);
                }
            }, delay);
            delay += 150;
        }

    }


    /**
     * Expects an object with a "downloads" array. title, created_at and created_by are required; a
     * missing one throws JSONException and stops the loop, keeping items already added.
     * description is optional and a null url becomes null.
     */
    void parsejson(String response){
        Log.d("news",response);

        try {

            JSONObject jsonresponse = new JSONObject(response);
            JSONArray jsonArray = jsonresponse.getJSONArray("downloads");
            // For an empty array the list is hidden and a type 1 warning shown; the loop below
            // then does nothing.
            if (jsonArray.length() == 0) {
                listView.setVisibility(View.GONE);
                warning.show(getResources().getString(R.string.no_downloads),getString(R.string.no_data_description), 1);
            }
            else
                listView.setVisibility(View.VISIBLE);

            for (int j = 0; j < jsonArray.length(); j++) {

                JSONObject jsonObject = (JSONObject) jsonArray.get(j);
                FeedItem item = new FeedItem();
                item.setName(jsonObject.getString("title"));
                item.setTimeStamp(jsonObject.getString("created_at"));
                item.setCreatedBy(jsonObject.getString("created_by"));
                if (jsonObject.has("description"))
                    item.setDescription(jsonObject.getString("description"));
                Log.e("date",jsonObject.getString("created_at"));
                String image = jsonObject.isNull("url") ? null : jsonObject
                        .getString("url");
                item.setUrl(image);


                // Adding every single obj to an ArrayList
                feedItems.add(item);
            }
            // as Adapter notifyDataSetChanged will need a Main UI thread we call it here
            listAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            // On a parse failure only the progress bar is hidden; the list keeps whatever
            // visibility it had.
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }

    }

    /**
     * Shows progress, drops old rows and sends the POST; results arrive in the listeners below.
     */
    void connect_server(){

        progressBar.setVisibility(View.VISIBLE);

        try{

            if (!feedItems.isEmpty())
            {
                // The list is disabled while it is emptied so stale rows cannot be tapped during
                // the reload; the response handlers enable it again.
                listView.setEnabled(false);
                feedItems.clear();
            }

        }catch(Exception ignored){}


        // Volley delivers both listeners on the main thread, which is why they can touch views
        // directly.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                listView.setEnabled(true);
                // Made visible before parsing; parsejson hides it again if the array is empty.
                listView.setVisibility(View.VISIBLE);

                if (response != null) {
                    parsejson(response);

                }
                Log.d("volly", "Register Response: " + response.toString());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                listView.setEnabled(true);
                // On any network error the list is hidden and a type 2 warning shown, whose retry
                // button leads to retry().
                listView.setVisibility(View.GONE);

                warning.show(getString(R.string.no_network_connection),getString(R.string.no_network_description), 2);

                Log.d("volly", "Registration Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params to the api url
                Map<String, String> params = new HashMap<String, String>();
                // Type "1" also sends id, the student uid from the extras, for example uid, id and
                // tag; every other type sends only uid and tag.
                if (user_type.equals("1")) {
                    params.put("uid", uid);
                    params.put("id",student_id);
                    params.put("tag", "downloads");
                }
                else {
                    params.put("uid", uid);
                    params.put("tag", "downloads");
                }


                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers = new HashMap<>();
                // The stored auth key travels in this header on every attempt.
                headers.put("Authorization-Key",auth_key);
                return headers;
            }
        };
        // 5000 ms timeout per attempt, with Volley's default retry count and backoff multiplier.
        strReq.setRetryPolicy(new DefaultRetryPolicy(5000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        appcontroller.getInstance().addToRequestQueue(strReq);

    }

    /**
     * Looks up the views; the toolbar is installed as the action bar before getSupportActionBar is
     * called so that call has a bar to return.
     */
    void intilise(){
        listView = (ListView) findViewById(R.id.downloadslist);
        empty = (ImageView) findViewById(R.id.nomessage);
        txt_empty = (TextView) findViewById(R.id.txtnomessage);
        txt_empty.setTypeface(headerTypeface);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.downloads));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        floatingActionMenu = (FloatingActionMenu) findViewById(R.id.floatingActionMenu);
        fab_upload = (FloatingActionButton) findViewById(R.id.fab_upload);
        fab_manage_upload = (FloatingActionButton) findViewById(R.id.fab_manage_upload);

    }

    /**
     * The adapter is given user_type and the same feedItems instance that parsejson fills.
     */
    void configure(){
        db = new SQLiteHandler(this);
        feedItems = new ArrayList<FeedItem>();
        listAdapter = new downloads_adapter(this,feedItems,user_type);
        listView.setAdapter(listAdapter);
    }

    /**
     * Up navigation checks the extras in a fixed order: DOWNLOAD_INTENT just closes,
     * INTENT_STUDENT_MODULE and the default open the modules tab of the home screen, MANAGE_UPLOAD
     * reopens that screen.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        if (DOWNLOAD_INTENT != null)
            finish();
        else if (INTENT_STUDENT_MODULE != null) {
            Intent intent = new Intent(this, UserHomeActivity.class);
            // CLEAR_TOP returns to an existing home instance and clears screens above it; FRAGMENT
            // passes the modules tab id as a string.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help", "help");
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);

        } else if (MANAGE_UPLOAD != null) {
            startActivity(new Intent(getApplicationContext(), ManageUploadActivity.class));
            finish();
        } else {

            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help", "help");
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);

        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        if (DOWNLOAD_INTENT != null)
            finish();
        else if (INTENT_STUDENT_MODULE != null) {
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help", "help");
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);

        } else if (MANAGE_UPLOAD != null) {
            startActivity(new Intent(getApplicationContext(), ManageUploadActivity.class));
            finish();
        } else {

            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("help", "help");
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);

        }

        super.onBackPressed();
    }

    @Override
    public void retry() {
        warning.remove();
        connect_server();
    }
}
