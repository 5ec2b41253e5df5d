package support;

import Database.SQLiteHandler;
import Database.SessionManager;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.UserHomeActivity;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * What the list screens written after the first commit share: the saved language, the toolbar, the signed-in
 * user and auth key, requests with the auth key, the "no network" warning, and the way home.
 */
public abstract class Screen extends AppCompatActivity implements Warning.callback {
    protected String uid, auth_key;
    protected Warning warning;
    protected ProgressBar progressBar;

    /** Whether the saved language also becomes the default locale. */
    protected boolean localeAsDefault() {
        return false;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Locale locale = new Locale(new SessionManager(newBase).get_language());
        if (localeAsDefault())
            Locale.setDefault(locale);
        Configuration configuration = newBase.getResources().getConfiguration();
        configuration.setLocale(locale);
        super.attachBaseContext(newBase.createConfigurationContext(configuration));
    }

    /** The layout (with a toolbar and a root), the title, the auth key and the signed-in user's uid. */
    protected void setScreen(int layout, String title) {
        setContentView(layout);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        warning = new Warning(this, (LinearLayout) findViewById(R.id.root), this);
        auth_key = getSharedPreferences("SHARE_KEY", MODE_PRIVATE).getString("AUTH_KEY", "");
        SQLiteHandler db = new SQLiteHandler(getApplicationContext());
        uid = db.getUserDetails().get("uid");
        db.close();
    }

    /** Posts with the auth key; no answer hides the progress bar (if any) and shows "no network". */
    protected void post(final Map<String, String> params, Response.Listener<String> answer) {
        StringRequest request = new StringRequest(Request.Method.POST, appconfig.api_url, answer, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        appcontroller.getInstance().addToRequestQueue(request);
    }

    /** Opens the home screen's modules tab (with the extras of this intent). */
    protected void home(Intent home) {
        home.setClass(this, UserHomeActivity.class);
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        home.putExtra("FRAGMENT", String.valueOf(R.id.tab_modules));
        startActivity(home);
        overridePendingTransition(R.anim.in, R.anim.out);
    }

    /** Loads the screen's data (again, on retry). */
    protected abstract void connect_server();

    @Override
    public void retry() {
        warning.remove();
        connect_server();
    }
}
