package exams;

import Database.SessionManager;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.UserHomeActivity;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import support.Warning;

/**
 * What the exam and CBSE screens written after the first commit share: the saved language, the toolbar with the
 * home menu, the way back (home when opened from a notification), requests with the auth key, and the warnings.
 */
public abstract class ExamScreen extends AppCompatActivity implements Warning.callback {
    protected String auth_key;
    protected Warning warning;
    protected ProgressBar progressBar;

    /** Reads one answer of the server; an exception shows the "no network" warning. */
    public interface Answer {
        void parse(String response) throws Exception;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Locale locale = new Locale(new SessionManager(newBase).get_language());
        Locale.setDefault(locale);
        Configuration configuration = newBase.getResources().getConfiguration();
        configuration.setLocale(locale);
        super.attachBaseContext(newBase.createConfigurationContext(configuration));
    }

    /** The layout (with a toolbar, and a root and progressBar when it lists), and the title. */
    protected void setScreen(int layout, int title) {
        setContentView(layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
        auth_key = getSharedPreferences("SHARE_KEY", MODE_PRIVATE).getString("AUTH_KEY", "");
        LinearLayout root = findViewById(R.id.root);
        if (root != null) {
            warning = new Warning(this, root, this);
        }
        progressBar = findViewById(R.id.progressBar);
    }

    /** Shows the adapter's rows, one under the other, in the layout's recyclerview. */
    protected void list(RecyclerView.Adapter<?> adapter) {
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /** The course, batch and examination of a marks list's header. */
    protected void header(JSONObject header) throws JSONException {
        ((TextView) findViewById(R.id.course)).setText(header.getString("course"));
        ((TextView) findViewById(R.id.batch)).setText(header.getString("batch"));
        ((TextView) findViewById(R.id.examination)).setText(header.getString("examination"));
    }

    /** Shows the fragment, with these arguments, below the toolbar. */
    protected void host(Bundle savedInstanceState, Fragment fragment, Bundle args) {
        if (savedInstanceState == null) {
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    protected void post(final Map<String, String> params, Response.Listener<String> answer, Response.ErrorListener failed) {
        StringRequest request = new StringRequest(Request.Method.POST, appconfig.api_url, answer, failed) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return java.util.Collections.singletonMap("Authorization-Key", auth_key);
            }
        };
        appcontroller.getInstance().addToRequestQueue(request);
    }

    /** Posts, then hides the progress bar and hands the answer on; no answer or a wrong one shows "no network". */
    protected void load(Map<String, String> params, final Answer answer) {
        post(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                try {
                    answer.parse(response);
                } catch (Exception e) {
                    e.printStackTrace();
                    noNetwork();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                noNetwork();
            }
        });
    }

    protected void noData() {
        warning.show(getString(R.string.no_data), getString(R.string.no_data_description), 1);
    }

    protected void noNetwork() {
        warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
    }

    /** Loads the screen's list (again, on retry). */
    protected void connect_server() {
    }

    @Override
    public void retry() {
        warning.remove();
        connect_server();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.homeMenu) {
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
            overridePendingTransition(R.anim.in, R.anim.out);
            finish();
        } else {
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (getIntent().getStringExtra("NOTIFICATION_INTENT") != null) {
            Intent intent = new Intent(getApplicationContext(), UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
            startActivity(intent);
        }
        finish();
    }
}
