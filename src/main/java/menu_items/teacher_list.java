/*
 * Posts a teachers_list request and fills a ListView of list_student_model rows, reusing the
 * student list layout. employee_no and the image path are set only when the reply has them. A tap
 * opens CommonProfileActivity with type "4" and module teacher_list. The INTENT_ADMIN_MODULE extra
 * only changes how the up action leaves the screen.
 */
package menu_items;

import adapter.TeacherListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.jaltetor.iqss.CommonProfileActivity;
import com.jaltetor.iqss.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import support.Screen;

/** The school's teachers with their employee numbers; a tap opens the teacher's profile. */
public class teacher_list extends Screen implements AdapterView.OnItemClickListener {
    /**
     * Non-null only when the launcher passed this extra; it makes onOptionsItemSelected also call
     * home.
     */
    private String INTENT_ADMIN_MODULE;
    private final ArrayList<list_student_model> models = new ArrayList<>();
    private TeacherListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same layout as student_list, so the progressBar and listview ids are shared.
        setScreen(R.layout.student_list, getString(R.string.teachers));
        if (getIntent().getExtras() != null)
            INTENT_ADMIN_MODULE = getIntent().getExtras().getString("INTENT_ADMIN_MODULE");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ListView listView = (ListView) findViewById(R.id.listview);
        adapter = new TeacherListAdapter(this, models, auth_key);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        connect_server();
    }

    @Override
    protected void connect_server() {
        progressBar.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("tag", "teachers_list");
        params.put("uid", uid);
        post(params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                // Cleared first so a reload replaces the rows.
                models.clear();
                try {
                    JSONArray array = new JSONObject(response).getJSONArray("teachers");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        list_student_model model = new list_student_model();
                        // getInt and getString throw on a missing id or name; the catch then keeps
                        // the rows added earlier and skips the rest.
                        model.setId(object.getInt("id"));
                        model.setName(object.getString("name"));
                        if (object.has("employee_no"))
                            model.setEmployee_no(object.getString("employee_no"));
                        if (object.has("path"))
                            model.setImagePath(object.getString("path"));
                        models.add(model);
                    }
                    // The warning follows only an empty array, not a parse failure.
                    if (array.length() == 0)
                        warning.show(getString(R.string.no_data), getString(R.string.no_data_description), 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, CommonProfileActivity.class);
        // Teacher ids go out as strings, as student ids do in student_list.
        intent.putExtra("id", String.valueOf(models.get(position).getId()));
        intent.putExtra("type", "4");
        intent.putExtra("module", "teacher_list");
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        // After finish, launches that carried the admin extra also call the inherited home with an
        // empty Intent.
        if (INTENT_ADMIN_MODULE != null)
            home(new Intent());
        return super.onOptionsItemSelected(item);
    }
}
