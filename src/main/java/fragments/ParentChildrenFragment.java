/*
 * Shows the students linked to the logged-in user in a list, fetched from the server. onCreateView
 * reads the auth key from shared preferences and the uid and user type from the local SQLite
 * store, then takes optional fragment arguments. It then posts a "students_list" request through
 * the app-wide Volley queue. parse_data fills the shared models list from the reply and refreshes
 * the adapter. Tapping a row opens CommonProfileActivity for that student, but only for some user
 * types.
 */
package fragments;

import Database.SQLiteHandler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.iqss.CommonProfileActivity;
import com.jaltetor.iqss.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import menu_items.list_student_adapter;
import menu_items.list_student_model;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParentChildrenFragment extends Fragment implements ListView.OnItemClickListener {

    /**
     * The same list object is handed to the adapter, refilled by parse_data and indexed by row
     * position in onItemClick, so it is cleared and refilled in place rather than replaced.
     */
    ArrayList<list_student_model> models = new ArrayList<>();
    list_student_adapter adapter;
    /**
     * uId and user_type come once from the local user record; user_type chooses both the request
     * parameters and whether a row tap does anything.
     */
    private String uId, user_type, imagePath;
    /**
     * Starts as an empty string so that module.equals(...) in getParams still works when the
     * fragment has no arguments; the other argument fields stay null in that case.
     */
    private String module = "";
    private String student_id;
    private String type, batch_id, auth_key;
    private TextView empty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_parent_children, container, false);

        // Sent as the Authorization-Key header on the students request.
        auth_key = getActivity().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE).getString("AUTH_KEY", "");

        SQLiteHandler db = new SQLiteHandler(getActivity());
        HashMap<String, String> user = db.getUserDetails();
        uId = user.get("uid");
        user_type = user.get("user_type");
        db.close();

        if (getArguments() != null) {
            student_id = getArguments().getString("student_id");
            module = getArguments().getString("module");
            type = getArguments().getString("type");
            batch_id = getArguments().getString("batch_id");
        }

        // Volley delivers responses on the main thread, so parse_data cannot run until
        // onCreateView has returned and adapter and empty have been assigned below.
        connetserver();
        adapter = new list_student_adapter(getActivity(), models, auth_key);
        empty = (TextView) v.findViewById(R.id.empty);
        ListView listView = (ListView) v.findViewById(R.id.listview);
        empty = (TextView) v.findViewById(R.id.empty);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        return v;
    }

    /**
     * Sends a POST to appconfig.api_url with form fields from getParams and the auth header, and
     * passes the raw reply text to parse_data.
     */
    private void connetserver() {
        StringRequest request = new StringRequest(Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("data", response);
                        parse_data(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                // Worked cases: user_type "1" with module "student_profile" sends uid, tag and
                // parent_id=student_id; user_type "1" with any other module sends type "1" instead
                // of parent_id; "2" sends uid, parent_id and tag; any other value also adds
                // batch_id.
                if (user_type.equals("1")) {
                    params.put("uid", uId);
                    params.put("tag", "students_list");
                    if (module.equals("student_profile")) {
                        Log.e("here", "1");
                        params.put("parent_id", student_id);
                    } else {
                        Log.e("here", "2");
                        params.put("type", "1");
                    }
                } else if (user_type.equals("2")) {
                    params.put("uid", uId);
                    Log.e("here", "3");
                    params.put("parent_id", student_id);
                    params.put("tag", "students_list");
                } else {
                    Log.e("here", "4");
                    params.put("batch_id", batch_id);
                    params.put("uid", uId);
                    params.put("parent_id", student_id);
                    params.put("tag", "students_list");
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        appcontroller.getInstance().addToRequestQueue(request);
    }

    /**
     * Rebuilds models from the "students" array of the reply. Each entry must have "id" and
     * "name", while "path" and "admission_no" are optional. Any parsing exception is caught and
     * printed.
     */
    void parse_data(String response) {

        try {
            if (!models.isEmpty()) {
                models.clear();
            }
        } catch (Exception ignored) {

        }

        try {
            JSONObject object = new JSONObject(response);
            JSONArray array = object.getJSONArray("students");
            // The empty-state view is made visible only when the array has zero entries.
            if (array.length() == 0) {
                empty.setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < array.length(); i++) {
                JSONObject object1 = array.getJSONObject(i);
                list_student_model model = new list_student_model();
                if (object1.has("path")) {
                    // imagePath is a field, so after the loop it holds the path of the last entry
                    // that had one.
                    imagePath = object1.getString("path");
                    model.setImagePath(imagePath);
                }
                model.setId(object1.getInt("id"));
                model.setName(object1.getString("name"));
                if (object1.has("admission_no"))
                model.setAdmission_no(object1.getString("admission_no"));

                models.add(model);
            }
            // The adapter reads models directly, so this call is what makes the list show the
            // rebuilt rows.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps from user types "2" and "3" are ignored; every other type opens the profile screen.
        if ((!user_type.equals("2")) && (!user_type.equals("3"))) {
            Intent intent = new Intent(getActivity(), CommonProfileActivity.class);
            Log.e("idi", String.valueOf(models.get(position).id));
            // The numeric id is turned into a string extra, sent with the fragment's batch_id and
            // fixed module "PARENT_STUDENTS" and type "2" markers.
            intent.putExtra("id", "" + models.get(position).id);
            intent.putExtra("batch_id", batch_id);
            intent.putExtra("module", "PARENT_STUDENTS");
            intent.putExtra("type", "2");
            startActivity(intent);
        }
    }
}
