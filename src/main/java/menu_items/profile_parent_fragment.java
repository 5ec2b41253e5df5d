/*
 * Shows a profile screen with a name, an email, a fingerprint status badge and a two-tab pager.
 * onCreateView reads the locally stored user row, the optional fragment arguments and the saved
 * auth key, then intilise binds the views and wires the tabs to the pager. onStart shows the local
 * name and email at once when user_type is "1", then posts a profile request through the app-wide
 * Volley queue. The server reply goes to parse_data, which replaces the name and email only where
 * they differ from the local values and colours the fingerprint badge.
 */
package menu_items;

import Database.SQLiteHandler;

import adapter.ParentProfileAdapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.jaltetor.iqss.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import support.FontTypeface;

public class profile_parent_fragment extends Fragment {





    private TabLayout tabLayout ;
    private ViewPager viewPager ;
    TextView name;
    Toolbar toolbar ;
    String uid,db_userId;
    private SQLiteHandler db;
    CircularImageView profile_pic;
    ProgressBar profile_pic_progress;
    Dialog dialog ;
    ProgressBar progressBar;
    private String auth_key;
    private Context context;
    private FontTypeface typefaces;
    private View view;
    TextView email;
    private Typeface subheaderTypeface , descriptionTypeface;
    private String name_ ,email_ ,mail,user_type , student_id , full_name;
    private TextView fingerprint;
    /**
     * Starts as an empty string so that, when no arguments are passed, the module check in
     * getParams compares against "" and picks type "1".
     */
    private String module = "";
    private String type;
    private String batch_id;


    @SuppressLint("NewApi")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // setStatusBarColor exists only from API 21, which the SuppressLint covers. The
        // background-drawing flag must be set and the translucent flag cleared, or the colour
        // would not show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            Window window = this.getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.dashboard_blue));
        }
        view =  inflater.inflate(R.layout.profile_parent_fragment, container, false);
        context = getActivity();
        typefaces = new FontTypeface(getActivity());
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        db = new SQLiteHandler(getActivity());
        // The stored row is read once into fields, so the database is closed right after.
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        db_userId = user.get("id");
        user_type = user.get("user_type");
        name_ = user.get("name");
        email_ = user.get("email");


        db.close();

        // Arguments are optional. Without them student_id, type and batch_id stay null, and they
        // are passed to the adapter as null.
        if(getArguments() != null){


            student_id = getArguments().getString("student_id");
            module  = getArguments().getString("module");
            type = getArguments().getString("type");
            batch_id = getArguments().getString("batch_id");

        }

        SharedPreferences auth_api = getActivity().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);

        // Falls back to an empty string when no key has been stored, and that value is still sent
        // as the request header.
        auth_key = auth_api.getString("AUTH_KEY", "");
        // Must run after the arguments are read, because the pager adapter is built from
        // student_id, module, type and batch_id.
        intilise(view);
        return view;


    }


    @Override
    public void onStart() {
        super.onStart();

        // Local values give an immediate display. A later server reply may overwrite them.
        if(user_type.equals("1")){
            if(name_ != null ){
                name.setText(name_);
                email.setText(email_);
            }
        }
        // Runs on every start, so returning to the screen refetches the profile.
        connetserver();
    }

    private void connetserver() {

        // On success the spinner is hidden before parsing. On error only the spinner is hidden,
        // and whatever text is already shown stays.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("responzz" , response);
                        progressBar.setVisibility(View.GONE);
                        parse_data(response);
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // For user_type "1" with module "student_profile" the fields are uid, type "3" and
                // id. For user_type "1" with any other module they are uid and type "1". For any
                // other user_type they are uid, id and type "3". Every request adds tag "profile".
                if(user_type.equals("1")){
                    params.put("uid" ,uid );
                    if(module.equals("student_profile")){
                        params.put("type" ,"3" );
                        params.put("id" ,student_id );

                    }else{
                        params.put("type" ,"1" );
                    }

                }else{
                    params.put("uid" ,uid );
                    params.put("id" ,student_id );
                    params.put("type" ,"3" );
                }
                params.put("tag" ,"profile" );
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization-Key", auth_key);
                return params;
            }
        };
        appcontroller.getInstance().addToRequestQueue(strReq);


    }



    /**
     * Expects a JSON object. getString throws when a key is missing, and the catch then skips
     * every later step. For example, a reply without "email" leaves the fingerprint badge
     * untouched.
     */
    public void parse_data(String jsonArray){

        try {
            JSONObject jsonObj = new JSONObject(jsonArray);
            if (!TextUtils.isEmpty(jsonObj.getString("name"))) {
                // A server name equal to the locally stored one is not written again.
                if (!jsonObj.getString("name").equals(name_)){
                    name.setText(jsonObj.getString("name"));
                }

            }
            if (!TextUtils.isEmpty(jsonObj.getString("email"))){
                if (!jsonObj.getString("email").equals(email_)){
                    email.setText(jsonObj.getString("email"));
                }
            }

            // The key is optional. "1" gives the green badge, any other value gives red, and if
            // the key is absent the badge stays as it was.
            if(jsonObj.has("biometric_registration_status")){

                if(jsonObj.getString("biometric_registration_status").equals("1")) {

                    fingerprint.setBackgroundResource(R.drawable.fingerprint_green);
                }else{
                    fingerprint.setBackgroundResource(R.drawable.fingerprint_red);

                }
            }



        } catch (Exception e) {



            // Malformed JSON or missing keys are only printed, and the screen keeps its current
            // values.
            e.printStackTrace();



        }


    }
    private void intilise(View view) {
        profile_pic = (CircularImageView) view.findViewById(R.id.profile);


        name = (TextView) view.findViewById(R.id.name);
        email = (TextView) view.findViewById(R.id.email);
        name.setTypeface(descriptionTypeface);
        email.setTypeface(descriptionTypeface);
        profile_pic_progress = (ProgressBar) view.findViewById(R.id.progressBar_profile_pic);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        fingerprint = (TextView) view.findViewById(R.id.fingerprint);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // The adapter receives the tab count, so adding a tab here also changes the page count it
        // is given.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.profile)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.student)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);


        ParentProfileAdapter adapter = new ParentProfileAdapter(getChildFragmentManager(), tabLayout.getTabCount(),   student_id ,module , type , batch_id);
        viewPager.setAdapter(adapter);
        // These listeners link the two views both ways. Swiping the pager selects the matching
        // tab, and tapping a tab moves the pager to that tab's position.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {


            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

}
