/*
 * Lets the user pick a school and then a role through three POST requests to appconfig.api_url,
 * all tagged "switch_role" and told apart by a "level" value of 1, 2 or 3. Level 1 runs at startup
 * and fills the school spinner. Choosing a real school sends level 2, which loads the roles for
 * that school. Choosing a role, or getting back exactly one role, sends level 3; on success it
 * stores the returned user type locally and opens UserHomeActivity. Network errors, parse errors,
 * a back press and the close icon all call logoutUser, whose effect depends on the "INTENT" extra
 * read in onCreate.
 */
package zalmeria;

import Database.SQLiteHandler;
import Database.SessionManager;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import dorlenix.appconfig;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.UserHomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZalmeRiaPopUp extends AppCompatActivity implements AdapterView.OnItemSelectedListener
{
    /**
     * Shown or hidden together with user_role_label, depending on whether the school spinner holds
     * a real school or the prompt.
     */
    private RelativeLayout user_role_layout;
    /**
     * INTENT decides what logoutUser does. auth_key, uid, db_id and user_type are set once in
     * onCreate and read by every request and by logout.
     */
    private String INTENT = "", auth_key, user_type, uid, db_id;
    private TextView user_role_label;
    /**
     * One shared dialog field. Each request replaces it with a new dialog, so a callback dismisses
     * whichever dialog was created most recently.
     */
    private ProgressDialog dialog;
    private SessionManager session;
    private SQLiteHandler db;
    private ImageView closeImageView;

    Spinner school_spinner, user_type_spinner;
    /**
     * Display lists. After a load, index 0 holds the prompt string.
     */
    ArrayList<String> school_list = new ArrayList<>(), user_type_list = new ArrayList<>();
    /**
     * Id lists kept in step with the display lists by index; the prompt's id is "-1". For example,
     * schools [{id:"7",name:"A"}] give school_list [prompt,"A"] and school_ids ["-1","7"], so
     * picking position 1 sends "7".
     */
    ArrayList<String> school_ids = new ArrayList<>(), user_type_ids = new ArrayList<>();
    /**
     * adapter_school is created once in initialize. adapter_user_type is created again each time
     * roles load.
     */
    ArrayAdapter adapter_school, adapter_user_type;

    @Override
    protected void attachBaseContext(Context base)
    {
        // Wraps the base context before any resources are read, so strings resolve in the language
        // stored in the session.
        super.attachBaseContext(updateBaseContextLocale(base));
    }

    /**
     * Reads the saved language code, makes it the JVM default locale, then applies it to resources
     * by the path that suits the API level.
     */
    private Context updateBaseContextLocale(Context context)
    {
        String lang = new SessionManager(context).get_language();
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);

        // From API N up, a configuration context is built and returned. Older versions change the
        // resources in place and return the same context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            return updateResourcesLocale(context, locale);
        }

        return updateResourcesLocaleLegacy(context, locale);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale)
    {
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale)
    {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature cannot be requested.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.multi_school_pop_up);

        Intent intent = getIntent();
        INTENT = intent.getStringExtra("INTENT");

        // The key comes from the private "SHARE_KEY" preferences. If it is absent, an empty string
        // is sent as the Authorization-Key header.
        auth_key = getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE).getString("AUTH_KEY", "");
        db = new SQLiteHandler(getApplicationContext());
        // uid goes into every request, db_id picks the row that level 3 updates, and user_type is
        // passed to the session on logout.
        HashMap<String, String> user_data = db.getUserDetails();
        uid = user_data.get("uid");
        db_id = user_data.get("id");
        user_type = user_data.get("user_type");
        db.close();

        // Created before initialize because request failures call logoutUser, which uses session.
        session = new SessionManager(this);

        initialize();
    }

    private void initialize()
    {
        school_spinner = findViewById(R.id.school_spinner);
        user_type_spinner = findViewById(R.id.user_type_spinner);
        user_role_label = findViewById(R.id.user_role_label);
        user_role_layout = findViewById(R.id.user_role_layout);

        // The adapter wraps school_list itself, so adding to the list and calling
        // notifyDataSetChanged refreshes the spinner.
        adapter_school = new ArrayAdapter(this, android.R.layout.simple_list_item_1, this.school_list);
        school_spinner.setAdapter(adapter_school);
        // Both spinners share this activity as listener; onItemSelected tells them apart by the
        // parent view.
        school_spinner.setOnItemSelectedListener(this);
        user_type_spinner.setOnItemSelectedListener(this);

        // Starts the asynchronous level 1 request. Its response arrives after initialize has
        // returned and the close listener is set.
        connect_server();

        closeImageView = findViewById(R.id.closeImageView);
        closeImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                logoutUser();
            }
        });
    }

    private void connect_server()
    {
        try
        {
            // Clearing first stops a reload from stacking a second prompt and duplicate entries.
            if(!this.school_list.isEmpty())
            {
                this.school_list.clear();
                this.school_ids.clear();
            }
        }
        catch (Exception e){}

        dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // Dismissed first so the dialog closes whatever the parse result.
                dialog.dismiss();
                String jsonResponse;
                try
                {
                    jsonResponse = response;
                    Log.e("response1", jsonResponse);
                    JSONObject jObj = new JSONObject(jsonResponse);
                    // If "schools" is missing, the lists stay empty, the spinner shows nothing,
                    // and no logout happens.
                    if(jObj.has("schools"))
                    {
                        JSONArray schools_array = jObj.getJSONArray("schools");
                        // The prompt goes first so position 0, selected by default, is the prompt
                        // and does not start a role load.
                        school_list.add(getResources().getString(R.string.select_school));
                        school_ids.add("-1");
                        for (int i=0; i<schools_array.length(); i++)
                        {
                            school_list.add(schools_array.getJSONObject(i).getString("name"));
                            school_ids.add(schools_array.getJSONObject(i).getString("id"));
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    dialog.dismiss();
                    logoutUser();
                }
                // Runs after both the success path and the catch path.
                adapter_school.notifyDataSetChanged();
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Any Volley error, such as a timeout or a non-2xx reply, ends in logoutUser.
                dialog.dismiss();
                logoutUser();
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // hashMap for post request
                Map<String, String> hashMap = new HashMap<String, String>();
                // The same tag serves all three steps; "level" tells the server which step this
                // is.
                hashMap.put("tag", "switch_role");
                hashMap.put("uid", uid);
                hashMap.put("level", "1");

                return hashMap;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Sent on every request from this activity.
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        // Each call builds a new RequestQueue for its single request.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(strReq);
    }

    @Override
    public void onBackPressed()
    {
        // super finishes the activity first; logoutUser may then also clear the session.
        super.onBackPressed();
        logoutUser();
    }

    private void loadUserTypeSpinner(final String school_id)
    {
        try
        {
            // Drops the roles of the previously chosen school before loading new ones.
            if(!this.user_type_list.isEmpty())
            {
                this.user_type_list.clear();
                this.user_type_ids.clear();
            }
        }
        catch (Exception e){}

        dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                dialog.dismiss();
                String jsonResponse;
                try
                {
                    jsonResponse = response;
                    Log.e("response2", jsonResponse);
                    JSONObject jObj = new JSONObject(jsonResponse);
                    if(jObj.has("roles"))
                    {
                        JSONArray roles_array = jObj.getJSONArray("roles");
                        Log.e("rolesArray",roles_array.toString());
                        // With more than one role, the user chooses from a prompt plus the roles.
                        // With exactly one, it is submitted at once. With zero, the loop below
                        // runs zero times, so only the dialog is dismissed and nothing else
                        // happens.
                        if(roles_array.length()>1)
                        {
                            user_type_list.add(getResources().getString(R.string.select_your_role));
                            user_type_ids.add("-1");
                            for (int i=0; i<roles_array.length(); i++)
                            {
                                user_type_list.add(roles_array.getJSONObject(i).getString("role"));
                                user_type_ids.add(roles_array.getJSONObject(i).getString("id"));
                            }
                            // setAdapter selects position 0, which is the prompt, so attaching the
                            // adapter does not send a level 3 request.
                            adapter_user_type = new ArrayAdapter(ZalmeRiaPopUp.this, android.R.layout.simple_list_item_1, user_type_list);
                            user_type_spinner.setAdapter(adapter_user_type);
                            adapter_user_type.notifyDataSetChanged();
                        }
                        else
                        {
                            // a single role is submitted directly without asking the user
                            for (int i=0; i<roles_array.length(); i++)
                            {
                                // Here the array length is at most 1, so this runs no more than
                                // once.
                                sendUserType(roles_array.getJSONObject(i).getString("id"));
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    dialog.dismiss();
                    logoutUser();

                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                dialog.dismiss();
                logoutUser();
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // hashMap for post request
                Map<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("tag", "switch_role");
                hashMap.put("uid", uid);
                hashMap.put("level", "2");
                // school_id is the final parameter taken from the selected position.
                hashMap.put("school_id", school_id);
                Log.e("hashMap",hashMap.toString());
                return hashMap;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(strReq);
    }

    private void sendUserType(final String userRole)
    {
        dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                dialog.dismiss();
                String jsonResponse;
                try
                {
                    jsonResponse = response;
                    Log.e("response2", jsonResponse);
                    JSONObject jObj = new JSONObject(jsonResponse);

                    // A reply with no status, a status other than "success", or no user_type
                    // leaves the popup open with no message shown.
                    if(jObj.has("status"))
                    {
                        String status = jObj.getString("status");
                        if(status.equals("success"))
                        {
                            if(jObj.has("user_type"))
                            {
                                // The local user row found by db_id gets the new type before
                                // navigation, so the home screen reads the updated value.
                                db.updateUserType(jObj.getString("user_type"), db_id);
                                db.close();
                                Intent intent = new Intent(ZalmeRiaPopUp.this, UserHomeActivity.class);
                                intent.putExtra("uid", uid);
                                startActivity(intent);
                                // Finishes this activity and those below it in the task, so back
                                // cannot return to the popup.
                                finishAffinity();
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    dialog.dismiss();
                    logoutUser();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                dialog.dismiss();
                logoutUser();
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // hashMap for post request
                Map<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("tag", "switch_role");
                hashMap.put("uid", uid);
                hashMap.put("level", "3");
                // The role id comes from user_type_ids or from the single role returned at level
                // 2.
                hashMap.put("role_id", userRole);
                Log.e("hashMap2",hashMap.toString());
                return hashMap;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError
            {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(strReq);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        if(parent == school_spinner)
        {
            // Compares the item text with the prompt string, not the position. Any entry whose
            // text equals the prompt hides the role controls instead of loading roles.
            if(!school_spinner.getSelectedItem().toString().equals(getString(R.string.select_school)))
            {
                user_role_label.setVisibility(View.VISIBLE);
                user_role_layout.setVisibility(View.VISIBLE);
                // The position indexes school_ids because the two lists are kept in step.
                loadUserTypeSpinner(school_ids.get(school_spinner.getSelectedItemPosition()));
            }
            else
            {
                user_role_label.setVisibility(View.GONE);
                user_role_layout.setVisibility(View.GONE);
            }
        }
        else if(parent == user_type_spinner)
        {
            if(!user_type_spinner.getSelectedItem().toString().equals(getString(R.string.select_your_role)))
            {
                // Same index lookup as for schools, using the role id list.
                sendUserType(user_type_ids.get(user_type_spinner.getSelectedItemPosition()));
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }

    private void logoutUser()
    {
        // If INTENT is empty or any other value, nothing happens and the popup stays open.
        if(!INTENT.equals(""))
        {
            // Login flow: marks the session logged out, clears it, deletes the local users, then
            // closes the popup.
            if(INTENT.equals("LOGIN_INTENT"))
            {
                session.setLogin(false, "error", user_type);
                session.clearall();
                db.deleteUsers();
                db.close();
                finish();
            }
            else if(INTENT.equals("SETTINGS_INTENT"))
            {
                finish();
            }
        }
    }
}
