package transport;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jaltetor.iqss.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The routes a registered transport device may pick from, given the sign-in answer's routes.
 */
public class routes_list extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.routes_list);
        List<String> names = new ArrayList<String>();
        try {
            JSONArray routes = new JSONObject(getIntent().getStringExtra("data")).getJSONArray("routes");
            for (int i = 0; i < routes.length(); i++) {
                names.add(routes.getJSONObject(i).getString("name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ListView list = (ListView) findViewById(R.id.routes);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }
}
