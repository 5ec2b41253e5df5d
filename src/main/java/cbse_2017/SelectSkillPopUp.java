/*
 * Shows a popup that asks the server for the co-scholastic skills of one batch, lists them in a
 * spinner, and opens SkillsActivity for the skill the user picks. onCreate reads the user id from
 * the local database and batch_id from the launching intent, then wires the spinner to skill_list.
 * Only after that does it call connect_server. The response fills skill_list and skill_id side by
 * side, so one spinner position indexes both lists. onItemSelected records the chosen label, and
 * onClick checks that label before sending the matching key on.
 */
package cbse_2017;

import Database.SQLiteHandler;
import Database.SessionManager;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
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
import com.jaltetor.iqss.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;

import support.FontTypeface;

public class SelectSkillPopUp extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    Spinner spinner_skill;
    ArrayAdapter adapter_skill;
    /**
     * Parallel lists: entry i of skill_list is the label shown for key i of skill_id. Index 0 is
     * always the prompt text, paired with key "-1".
     */
    ArrayList<String> skill_list = new ArrayList<String>();
    ArrayList<String> skill_id = new ArrayList<String>();

    JSONArray skill_json;
    private String user_type, batch_id, uid, auth_key, selected_skill, module;
    private TextView ok_textview;
    private ProgressDialog dialog;
    /**
     * Set to true when the response adds no skill beyond the prompt, so OK refuses to continue.
     */
    boolean no_data;
    CardView ok_view;
    String intent;

    private ImageView closeImageView;

    private Typeface headerTypeface, subheaderTypeface, descriptionTypeface, tagTypeface;
    private String userType;
    private HashMap<String, String> user;
    private FontTypeface typeface;
    @Override
    protected void attachBaseContext(Context newContext) {
        // Wrapping the base context here makes the stored session language apply to resources
        // before onCreate inflates any layout or reads any string.
        super.attachBaseContext(updateBaseContextLocale(newContext));
    }

    private Context updateBaseContextLocale(Context context) {
        // Reads the saved language code and makes it the JVM default locale. It then picks the API
        // 24+ path or the legacy path to apply the locale to resources.
        String language = new SessionManager(context).get_language();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }

        return updateResourcesLocaleLegacy(context, locale);
    }

    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        // On API 24+ the locale is set on the configuration and a new context is built from it.
        // The caller must use the returned context, not the one passed in.
        Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        // Before API 24 the passed context's own resources are updated in place, and that same
        // context is returned.
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeface     = new FontTypeface(this);
        headerTypeface          = typeface.getHeaderTypeface();
        subheaderTypeface      = typeface.getSubheaderTypeface();
        descriptionTypeface     = typeface.getDescriptionTypeface();
        tagTypeface             = typeface.getTagTypeface();

        // The local user record is read once for uid and user_type, and the handler is closed
        // straight after.
        SQLiteHandler db                = new SQLiteHandler(this);
        HashMap<String, String> user    = db.getUserDetails();
        uid                             = user.get("uid");
        user_type                       = user.get("user_type");
        db.close();
        // batch_id comes from the launching intent and is sent as a request parameter. If the
        // launcher omitted it, the value is null.
        batch_id = getIntent().getStringExtra("batch_id");
        // The no-title feature must be requested before setContentView, or the window may already
        // carry a title.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.select_skill_layout);
        // Falls back to an empty string when no key is stored, and that value is still sent as the
        // Authorization-Key header.
        auth_key = getSharedPreferences("SHARE_KEY", MODE_PRIVATE).getString("AUTH_KEY", "");
        spinner_skill = (Spinner) findViewById(R.id.spinner_skill);
        ok_view             = (CardView) findViewById(R.id.ok_view);
        closeImageView      = (ImageView) findViewById(R.id.closeImageView);
        ok_textview         = (TextView) findViewById(R.id.ok_textview);
        ok_textview.setTypeface(subheaderTypeface);
        // The adapter is backed by skill_list itself, so items added to the list show up once
        // notifyDataSetChanged is called.
        adapter_skill = new ArrayAdapter(this, android.R.layout.simple_list_item_1, skill_list);
        spinner_skill.setAdapter(adapter_skill);
        spinner_skill.setOnItemSelectedListener(this);
        closeImageView.setOnClickListener(this);
        ok_view.setOnClickListener(this);
        // The request is started last because its callback uses the adapter and lists set up
        // above.
        connect_server();
    }

    private void connect_server() {
        // The dialog cannot be dismissed by touching outside it. It stays up until the response or
        // error callback dismisses it.
        dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        StringRequest req = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("output", response);
                dialog.dismiss();
                try {
                    // The prompt is added before parsing, so it sits at index 0 even if the JSON
                    // cannot be read.
                    skill_list.add(getResources().getString(R.string.select_skill));
                    skill_id.add("-1");
                    skill_json = new JSONArray(response);
                    // Each element needs "value" for the label and "key" for the id. For example,
                    // [{"key":"7","value":"Art"}] gives skill_list [prompt, "Art"] and skill_id
                    // ["-1", "7"]. A missing field throws, which stops the loop and keeps the
                    // entries already added.
                    for (int i = 0; i < skill_json.length(); i++) {
                        skill_list.add(skill_json.getJSONObject(i).getString("value"));
                        skill_id.add(skill_json.getJSONObject(i).getString("key"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                    Log.e("error", "1");
                    Toast.makeText(getApplicationContext(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                }
                // A size of 1 means only the prompt is present, either because the array was empty
                // or because parsing failed before the first item.
                if (skill_list.size() == 1) {
                    no_data = true;
                }
                adapter_skill.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error both lists stay empty. With no items the spinner selects
                // nothing, so selected_skill stays null and OK does nothing.
                dialog.dismiss();
                Log.e("error", "2");
                Toast.makeText(getApplicationContext(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected HashMap<String, String> getParams() {
                // Level "1" asks for the skill list of the batch. SkillsActivity sends the same
                // tag with level "2" and a skill id.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("tag", "co_scholastic_skills");
                params.put("uid", uid);
                params.put("batch_id", batch_id);
                params.put("level", "1");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };

        // Each attempt times out after 5000 ms, and Volley's default retry count and backoff
        // multiplier apply.
        req.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(req);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the label is kept. The matching key is looked up later from the spinner's current
        // position.
        if (parent == spinner_skill) {
            selected_skill = parent.getItemAtPosition(position).toString();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View view) {
        // OK proceeds only when a label is selected, data arrived, and the label is not the
        // prompt. The check compares text, so a skill whose name equals the prompt string would
        // also be refused.
        if (view.getId() == R.id.ok_view) {
            if (selected_skill != null) {
                if (!no_data) {
                    if (!selected_skill.equals(getResources().getString(R.string.select_skill))) {
                        try {
                            Intent next = new Intent(SelectSkillPopUp.this, SkillsActivity.class);
                            // The spinner position indexes skill_id, which is parallel to
                            // skill_list, so this yields the key of the shown label. The skill
                            // key, uid, batch_id and module "popup" go to the next screen.
                            next.putExtra("coscholastic_id", skill_id.get(spinner_skill.getSelectedItemPosition()).toString());
                            next.putExtra("uid", uid);
                            next.putExtra("module","popup");
                            next.putExtra("batch_id", batch_id);
                            startActivity(next);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(this, getResources().getString(R.string.please_check_input), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SelectSkillPopUp.this, getResources().getString(R.string.please_check_input), Toast.LENGTH_SHORT).show();
                }
            }
        }else if(view.getId() == R.id.closeImageView){
          finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every options item, whatever its id, closes the popup.
        finish();
        return super.onOptionsItemSelected(item);
    }

}
