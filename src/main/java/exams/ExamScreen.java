package exams;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.UserHomeActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import support.Screen;

/**
 * What the exam and CBSE screens share beyond support.Screen: the saved language as the default locale, the title
 * from a string, the home menu, the way back (home when opened from a notification), lists and their warnings.
 */
public abstract class ExamScreen extends Screen {

    /** Reads one answer of the server; an exception shows the "no network" warning. */
    public interface Answer {
        void parse(String response) throws Exception;
    }

    @Override
    protected boolean localeAsDefault() {
        return true;
    }

    /** The layout (with a toolbar, and a root and progressBar when it lists), and the title. */
    protected void setScreen(int layout, int title) {
        setScreen(layout, getString(title));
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
        });
    }

    protected void noData() {
        warning.show(getString(R.string.no_data), getString(R.string.no_data_description), 1);
    }

    protected void noNetwork() {
        warning.show(getString(R.string.no_network_connection), getString(R.string.no_network_description), 2);
    }

    /** Loads the screen's list (again, on retry). */
    @Override
    protected void connect_server() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.homeMenu) {
            home(new Intent());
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
