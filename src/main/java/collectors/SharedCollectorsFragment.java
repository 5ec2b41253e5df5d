/*
 * Shows the collectors shared with the signed-in user. When the view is created it reads the
 * user's uid and email from the local SQLite store, the student_id and Intent extras from the host
 * activity, and an auth key from shared preferences, then posts a level-4 "collectors" request.
 * The JSON reply becomes CollectorModel rows that feed a SharedCollectorsListAdapter, and a
 * spinner overlay stays up until the first reply or error arrives. Tapping a row's phone number
 * stores it in number1 and runs the CALL_PHONE permission flow; the result callback reuses that
 * stored number to place the call.
 */
package collectors;

import Database.SQLiteHandler;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.victor.loading.rotate.RotateLoading;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.UserHomeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.ModuleFontTypeFace;

public class SharedCollectorsFragment extends Fragment {
    private RecyclerView listView;

    TextView no_resultTextView;
    private RotateLoading progressBar;
    private FrameLayout progress_view;
    /**
     * uid and email are sent as request parameters and auth_key as the Authorization-Key header;
     * student_id and intent are read from the activity extras but stay null when there are none.
     */
    private String uid,email,user_type,student_id,auth_key;

    /**
     * The one list instance filled by parsejson and handed to the adapter, so the adapter reads
     * the same rows the parser appended.
     */
    private ArrayList<CollectorModel> arrayList;

    private LinearLayoutManager layoutManager;

    private SharedCollectorsListAdapter adapter;

    private Handler handler;

    private ModuleFontTypeFace typeFace;
    private Typeface headerTypeface, subheaderTypeface;

    private String intent;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult to
     * recognise the CALL_PHONE answer.
     */
    private static final int SINGLE_REQUEST = 125;
    /**
     * Keeps the last tapped phone number so the call can still be placed after the asynchronous
     * permission grant, when the original argument is no longer available.
     */
    private String number1 = "";
    private TextView log_create;
    private CardView create_log_layout;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when this screen opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        View view = inflater.inflate(R.layout.shared_collectors_layout, container, false);

        // User details are read once per view creation, and the handle is closed straight after
        // the map is copied into fields.
        SQLiteHandler db = new SQLiteHandler(getActivity());
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        email = user.get("email");
        user_type=user.get("user_type");
        db.close();

        no_resultTextView = (TextView)view. findViewById(R.id.no_resultTextView);

        typeFace = new ModuleFontTypeFace(getActivity());
        headerTypeface = typeFace.getHeaderTypeface();
        subheaderTypeface = typeFace.getSubheaderTypeface();

        // Extras come from the host activity's intent rather than from fragment arguments, so this
        // fragment depends on how the activity was launched.
        Bundle bundle=getActivity().getIntent().getExtras();
        if (bundle!=null)
        {
            student_id=bundle.getString("student_id");
            intent=bundle.getString("Intent");
        }

        // A missing key yields the empty default, which is still sent unchanged as the header
        // value.
        SharedPreferences sp = getActivity().getSharedPreferences("SHARE_KEY", 0);
        auth_key = sp.getString("AUTH_KEY", "");

        // Runs after the fields above are set, because the request it starts reads uid, email and
        // auth_key when Volley builds the body and headers.
        initialize(view);

        return  view;
    }

    private void initialize(View view) {

        handler = new Handler();

        progress_view = (FrameLayout) view.findViewById(R.id.progress_view);
        progressBar = (RotateLoading) view.findViewById(R.id.progressBar);
        // The spinner keeps turning until either the success or the error listener stops it.
        progressBar.start();

        listView = (RecyclerView) view.findViewById(R.id.main_recycler);
        listView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // The list must exist before loadFirstPage, since both response paths read or append to
        // it.
        arrayList = new ArrayList<>();

        loadFirstPage();


        // Created after the request is queued, which still works: Volley delivers callbacks later
        // on the main thread, so parsejson cannot run before this line does.
        layoutManager = new LinearLayoutManager(getActivity());


        // Logs 0 here, because the reply has not been delivered yet when initialize returns.
        Log.e("size",""+arrayList.size());

    }

    /**
     * Posts form fields tag=collectors, level=4, uid and email with the auth header to the shared
     * API URL; the reply is handled on the main thread by parsejson.
     */
    private void loadFirstPage()
    {

        StringRequest stringRequest=new StringRequest(com.android.volley.Request.Method.POST, appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // The no-result text is hidden before parsing, and parsejson shows it
                        // again only when the collectors array is empty.
                        no_resultTextView.setVisibility(View.GONE);
                        progress_view.setVisibility(View.GONE);
                        progressBar.stop();

                        Log.e("volly",response);
                        // The fragment may be detached by the time the reply arrives; parsejson
                        // needs getResources and getActivity, so it is skipped then.
                        if (response != null && isAdded())
                        {
                            parsejson(response);
                        }
                    }
                } ,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        progress_view.setVisibility(View.GONE);
                        progressBar.stop();

                        // On failure the list is re-enabled only if earlier rows exist; with
                        // nothing loaded the overlay simply disappears.
                        if (!arrayList.isEmpty()) {
                            listView.setEnabled(true);

                        }

                        Log.e("volly", "Registration Error: " + error.getMessage());

                        // getString needs an attached context, hence the guard before the toast.
                        if (isAdded()) {
                            Toast.makeText(getActivity(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                        }
                    }
                }) {

            // Volley calls this lazily while encoding the POST body, so the field values are read
            // at send time, not when the request object is built.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("tag", "collectors");
                params.put("uid",uid);
                params.put("level","4");
                params.put("email",email);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);

                return headers;
            }
        };

        // 5000 ms timeout with Volley's default retry count; a backoff multiplier of 1.0 keeps
        // every retry at 5000 ms instead of growing it.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        appcontroller.getInstance().addToRequestQueue(stringRequest);
    }



    /**
     * Turns the reply into CollectorModel rows and attaches the adapter. Nothing happens unless
     * both "status" and "collectors" keys are present; the status value itself is not checked.
     */
    private void  parsejson(String response) {
        try {

            JSONObject jsonObject = new JSONObject(response);

            if (jsonObject.has("status") && jsonObject.has("collectors"))
            {
                // Reading the value as a string and reparsing it accepts either a real JSON array
                // or an array encoded as a string.
                JSONArray jsonArray = new JSONArray(jsonObject.getString("collectors"));

                // For an empty array the message is shown, the loop adds nothing, and an empty
                // adapter is still attached below.
                if (jsonArray.length()==0 && isAdded())
                {
                    no_resultTextView.setVisibility(View.VISIBLE);
                    no_resultTextView.setText(getResources().getString(R.string.no_shared_collectors));
                }

                Log.e("size",""+jsonArray.length());

                for (int i=0;i<jsonArray.length();i++)
                {
                    JSONObject json_data = (JSONObject) jsonArray.get(i);
                    CollectorModel collectorModel = new CollectorModel();

                    // "id" is the only required key: if it is absent, getString throws, the parse
                    // jumps to the catch block, and earlier rows stay in arrayList with no adapter
                    // attached. Every other field is copied only when present and otherwise keeps
                    // the model's default.
                    collectorModel.setId(json_data.getString("id"));

                    if (json_data.has("collector_id"))
                    {
                        collectorModel.setCollector_id(json_data.getString("collector_id"));
                    }

                    if (json_data.has("name"))
                    {
                        collectorModel.setName(json_data.getString("name"));
                    }

                    if (json_data.has("identifier"))
                    {
                        collectorModel.setIdentifier(json_data.getString("identifier"));
                    }

                    if (json_data.has("category"))
                    {
                        collectorModel.setCategory(json_data.getString("category"));
                    }

                    if (json_data.has("sex"))
                    {
                        collectorModel.setSex(json_data.getString("sex"));
                    }

                    if (json_data.has("phone"))
                    {
                        collectorModel.setPhone(json_data.getString("phone"));
                    }

                    if (json_data.has("occupation"))
                    {
                        collectorModel.setOccupation(json_data.getString("occupation"));
                    }

                    if (json_data.has("address"))
                    {
                        collectorModel.setAddress(json_data.getString("address"));
                    }

                    if (json_data.has("age"))
                    {
                        collectorModel.setAge(json_data.getString("age"));
                    }

                    if (json_data.has("passport"))
                    {
                        collectorModel.setPassport(json_data.getString("passport"));
                    }

                    if (json_data.has("created_by"))
                    {
                        collectorModel.setCreated_by(json_data.getString("created_by"));
                    }

                    if (json_data.has("created_date"))
                    {
                        collectorModel.setCreated_date(json_data.getString("created_date"));
                    }

                    if (json_data.has("status_value"))
                    {
                        collectorModel.setStatus_value(json_data.getString("status_value"));
                    }

                    if (json_data.has("status"))
                    {
                        collectorModel.setStatus(json_data.getString("status"));
                    }

                    if (json_data.has("shared_by"))
                    {
                        collectorModel.setShared_by(json_data.getString("shared_by"));
                    }

                    if (json_data.has("shared_date"))
                    {
                        collectorModel.setShared_date(json_data.getString("shared_date"));
                    }

                    arrayList.add(collectorModel);

                }

                // The layout manager is attached only on a successfully parsed reply, so after a
                // network error the RecyclerView has none.
                listView.setLayoutManager(layoutManager);

                // Phone taps in the list arrive here; the number is saved in number1 before the
                // permission check, because a grant arrives later in onRequestPermissionsResult.
                SharedCollectorsListAdapter.OnItemClickListener listener = new SharedCollectorsListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(CollectorModel item) {

                        number1 = item.getPhone();
                        checkSinglePermission(number1);

                    }
                };

                // A fresh adapter is built on each parse, sharing arrayList so rows appended above
                // are what it displays.
                listView.setAdapter(new SharedCollectorsListAdapter(getActivity(),arrayList,auth_key, listener));

                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        } catch(JSONException je) {
            // A malformed reply leaves the list unattached; the overlay and spinner are shut down
            // here as well.
            progress_view.setVisibility(View.GONE);
            progressBar.stop();

            je.printStackTrace();
        }
    }


    /**
     * The home item closes the host activity and reopens UserHomeActivity with CLEAR_TOP, passing
     * the modules tab id as a string extra; any other item only closes the host activity. Both
     * paths play the same transition animation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.homeMenu){

            getActivity().finish();
            Intent intent = new Intent(getActivity(), UserHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("FRAGMENT",String.valueOf(R.id.tab_modules));
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.in, R.anim.out);
        }
        else {

            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.in, R.anim.out);

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Three outcomes: call at once when CALL_PHONE is already granted; show an explanatory
     * snackbar first when the system says a rationale is due; otherwise ask for the permission
     * directly.
     */
    private void checkSinglePermission(String number) {

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) !=
                PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.CALL_PHONE)) {

                // The snackbar is indefinite, so it stays until the user taps ENABLE, which issues
                // the permission request.
                Snackbar.make(getActivity().findViewById(android.R.id.content), "Please Grant Permissions to call",
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Runtime requests are only made from API 23 on; below that
                                // nothing is requested here.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                            SINGLE_REQUEST);
                                }
                            }
                        }).show();
            } else {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                            SINGLE_REQUEST);
                }
            }
        } else {

            // Uses the passed number directly, which equals number1 when called from the item
            // listener.
            makeCall(number);
        }
    }


    /**
     * Only the SINGLE_REQUEST code is handled, and only grantResults[0] is read because a single
     * permission was requested. A denial with results does nothing; an empty result array, as when
     * the request is interrupted, re-offers the request through a snackbar.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull  String[] permissions, @NonNull  int[] grantResults) {

        Log.e("inside","0");
        if (requestCode == SINGLE_REQUEST ) {

            if (grantResults.length > 0) {

                int storage = grantResults[0];

                boolean storageAccepted = storage == PackageManager.PERMISSION_GRANTED;


                if (storageAccepted ) {

                    // number1 supplies the number, since the original tap argument is gone by the
                    // time this callback runs.
                    makeCall(number1);
                }

            } else {
                Snackbar.make(getActivity().findViewById(android.R.id.content), "Please Grant Permissions to make call",
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE},
                                            SINGLE_REQUEST);
                                }
                            }
                        }).show();

            }
        }
        }

    /**
     * Starts an ACTION_CALL intent for a tel: URI built by concatenating the number; callers reach
     * it only after CALL_PHONE is granted.
     */
    public void makeCall(String number) {

        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:"+number));
        startActivity(callIntent);

    }

}
