/*
 * Fetches a student's profile with one authenticated POST request and shows it in four sections:
 * personal, contact, emergency and parents. onCreateView reads the logged-in user from the local
 * database, the fragment arguments and two shared-preference values, then binds the views in
 * initialise before connetserver queues the request, because the response callbacks use the
 * progress bar, lists and labels that initialise sets. parseProfileJson fills three recycler views
 * from the JSON reply and adds a clickable TextView for each parent entry. Tapping a contact item
 * goes through checkSinglePermission, which either calls makeCall at once or asks for CALL_PHONE
 * and leaves onRequestPermissionsResult to dial the number kept in number1.
 */
package fragments;

import Database.SQLiteHandler;

import adapter.ProfileAdapter;
import adapter.ProfileAdapterThree;
import adapter.ProfileAdapterTwo;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
import com.jaltetor.iqss.CommonProfileActivity;
import com.jaltetor.iqss.R;

import data.ProfileModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mailbox.customLinear_layout;

import org.json.JSONArray;
import org.json.JSONObject;

import support.FontTypeface;

public class StudentProfileFragment extends Fragment {
    private ProgressBar progressBar1;
    private RecyclerView recyclerView1, recyclerView2, recyclerView3;
    private TextView message_label, message_label1, message_label2, message_label3;
    private ArrayList<ProfileModel> feedItems1, feedItems2, feedItems3;
    private String uid, user_type, student_id, batch_id, type;
    private LinearLayout student_layout;
    private ProfileAdapterTwo profileAdapterTwo;
    private ProfileAdapterThree profileAdapterThree;
    private ProfileAdapter profileAdapterOne;
    /**
     * Request code shared by every requestPermissions call here and matched in
     * onRequestPermissionsResult, so that handler can tell its own CALL_PHONE result apart.
     */
    private static final int SINGLE_REQUEST = 125;
    private String auth_key, studentId, module;
    private FontTypeface typefaces;
    private Typeface headerTypeface;
    private Typeface subheaderTypeface;
    private Typeface descriptionTypeface;
    private Typeface tagTypeface;
    private LinearLayout container_layout;
    boolean flag1 = false, flag2 = false;
    private View view_id;
    /**
     * Phone number of the last tapped contact item. It is stored because a permission request
     * carries no number, and onRequestPermissionsResult dials it after the grant arrives.
     */
    private String number1 = "";
    /**
     * One layout object for each recycler view. Each is created once in initialise and reused on
     * every parse, so a recycler view keeps the same manager when its section is rebuilt.
     */
    customLinear_layout customLinear_layout1;
    customLinear_layout customLinear_layout2;
    customLinear_layout customLinear_layout3;
    private SharedPreferences prefs;

    public StudentProfileFragment() {

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_profile_new, container, false);
        SQLiteHandler db = new SQLiteHandler(getActivity());
        HashMap<String, String> user = db.getUserDetails();

        // HashMap.get returns null for a missing key. A null user_type makes getParams throw at
        // its first comparison, and its catch then sends an empty parameter map.
        uid = user.get("uid");
        user_type = user.get("user_type");
        // The database is closed as soon as the two values are read; nothing later in this
        // fragment uses it.
        db.close();
        typefaces = new FontTypeface(getActivity());
        headerTypeface = typefaces.getHeaderTypeface();

        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();

        // Arguments are optional. Without them, student_id, module, batch_id and type stay null,
        // and batch_id is passed on as null when a parent entry is tapped.
        if (getArguments() != null) {
            student_id = getArguments().getString("student_id");
            module = getArguments().getString("module");
            batch_id = getArguments().getString("batch_id");
            type = getArguments().getString("type");
        }
        // Falls back to an empty string when no key is stored, and getHeaders sends it as it is.
        auth_key = getActivity().getSharedPreferences("SHARE_KEY", 0).getString("AUTH_KEY", "");
        studentId = getActivity().getSharedPreferences("MODE", 0).getString("ID", "");
        initialise(view);
        // The request runs asynchronously, so the view is returned at once. Volley delivers the
        // reply on the main thread, where the sections are filled.
        connetserver();
        return view;
    }

    private void connetserver() {


        // POSTs to the configured API URL. The body comes from getParams and the header from
        // getHeaders below.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The progress bar is hidden in both the success and the error callback, so it
                // disappears whatever the outcome.
                progressBar1.setVisibility(View.GONE);
                Log.e("data", response);
                // A NullPointerException thrown while parsing is discarded here; parseProfileJson
                // catches every other exception itself.
                try {
                    parseProfileJson(response);
                } catch (NullPointerException e) {
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar1.setVisibility(View.GONE);
                // getString needs an attached fragment, so the toast is skipped if the reply
                // arrives after the fragment has been removed.
                if (isAdded())
                    Toast.makeText(getActivity(),getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {

                    // Example: user_type "2" sends {uid, type=1, tag=profile}. Any other value
                    // also adds id=student_id and sends type=2.
                    if (user_type.equals("2")) {
                        params.put("uid", uid);
                        params.put("type", "1");
                        params.put("tag", "profile");
                    } else {

                        params.put("uid", uid);
                        params.put("id", student_id);
                        params.put("type", "2");
                        params.put("tag", "profile");
                    }
                    Log.e("map", params.toString());
                } catch (NullPointerException ignored) {
                }

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every request carries auth_key under the Authorization-Key header.
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization-Key", auth_key);
                return params;
            }


        };

        // Queued on the shared queue that the appcontroller singleton returns.
        appcontroller.getInstance().addToRequestQueue(strReq);

    }

    private void initialise(View viewObject) {
        // Each RecyclerView needs its own layout manager instance, so three separate objects are
        // built.
        customLinear_layout1 = new customLinear_layout(getActivity());
        customLinear_layout2 = new customLinear_layout(getActivity());
        customLinear_layout3 = new customLinear_layout(getActivity());

        TextView personal = (TextView) viewObject.findViewById(R.id.labels);
        personal.setTypeface(headerTypeface);
        TextView contact = (TextView) viewObject.findViewById(R.id.labels11);
        contact.setTypeface(headerTypeface);
        TextView emergency = (TextView) viewObject.findViewById(R.id.textview1);
        emergency.setTypeface(headerTypeface);
        TextView guardian = (TextView) viewObject.findViewById(R.id.guardianLabel);
        guardian.setTypeface(headerTypeface);


        // Empty-state labels. message_label belongs to parents, message_label1 to personal,
        // message_label2 to contact and message_label3 to emergency, as parseProfileJson uses
        // them.
        message_label = (TextView) viewObject.findViewById(R.id.message_label);
        message_label1 = (TextView) viewObject.findViewById(R.id.message_label1);
        message_label2 = (TextView) viewObject.findViewById(R.id.message_label2);
        message_label3 = (TextView) viewObject.findViewById(R.id.message_label3);//for emergency

        message_label.setTypeface(descriptionTypeface);
        message_label1.setTypeface(descriptionTypeface);
        message_label2.setTypeface(descriptionTypeface);
        message_label3.setTypeface(descriptionTypeface);

        student_layout = (LinearLayout) viewObject.findViewById(R.id.student_layout);
        recyclerView1 = (RecyclerView) viewObject.findViewById(R.id.recyclerView1);
        recyclerView2 = (RecyclerView) viewObject.findViewById(R.id.recyclerView2);
        recyclerView3 = (RecyclerView) viewObject.findViewById(R.id.recyclerView3);
        recyclerView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });


        // The lists are created once and cleared on each parse. Each adapter is built with the
        // same list object, so notifyDataSetChanged shows the new contents.
        feedItems1 = new ArrayList<>();
        feedItems2 = new ArrayList<>();
        feedItems3 = new ArrayList<>();


        progressBar1 = (ProgressBar) viewObject.findViewById(R.id.progressBar1);


    }

    /**
     * Sections are handled in the order emergency, personal, parents, contact. A JSON error, such
     * as a missing title or value key or a non-numeric parent id, jumps to the outer catch and
     * leaves every later section unfilled, but the adapter refresh at the end still runs.
     */
    private void parseProfileJson(String response) {
        try {
            Log.e("profile_json", response);
            JSONObject jsonObject = new JSONObject(response);
            try {
                if (!feedItems3.isEmpty())
                    feedItems3.clear();
            } catch (Exception e) {
            }


            // Each list section follows one pattern: a key holding a non-empty array fills the
            // list and attaches a new adapter, while an empty array or a missing key shows the
            // section's label. Example: an emergency array of 2 entries gives 2 rows, and [] shows
            // message_label3.
            if (jsonObject.has("emergency_primary_fields")) {
                JSONArray jArray3 = jsonObject.getJSONArray("emergency_primary_fields");
                if (jArray3.length() != 0) {
                    for (int i = 0; i < jArray3.length(); i++) {
                        JSONObject jsonObject1 = jArray3.getJSONObject(i);
                        ProfileModel item = new ProfileModel();
                        item.setTitle(jsonObject1.getString("title"));
                        item.setValue(jsonObject1.getString("value"));
                        feedItems3.add(item);
                    }
                    profileAdapterThree = new ProfileAdapterThree(getActivity(), feedItems3, auth_key);
                    recyclerView3.setLayoutManager(customLinear_layout3);
                    recyclerView3.setAdapter(profileAdapterThree);
                } else
                    message_label3.setVisibility(View.VISIBLE);
                // Refreshes only when an adapter exists, which may come from an earlier parse if
                // this array was empty.
                if (profileAdapterThree != null)
                    profileAdapterThree.notifyDataSetChanged();
            } else {
                message_label3.setVisibility(View.VISIBLE);
            }


            if (jsonObject.has("personal_fields")) {


                JSONArray jArrayPersonal = jsonObject.getJSONArray("personal_fields");
                try {
                    if (!feedItems1.isEmpty())
                        feedItems1.clear();

                } catch (Exception e) {


                }

                if (jArrayPersonal.length() != 0) {

                    for (int i = 0; i < jArrayPersonal.length(); i++) {

                        JSONObject jsonObject2 = jArrayPersonal.getJSONObject(i);
                        ProfileModel item = new ProfileModel();
                        item.setTitle(jsonObject2.getString("title"));
                        item.setValue(jsonObject2.getString("value"));
                        feedItems1.add(item);

                    }
                    profileAdapterOne = new ProfileAdapter(getActivity(), feedItems1, auth_key);
                    recyclerView1.setLayoutManager(customLinear_layout1);
                    recyclerView1.setAdapter(profileAdapterOne);
                } else
                    message_label1.setVisibility(View.VISIBLE);
                if (profileAdapterOne != null)
                    profileAdapterOne.notifyDataSetChanged();
            } else {
                message_label1.setVisibility(View.VISIBLE);
            }


            // The parents label is shown for an empty array or a missing key, and hidden
            // explicitly when at least one parent is present.
            if (jsonObject.has("parents")) {
                JSONArray jArrayParents = jsonObject.getJSONArray("parents");
                if (jArrayParents.length() == 0) {
                    message_label.setVisibility(View.VISIBLE);
                } else {
                    message_label.setVisibility(View.GONE);
                }

                for (int i = 0; i < jArrayParents.length(); i++) {
                    JSONObject student = jArrayParents.getJSONObject(i);
                    final TextView student_ = new TextView(getActivity());


                    // The parent's id becomes the view id and is read back when the view is
                    // clicked. Example: "42" gives view id 42, and the click sends the extra "42".
                    // A non-numeric id throws NumberFormatException and ends parsing before the
                    // contact section.
                    student_.setId(Integer.parseInt(student.getString("id")));
                    student_.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_see_more, 0, 0, 0);
                    student_.setGravity(Gravity.CENTER);
                    student_.setText(student.getString("name") + "(" + student.getString("relation") + ")");
                    // Opens CommonProfileActivity with this parent's id, the fixed module
                    // "student_profile", this fragment's batch_id and type "3".
                    student_.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent i = new Intent(getActivity(), CommonProfileActivity.class);
                            i.putExtra("id", "" + student_.getId());
                            Log.e("selected_id", "" + student_.getId());
                            i.putExtra("module", "student_profile");
                            i.putExtra("batch_id", batch_id);
                            i.putExtra("type", "3");
                            startActivity(i);
                        }
                    });

                    student_.setTextColor(Color.parseColor("#4b4fd3"));
                    student_.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    // Each parent's TextView is appended below those already in student_layout.
                    student_layout.addView(student_);
                }
            } else {
                message_label.setVisibility(View.VISIBLE);
            }

            if (jsonObject.has("contact_fields")) {
                JSONArray jArrayContact = jsonObject.getJSONArray("contact_fields");
                try {
                    if (!feedItems2.isEmpty())
                        feedItems2.clear();
                } catch (Exception e) {
                }

                if (jArrayContact.length() != 0) {
                    for (int i = 0; i < jArrayContact.length(); i++) {
                        JSONObject jsonObject1 = jArrayContact.getJSONObject(i);
                        ProfileModel item = new ProfileModel();
                        // Only entries that carry an is_phone key store their value as the phone
                        // number that the tap handler passes on.
                        if (jsonObject1.has("is_phone")) {
                            item.setPhone(jsonObject1.getString("value"));
                        }
                        item.setTitle(jsonObject1.getString("title"));
                        item.setValue(jsonObject1.getString("value"));
                        feedItems2.add(item);
                    }
                    recyclerView2.setLayoutManager(customLinear_layout2);
                    // The adapter is built inline with a click listener. A tap saves the item's
                    // phone in number1 and then goes through the permission check.
                    recyclerView2.setAdapter(new ProfileAdapterTwo(getActivity(), feedItems2, auth_key, new ProfileAdapterTwo.OnItemClickListener() {
                        @Override
                        public void onItemClick(ProfileModel item) {
                            number1 = item.getPhone();
                            checkSinglePermission(number1);
                        }
                    }));
                } else
                    message_label2.setVisibility(View.VISIBLE);
                {
                    if (profileAdapterTwo != null)
                        profileAdapterTwo.notifyDataSetChanged();
                }

            } else {
                message_label2.setVisibility(View.VISIBLE);
            }


        } catch (Exception e) {
            e.printStackTrace();
            progressBar1.setVisibility(View.GONE);
        }
        // Runs after both success and failure, refreshing whichever adapters exist.
        if (profileAdapterOne != null)
            profileAdapterOne.notifyDataSetChanged();
        if (profileAdapterTwo != null)
            profileAdapterTwo.notifyDataSetChanged();
        if (profileAdapterThree != null)
            profileAdapterThree.notifyDataSetChanged();
    }

    /**
     * With CALL_PHONE granted, dials at once. Otherwise it shows an indefinite Snackbar whose
     * ENABLE action asks again when the system says a rationale is due, or asks directly. Requests
     * are only issued on API 23 and above.
     */
    private void checkSinglePermission(String number1) {
        int hasGroupStoragePermission = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
        if (hasGroupStoragePermission != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CALL_PHONE)) {
                Snackbar.make(getActivity().findViewById(android.R.id.content), "Please Grant Permissions to call",
                        Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (Build.VERSION.SDK_INT >= 23) {
                                    // Fragment.requestPermissions sends the result to this
                                    // fragment's onRequestPermissionsResult rather than to the
                                    // activity.
                                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, SINGLE_REQUEST);
                                }
                            }
                        }).show();
            } else {
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, SINGLE_REQUEST);
                }
            }

        } else {

            makeCall(number1);
        }
    }


    /**
     * For SINGLE_REQUEST, a grant dials number1. A denial with results does nothing. An empty
     * result array, which comes from an interrupted request, shows a Snackbar offering to ask
     * again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

        Log.e("inside", "0");
        switch (requestCode) {


            case SINGLE_REQUEST:
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        makeCall(number1);
                    }
                } else {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), "Please Grant Permissions to make call",
                            Snackbar.LENGTH_INDEFINITE).setAction("ENABLE",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, SINGLE_REQUEST);
                                    }
                                }
                            }).show();
                }
                break;
        }
    }

    /**
     * ACTION_CALL places the call without a confirmation screen and needs CALL_PHONE. Example:
     * "5551234" becomes the URI "tel:5551234".
     */
    public void makeCall(String number) {
        Intent i = new Intent(Intent.ACTION_CALL);
        i.setData(Uri.parse("tel:" + number));
        startActivity(i);

    }
}
