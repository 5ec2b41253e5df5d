/*
 * Shows the user's inbox messages in a pull-to-refresh list, using the interface language saved in
 * preferences. attachBaseContext swaps in a locale-adjusted context before onCreate. onCreate then
 * finds the views (intilise), creates the shared feedItems list, adapter and click handlers
 * (configure), and requests the data (connect_server). Every fetch, including one from onRefresh,
 * first clears feedItems. parsejson then appends one FeedItem per message and notifies the
 * adapter. Tapping a row copies the text shown in that row's views into an intent for the
 * message-detail screen.
 */
package fragments;

import Database.SQLiteHandler;
import Database.SessionManager;

import adapter.FeedItem;
import adapter.inbox_adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.clans.fab.FloatingActionButton;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.compose;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utilites.inbox_intent;

public class inbox extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener
{
    View rootView;
    private ListView listView;
    private inbox_adapter listAdapter;
    private List<FeedItem> feedItems;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionButton compose;
    private ProgressBar progressBar;
    private ImageView empty;
    private TextView txt_empty;
    private SQLiteHandler db;
    private String uid;
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(updateBaseContextLocale(base));
    }

    /**
     * Sets the JVM default locale, then returns a context whose configuration carries that locale.
     * On API 24 and up it builds a new configuration context; on older versions it updates the
     * existing resources in place and returns the same context.
     */
    private Context updateBaseContextLocale(Context context) {
        String language = new SessionManager(context).get_language();//getting the language from shared preferances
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
        return context.createConfigurationContext(configuration);
    }

    /**
     * Older path: it changes the resources' Configuration object directly and pushes it back with
     * updateConfiguration, so no new context is made.
     */
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inbox);
        // Order matters: configure needs the views assigned by intilise, and connect_server needs
        // the feedItems, listAdapter and db that configure creates.
        intilise();
        configure();
        connect_server();
   }
   void parsejson(String s){
       Log.d("news", s);
       try {
           JSONObject jsonObject = new JSONObject(s);
           JSONArray jsonArray = jsonObject.getJSONArray("inbox");
           // An empty "inbox" array shows the no-messages image and text in place of rows.
           if(jsonArray.length() == 0){
               empty.setVisibility(View.VISIBLE);
               txt_empty.setVisibility(View.VISIBLE);
           }
           // Maps subject to name, message to status, date to timestamp and sender to url. A
           // missing key throws JSONException: rows added before it stay in feedItems, but the
           // adapter is not notified.
           for (int i = 0; i < jsonArray.length(); i++)
           {
               JSONObject obj = (JSONObject) jsonArray.get(i);
               FeedItem item = new FeedItem();
               item.setId(obj.getInt("user_id"));
               item.setName(obj.getString("subject"));
               item.setStatus(obj.getString("message"));
               item.setTimeStamp(obj.getString("date"));
               item.setsenderemail(obj.getString("sender_email"));
               item.setcon_id(obj.getString("conversation_id"));
               // The isNull check stores a JSON null sender as Java null; org.json getString would
               // otherwise return the text "null".
               item.setUrl((obj.isNull("sender") ? null : obj
                       .getString("sender")));
               feedItems.add(item);
           }
           listAdapter.notifyDataSetChanged();
       } catch (JSONException e) {
           progressBar.setVisibility(View.GONE);
           e.printStackTrace();
       }
       // Stops the swipe indicator on both parse success and parse failure.
       swipeRefreshLayout.setRefreshing(false);
   }
   @Override
   public void onRefresh()
   {
       connect_server();
   }

   void connect_server() {
       try
       {
           // Before each fetch, the old rows are cleared and the list is disabled so taps cannot
           // land on stale rows. Both callbacks enable it again.
           if (!feedItems.isEmpty())
           {
               listView.setEnabled(false);
               feedItems.clear();
               listAdapter.notifyDataSetChanged();
           }
       } catch (Exception e) { }

       StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url,
               new Response.Listener<String>() {
                   @Override
                   public void onResponse(String s) {
                       // The progress bar only covers the first load; on later refreshes the swipe
                       // indicator shows progress instead.
                       progressBar.setVisibility(View.GONE);
                       listView.setEnabled(true);
                       Log.e("data", s);
                       if (s != null) {
                           parsejson(s);
                       }
                       Log.d("volly", "Register Response: " + s.toString());
                   }
               },
               new Response.ErrorListener() {
                   @Override
                   public void onErrorResponse(VolleyError volleyError) {
                       // On a network error every loading indicator is reset and the list is
                       // enabled again before the toast is shown.
                       progressBar.setVisibility(View.GONE);
                       swipeRefreshLayout.setRefreshing(false);
                       listView.setEnabled(true);
                       Toast.makeText(getApplicationContext(),"No Network Connection",Toast.LENGTH_SHORT).show();
                       Log.d("volly", "Registration Error: " + volleyError.getMessage());
                   }
               }) {

           @Override
           protected Map<String, String> getParams() {
               // The uid is read from the local database each time the request is sent, so a
               // refresh uses the currently stored user.
               HashMap<String,String> user_detail = db.getUserDetails();
               String s = user_detail.get("uid");
               Map<String, String> params = new HashMap<>();
               params.put("uid", s);
               params.put("tag", "inbox");
               return params;
           }
       };
       appcontroller.getInstance().addToRequestQueue(stringRequest);
   }

   void intilise()
   {
       listView = (ListView) findViewById(R.id.inboxlist);
       empty = (ImageView)findViewById(R.id.nomessage);
       txt_empty = (TextView)findViewById(R.id.txtnomessage);
       progressBar = (ProgressBar) findViewById(R.id.progressBar);
       swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
       // Registers this activity so that a swipe-down gesture calls onRefresh, which runs the same
       // fetch path again.
       swipeRefreshLayout.setOnRefreshListener(this);
       compose = (FloatingActionButton)findViewById(R.id.fab_compose);
       Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
       setSupportActionBar(toolbar);
       getSupportActionBar().setTitle(getString(R.string.mailbox));
       getSupportActionBar().setDisplayHomeAsUpEnabled(true);
   }
   void configure()
   {
       db = new SQLiteHandler(getApplicationContext());
       feedItems = new ArrayList<>();
       listAdapter = new inbox_adapter(this, feedItems);
       listView.setAdapter(listAdapter);
       // The button starts hidden with no animation and is shown with an animation 300 ms later on
       // the main thread. The custom show and hide animations are set after that show(true) call,
       // so that first show does not use them.
       compose.hide(false);
       Handler handler = new Handler();
       handler.postDelayed(new Runnable() {
           @Override
           public void run() {
               compose.show(true);
               compose.setShowAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show_from_bottom));
               compose.setHideAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hide_to_bottom));
           }
       }, 300);
       listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
       {
           @Override
           public void onItemClick(AdapterView<?> arg0, View view,
                                   int position, long id) {
               // Reads the values from the tapped row's views, not from feedItems, so the detail
               // screen gets exactly what the adapter put into those views, including the con_id
               // and senderemail fields.
               TextView header = (TextView) view.findViewById(R.id.name);
               TextView content = (TextView) view.findViewById(R.id.txtStatusMsg);
               TextView date = (TextView) view.findViewById(R.id.timestamp);
               TextView from = (TextView) view.findViewById(R.id.txtUrl);
               TextView con_id = (TextView) view.findViewById(R.id.con_id);
               TextView email = (TextView) view.findViewById(R.id.senderemail);
               Intent myIntent = new Intent(getApplicationContext(),inbox_intent.class);
               myIntent.putExtra("header",header.getText().toString());
               myIntent.putExtra("content",content.getText().toString());
               myIntent.putExtra("date",date.getText().toString());
               myIntent.putExtra("from",from.getText().toString());
               myIntent.putExtra("con_id",con_id.getText().toString());
               myIntent.putExtra("sender_email",email.getText().toString());
               startActivity(myIntent);
           }
       });
       compose.setOnClickListener(new View.OnClickListener()
       {
           @Override
           public void onClick(View view)
           {
               // compose here is the imported compose activity class, not the button field; a
               // class literal can only name a type.
               Intent myIntent = new Intent(getApplicationContext(),compose.class);
               startActivity(myIntent);
           }
       });
   }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sends one get_profile_pic request per list row and puts the decoded image into that row's
     * user_pic view. stamp is final so the anonymous listener can capture the view for its row.
     */
    private void getimage_server() {
        for( int i =0 ; i <listView.getCount() ; i++ ) {
            final ImageView stamp = (ImageView) listView.getChildAt(i).findViewById(R.id.user_pic);
            StringRequest stringRequest = new StringRequest(Request.Method.POST, appconfig.api_url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            try {
                                Log.e("data", s);
                                JSONObject jsonObject = new JSONObject(s);
                                // Only a "success" status is handled. The "data" field is Base64
                                // text without line breaks, decoded into bytes and then into a
                                // Bitmap; any exception is only printed.
                                if (jsonObject.getString("status").equals("success")) {
                                    byte[] decodedString = Base64.decode(jsonObject.getString("data"), Base64.NO_WRAP);
                                    InputStream inputStream = new ByteArrayInputStream(decodedString);
                                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                                    stamp.setImageBitmap(bitmap);
                                }
                            }catch (Exception e) {
                                e.printStackTrace();

                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                        }
                    }) {

                @Override
                protected HashMap<String,String> getParams() {
                    String uid = "3";
                    HashMap<String,String> params = new HashMap<>();
                    params.put("tag","get_profile_pic");
                    params.put("uid",uid);
                    return params;
                }
            };
            appcontroller.getInstance().addToRequestQueue(stringRequest);
        }
    }
}
