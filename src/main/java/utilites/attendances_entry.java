/*
 * Lets the user pick a batch and a date, then opens attendance_take with the chosen batch name,
 * its id and the date in yyyy-MM-dd form. Before creation the base context is switched to the
 * session language. onCreate reads the stored auth key and user row, binds the views, and posts an
 * "attendance_batch" request. The response fills two parallel lists, batch names for the spinner
 * and ids at the same positions. Meanwhile set_date makes today the default date and arms the
 * submit button. When no batch arrives, clicks only show a warning.
 */
package utilites;

import Database.SQLiteHandler;
import Database.SessionManager;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.iqss.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import support.FontTypeface;

public class attendances_entry extends AppCompatActivity implements View.OnClickListener {
    Spinner batch;
    EditText select_day;
    Button sent;
    DatePickerDialog date_dialog;
    HashMap<String,String> user;
    Spinner day;
    private ImageView closeImageView;
    /**
     * Spinner labels, index-aligned with ids; parse_data appends to both in one step so position i
     * in one matches position i in the other.
     */
    ArrayList<String> batch_list=new ArrayList<>();
    private Typeface headerTypeface;
    private Typeface subheaderTypeface;
    private Typeface descriptionTypeface;
    private Typeface tagTypeface;
    private TextView header_select_batch,header_take_attendance;
    SQLiteHandler db;
    private String INTENT_TEACHER_PROFILE;
    /**
     * Date chosen for the server, always in yyyy-MM-dd form; set to today in set_date and replaced
     * by onDateSet.
     */
    String timestamp_data;
    ArrayList<String> ids=new ArrayList<>();
    SimpleDateFormat dateFormat,server_date_format;
    private String module;
    private String auth_key;
    private FontTypeface typefaces;
    /**
     * True when parse_data found no batch and put a placeholder label in the spinner; onClick then
     * blocks the date picker and submit.
     */
    private boolean no_data;


    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so every string and layout this activity loads
        // is resolved in the session language.
        super.attachBaseContext(updateBaseContextLocale(base));

    }

    /**
     * Reads the language code from SessionManager, makes it the JVM default locale, then picks the
     * API-specific way to apply it to resources.
     */
    private Context updateBaseContextLocale(Context context) {
        String language = new SessionManager(context).get_language();
        Locale locale = new Locale(language);
        Locale.setDefault(locale);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResourcesLocale(context, locale);
        }

        return updateResourcesLocaleLegacy(context, locale);
    }

    /**
     * From API 24 the configuration gets the locale and a new context is built from it, which
     * becomes the base context.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private Context updateResourcesLocale(Context context, Locale locale) {
        android.content.res.Configuration configuration = context.getResources().getConfiguration();
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * Before API 24 the shared Resources object is updated in place and the same context is
     * returned.
     */
    @SuppressWarnings("deprecation")
    private Context updateResourcesLocaleLegacy(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        SharedPreferences sharedPref = getSharedPreferences("SHARE_KEY", MODE_PRIVATE);
        // Empty string when no key is stored; the value is sent unchanged as the Authorization-Key
        // header in connect_server.
        auth_key = sharedPref.getString("AUTH_KEY", "");
        typefaces = new FontTypeface(this);
        headerTypeface=typefaces.getHeaderTypeface();
        subheaderTypeface=typefaces.getSubheaderTypeface();
        descriptionTypeface=typefaces.getDescriptionTypeface();
        tagTypeface=typefaces.getTagTypeface();
        db = new SQLiteHandler(getApplicationContext());
        user = db.getUserDetails();
        setContentView(R.layout.attendance_entry);
        Bundle bundle=getIntent().getExtras();
        // getExtras is assumed non-null here; launching without extras throws.
        INTENT_TEACHER_PROFILE =bundle.getString("INTENT_TEACHER_PROFILE");
        module =bundle.getString("module");
        // Views must be bound first, because parse_data and set_date write to batch, select_day
        // and sent. The server reply is asynchronous, so parse_data usually runs after set_date.
        intiltise();
        connect_server();
        set_date();
    }

    private void connect_server() {
        // Volley POST to the shared API endpoint; getParams supplies the form fields and
        // getHeaders the auth header, and the listener is delivered on the main thread.
        StringRequest stringRequest = new StringRequest (Request.Method.POST, appconfig.api_url, new Response.Listener<String> ( ) {
            @Override
            public void onResponse(String response) {

                Log.e("oko", response);
                parse_data(response);
            }
        }, new Response.ErrorListener ( ) {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On failure only a log line is written; parse_data is not called, so the spinner
                // gets no adapter.
                Log.e("oko", "ok");

            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // uid comes from the local user row read in onCreate.
                String temp = user.get("uid");

                Log.e( "oko", "ok_requested");

                Map<String, String> params = new HashMap<String, String>();
                params.put("uid", temp);
                params.put("tag", "attendance_batch");

                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };

        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Expects {"batches":[{"id":..,"name":..},..]}. For example
     * {"batches":[{"id":"7","name":"A"}]} gives ids ["7"] and batch_list ["A"]. The lists are not
     * cleared first, so a second call appends again.
     */
    void parse_data(String response){
        no_data=false;
        try{

            JSONObject jsonObject=new JSONObject(response);
            JSONArray jsonArray=jsonObject.getJSONArray("batches");
            for(int i=0;i<jsonArray.length();i++){
                JSONObject object=(JSONObject)jsonArray.get(i);
                Log.e("test",object.getString("id"));
                ids.add(object.getString("id"));
                batch_list.add(String.valueOf(object.getString("name")));
                Log.e("okok","oko"+object.getString("name").toString());

            }
        }catch (Exception e){
            e.printStackTrace();
            Log.e("okok","error");
        }
        // An empty result shows the localized select_batch text as the only entry. ids stays
        // empty, which is why no_data must block submit.
        if(batch_list.size()==0) {
            batch_list.add(getResources().getString(R.string.select_batch));
            no_data=true;
        }
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, R.layout.support_simple_spinner_dropdown_item,batch_list);
        batch.setAdapter(adapter);

    }

    void set_date(){

        // Display format in US locale and server format are separate. Picking month index 2, day 5
        // of year Y shows "…, March 05, Y" and stores "Y-03-05". DatePicker and Calendar both
        // count months from 0.
        dateFormat = new SimpleDateFormat("EEE, MMMM dd, yyyy",Locale.US);
        server_date_format=new SimpleDateFormat("yyyy-MM-dd",Locale.US);
        select_day.setTypeface(null);
        final Calendar calendar = Calendar.getInstance();
        date_dialog=new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                calendar.set(year, month, day);
                select_day.setText(dateFormat.format(calendar.getTime()));
                timestamp_data=server_date_format.format(calendar.getTime());
            }
        },calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
        // The field shows the localized "today" label rather than a formatted date, while
        // timestamp_data still holds today's date in server form.
        select_day.setText(getString(R.string.today));
        timestamp_data=server_date_format.format(calendar.getTime());
        // Submit's listener is attached here rather than in intiltise, once timestamp_data has its
        // default.
        sent.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.closeImageView) {
            finish();
        }
        // While no_data is set, both the date field and submit only raise the please_check_input
        // toast.
        if(!no_data) {
            if (v == select_day) {
                date_dialog.show();
            } else if (v == sent) {
                try {
                    Intent intent = new Intent(getApplicationContext(), attendance_take.class);
                    intent.putExtra("batch", String.valueOf(batch.getSelectedItem()));
                    intent.putExtra("timestamp", timestamp_data);
                    // The id is looked up by the spinner's selected position in ids. An
                    // out-of-range or missing selection throws, and the catch shows the
                    // check_inputs toast instead of navigating.
                    intent.putExtra("batch_id",String.valueOf(ids.get(batch.getSelectedItemPosition())));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.check_inputs), Toast.LENGTH_SHORT).show();
                }

            }
            Log.e("data", timestamp_data);
        }
        else {
            Toast.makeText(attendances_entry.this, getResources().getString(R.string.please_check_input), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Posts date, uid and batch name. Success and failure both open attendance_take with batch and
     * timestamp, but without batch_id.
     */
    void sent_server(){

        Log.e("data",String.valueOf(batch.getSelectedItem()+timestamp_data));

        StringRequest strReq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Intent intent = new Intent(getApplicationContext(), attendance_take.class);
                intent.putExtra("batch", String.valueOf(batch.getSelectedItem()));
                intent.putExtra("timestamp", timestamp_data);
                startActivity(intent);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Intent intent = new Intent(getApplicationContext(), attendance_take.class);
                intent.putExtra("batch", String.valueOf(batch.getSelectedItem()));
                intent.putExtra("timestamp", timestamp_data);
                startActivity(intent);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                String temp = user.get("uid");

                Map<String, String> params = new HashMap<String, String>();
                params.put("date", timestamp_data);
                params.put("uid", temp);
                params.put("batch", String.valueOf(batch.getSelectedItem()));

                return params;
            }

        };

        appcontroller.getInstance().addToRequestQueue(strReq);
    }



    /**
     * Binds views, applies the shared typefaces and attaches click handling to the close icon and
     * the date field.
     */
    void intiltise(){
        batch=(Spinner) findViewById(R.id.batch_drop_down);
        select_day=(EditText)findViewById(R.id.day);
        sent=(Button)findViewById(R.id.submit);
        closeImageView = (ImageView)findViewById(R.id.closeImageView);

        header_select_batch=(TextView)findViewById(R.id.header_select_batch);
        header_take_attendance=(TextView)findViewById(R.id.header_take_attendance);

        header_select_batch.setTypeface(headerTypeface);
        header_take_attendance.setTypeface(headerTypeface);

        select_day.setTypeface(descriptionTypeface);
        sent.setTypeface(subheaderTypeface);

        closeImageView.setOnClickListener(this);
        select_day.setOnClickListener(this);
    }

}
