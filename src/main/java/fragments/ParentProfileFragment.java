/*
 * Shows a profile as two lists, personal fields and contact fields, both filled from one
 * authenticated POST to the API made when the view is created. onCreateView loads fonts, the
 * stored auth key, the user's type and id from the local database and the fragment arguments, then
 * calls initialise to bind views and create empty lists, and only then calls connetserver. The
 * response goes to parse_data, which turns each JSON section into ProfileModel rows and sets an
 * adapter per list. Tapping a contact row stores its phone in number1 and runs
 * checkSinglePermission. The permission result callback reads that same field to place the call
 * through makeCall.
 */
package fragments;

import Database.SQLiteHandler;

import adapter.ProfileAdapter;
import adapter.ProfileAdapterTwo;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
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

import data.ProfileModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mailbox.customLinear_layout;

import org.json.JSONArray;
import org.json.JSONObject;

import support.FontTypeface;

public class ParentProfileFragment extends Fragment{

    /**
     * recyclerView1 lists the personal fields and recyclerView2 the contact fields.
     */
    private RecyclerView recyclerView1,recyclerView2;
    private Typeface headerTypeface,subheaderTypeface,descriptionTypeface,tagTypeface;
    private View view_id;
    private FontTypeface typeface;
    private ProfileAdapterTwo profileAdapterTwo;
    private ProfileAdapter profileAdapterOne;
    /**
     * feedItems1 backs recyclerView1 and feedItems2 backs recyclerView2; both are created in
     * initialise and refilled by parse_data.
     */
    private ArrayList<ProfileModel>feedItems1,feedItems2;
    /**
     * auth_key comes from shared preferences, user_type and uId from the local user table, and
     * student_id, module and type from the fragment arguments.
     */
    private String auth_key,user_type,uId,student_id,module,type;
    boolean flag1 = false , flag2 = false ,flag3=false;
    private ProgressBar progressBar1;
    /**
     * Each list gets its own layout manager, since one layout manager can be attached to only one
     * RecyclerView at a time.
     */
    customLinear_layout customLinear_layout1;
    customLinear_layout customLinear_layout2;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult, so
     * results for other requests are ignored.
     */
    private static final int SINGLE_REQUEST = 125;
    /**
     * Holds the last tapped phone value, because the permission result callback receives no number
     * and must reuse this one.
     */
    private String number1 = "";

    /**
     * These labels start hidden in the layout and are made visible by parse_data when a section is
     * missing or has no entries.
     */
    private TextView message_label2,message_label1;

    public ParentProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Runs setup in a fixed order: fonts first, because initialise applies them, then credentials
     * and arguments, because getParams reads them when the request is sent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_parent_profile, container, false);

        typeface=new FontTypeface(getActivity());
        headerTypeface=typeface.getHeaderTypeface();
        subheaderTypeface=typeface.getSubheaderTypeface();
        descriptionTypeface=typeface.getDescriptionTypeface();
        tagTypeface=typeface.getTagTypeface();

        // If no key was stored, an empty string is used and still sent as the Authorization-Key
        // header.
        SharedPreferences sp = getActivity().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key = sp.getString("AUTH_KEY", "");

        // The helper is closed right after the read; only the copied user_type and uid values are
        // kept.
        SQLiteHandler db =new SQLiteHandler(getActivity());
        HashMap<String, String> user = db.getUserDetails();
        user_type = user.get("user_type");
        uId=user.get("uid");
        db.close();

        // Without arguments, student_id, module and type stay null.
        if (getArguments() != null) {
            student_id=getArguments().getString("student_id");
            module=getArguments().getString("module");
            type=getArguments().getString("type");
        }


        // initialise must run before connetserver, because the response callbacks use
        // progressBar1, the labels, the lists and the recycler views that it sets.
        initialise(view);
        connetserver();

        return view;
    }

    /**
     * Binds the views, applies the fonts loaded in onCreateView and creates the two layout
     * managers and the empty backing lists.
     */
    private void initialise(View view){
        customLinear_layout1 = new customLinear_layout(getActivity());
        customLinear_layout2 = new customLinear_layout(getActivity());


        TextView phpersonal_labels = (TextView)view.findViewById(R.id.labels);
        phpersonal_labels.setTypeface(headerTypeface);
        TextView contact_label = (TextView)view.findViewById(R.id.labels11);
        contact_label.setTypeface(headerTypeface);

        message_label2 = (TextView)view.findViewById(R.id.message_label2);
        message_label1 = (TextView)view.findViewById(R.id.message_label1);
        message_label2.setTypeface(descriptionTypeface);
        message_label1.setTypeface(descriptionTypeface);

        recyclerView1=(RecyclerView)view.findViewById(R.id.recyclerView1);
        recyclerView2=(RecyclerView)view.findViewById(R.id.recyclerView2);


        feedItems1 = new ArrayList<>();
        feedItems2= new ArrayList<>();
        progressBar1=(ProgressBar)view.findViewById(R.id.progressBar1);
    }

    /**
     * Queues a Volley POST through the shared appcontroller queue; the listeners run later on the
     * main thread, after onCreateView has returned.
     */
    private void connetserver() {

        StringRequest strReq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The progress bar is hidden on both success and error, so it never stays visible
                // after the request finishes.
                progressBar1.setVisibility(View.GONE);
                Log.d("respon",response);
                parse_data(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar1.setVisibility(View.GONE);
                // getString needs the fragment to be attached, so the toast is skipped if the
                // fragment was removed while the request was in flight.
                if (isAdded())
                    Toast.makeText(getActivity(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to profile url
                Map<String, String> params = new HashMap<>();
                // Builds the form body from three cases: user_type "1" with module
                // "student_profile" sends type 3 and id=student_id; user_type "1" with any other
                // module sends type 1 and no id; any other user_type sends type 3 with
                // id=student_id. Every case sends uid and tag=profile.
                if (user_type.equals("1")) {
                    params.put("uid", uId);
                    if(module.equals("student_profile")){
                        params.put("type", "3");
                        params.put("id", student_id);
                    }
                    else{
                        params.put("type", "1");
                    }
                }
                else{
                    params.put("uid", uId);
                    params.put("id", student_id);
                    params.put("type", "3");
                }
                params.put("tag", "profile");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // The stored auth key goes in a custom header, not in the form body.
                headers.put("Authorization-Key", auth_key);
                return headers;
            }

        };
        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strReq);

    }
    /**
     * Fills each section independently: a missing or empty section only shows its message label
     * and does not stop the other section from loading.
     */
    public void parse_data(String result)  {
        try {
            Log.e("profile_json",result);

            JSONObject jObj = new JSONObject(result);


            if(!jObj.has("personal_fields"))
            {
                message_label1.setVisibility(View.VISIBLE);

            }
            else {
                try {
                    // Clearing first keeps a second response from appending duplicate rows to rows
                    // already shown.
                    if (feedItems1.isEmpty() == false) {
                        feedItems1.clear();
                    }
                } catch (Exception e) {

                }
                // Each element must have string "title" and "value" keys; a missing key throws,
                // jumps to the catch below and leaves the list only partly filled.
                JSONArray jsonArray = jObj.getJSONArray("personal_fields");
                if (jsonArray.length() != 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ProfileModel item = new ProfileModel();
                        item.setTitle(jsonObject.getString("title"));
                        item.setValue(jsonObject.getString("value"));
                        feedItems1.add(item);
                    }
                    // A new adapter is created on every successful parse and bound to the same
                    // layout manager.
                    profileAdapterOne = new ProfileAdapter(getActivity(), feedItems1, auth_key);
                    recyclerView1.setAdapter(profileAdapterOne);
                    recyclerView1.setLayoutManager(customLinear_layout1);
                } else {
                    message_label1.setVisibility(View.VISIBLE);

                }
            }

            if(jObj.has("contact_fields"))
            {

                try {
                    if (feedItems2.isEmpty() == false) {
                        feedItems2.clear();
                    }
                } catch (Exception e) {

                }
                JSONArray jsonArray = jObj.getJSONArray("contact_fields");
                if (jsonArray.length() != 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ProfileModel item = new ProfileModel();
                        // Only the presence of "is_phone" is checked, not its value; such rows
                        // copy "value" into the phone field, while other rows leave the phone
                        // unset.
                        if(jsonObject.has("is_phone"))
                        {
                            item.setPhone(jsonObject.getString("value"));

                        }
                        item.setTitle(jsonObject.getString("title"));
                        item.setValue(jsonObject.getString("value"));
                        feedItems2.add(item);
                    }
                    // The adapter is passed inline and not stored in a field; its click handler
                    // saves the number before the permission check, because the result callback
                    // reads the field.
                    recyclerView2.setAdapter(new ProfileAdapterTwo(getActivity(), feedItems2, auth_key, new ProfileAdapterTwo.OnItemClickListener() {
                        @Override
                        public void onItemClick(ProfileModel item) {
                            number1 =item.getPhone();
                            checkSinglePermission(number1);
                        }
                    }));
                    recyclerView2.setLayoutManager(customLinear_layout2);
                } else {
                    message_label2.setVisibility(View.VISIBLE);
                }
                if (profileAdapterTwo != null) {
                    profileAdapterTwo.notifyDataSetChanged();
                }
            }
            else
            {

                message_label2.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            Log.e("hhhhh","error");
            e.printStackTrace();
            progressBar1.setVisibility(View.GONE);
        }
        // Runs on both the success and the failure path, so a partly filled personal list is still
        // redrawn.
        if (profileAdapterOne != null) {
            profileAdapterOne.notifyDataSetChanged();
        }

    }
    /**
     * Takes one of three paths: calls at once if CALL_PHONE is already granted; shows a snackbar
     * whose ENABLE action asks for the permission when the system says a rationale is due;
     * otherwise asks for the permission directly.
     */
    private void checkSinglePermission(String number1) { // cheking permissions for android devices version greater than marshmallow
        int CALL = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);

        if (CALL != PackageManager.PERMISSION_GRANTED) { // checking whether permissions granted or not
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {

                // Provide an additional rationale to the user. This would happen if the user denied the
                // request previously, but didn't check the "Don't ask again" checkbox.
                Snackbar.make(getActivity().findViewById(android.R.id.content), "Please Grant Permissions to call", Snackbar.LENGTH_INDEFINITE)
                        .setAction("ENABLE",
                                new View.OnClickListener() {
                                    @TargetApi(Build.VERSION_CODES.M)
                                    @Override
                                    public void onClick(View v) {
                                        // Runtime permission requests exist only from Android M
                                        // on; on older versions the permission is granted at
                                        // install, so the direct call branch is taken instead.
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                            requestPermissions(
                                                    new String[]{Manifest.permission.CALL_PHONE},
                                                    SINGLE_REQUEST);
                                        }
                                    }
                                })
                        .show();

            } else {
                // Request permission. It's possible this can be auto answered if device policy
                // sets the permission in a given state or the user denied the request
                // previously and checked "Never ask again".
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    requestPermissions(
                            new String[]{Manifest.permission.CALL_PHONE},
                            SINGLE_REQUEST);
                }
            }
        } else {
            // Uses the method parameter here, which is the same value just stored in the number1
            // field.
            makeCall(number1);

        }

    }

    /**
     * Handles only SINGLE_REQUEST: an empty result re-offers the request through a snackbar, a
     * grant places the call with the stored number, and a denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        Log.e("inside", "0");
        if (requestCode == SINGLE_REQUEST) {  // checking permissions status

            // An interrupted request returns empty arrays, so grantResults[0] is read only after
            // this length check.
            if (grantResults.length <= 0) {

                // If user interaction was interrupted, the permission request is cancelled and you
                // receive empty arrays.


                Snackbar.make(getActivity().findViewById(android.R.id.content), "Please Grant Permissions to make call", Snackbar.LENGTH_INDEFINITE)
                        .setAction("ENABLE",
                                new View.OnClickListener() {
                                    @TargetApi(Build.VERSION_CODES.M)
                                    @Override
                                    public void onClick(View v) {
                                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                            requestPermissions(
                                                    new String[]{Manifest.permission.CALL_PHONE},
                                                    SINGLE_REQUEST);
                                        }
                                    }
                                })
                        .show();
            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted, make the call
                makeCall(number1);
            }
        }
    }
    /**
     * ACTION_CALL dials at once without a confirmation screen and needs the CALL_PHONE permission.
     */
    public void makeCall(String number1) {

        Intent callIntent = new Intent(Intent.ACTION_CALL);
        // For example, the value 12345 becomes the URI "tel:12345".
        callIntent.setData(Uri.parse("tel:" + number1));

        startActivity(callIntent);
    }

}
