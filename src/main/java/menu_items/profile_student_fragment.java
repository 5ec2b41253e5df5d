/*
 * Shows a student profile screen with a name, an admission number, a fingerprint badge, a photo
 * and a two-tab pager. onCreateView loads the locally stored user row, the fragment arguments and
 * the saved auth key, then intilise binds the views and builds the pager. onStart reads the cached
 * image URL from the "IMAGE_MODE" preferences. When user_type is "2" it shows the local name and
 * cached photo at once, then posts a profile request. parse_data applies the reply, comparing the
 * server image with the cached URL held in user_image, which showDialog also reads.
 */
package menu_items;

import Database.SQLiteHandler;

import adapter.StudentProfileAdapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.jaltetor.iqss.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import support.FontTypeface;

public class profile_student_fragment extends Fragment implements View.OnClickListener {


    private TabLayout tabLayout ;
    private ViewPager viewPager ;
    TextView name;
    Toolbar toolbar ;
    String uid,db_userId;
    private SQLiteHandler db;
    CircularImageView profile_pic;
    ProgressBar profile_pic_progress;
    private String auth_key;
    private Context context;
    private FontTypeface typefaces;
    private View view;
    private Typeface headerTypeface , subheaderTypeface , descriptionTypeface , tagTypeface;
    private String name_ ,email_ ,mail,user_type , student_id , full_name;
    private TextView fingerprint;
    private String module;
    /**
     * onStart always replaces user_image with the stored URL, or "" when none is stored. new_image
     * holds the last URL the server returned.
     */
    private String user_image = " " ,new_image = " ";
    Dialog dialog ;
    TextView admission_no;
    private String batch_id;
    private String type;


    @SuppressLint("NewApi")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // setStatusBarColor exists only from API 21. The translucent flag is cleared and the
        // bar-background flag set, so the colour actually applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            Window window = this.getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.dashboard_blue));
        }
        view =  inflater.inflate(R.layout.profile_student_fragment, container, false);
        context = getActivity();
        db = new SQLiteHandler(getActivity());
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        db_userId = user.get("id");
        user_type = user.get("user_type");
        name_ = user.get("name");

        // Only the name is taken from the row, after which the database is closed.
        db.close();
        typefaces = new FontTypeface(getActivity());
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();
        // Each argument stays null if it is absent. All four values are handed to the pager
        // adapter in intilise.
        if(getArguments() != null){

            student_id = getArguments().getString("student_id");
            Log.e("idi2",student_id);
            module = getArguments().getString("module");
            batch_id = getArguments().getString("batch_id");
            type = getArguments().getString("type");
        }

        SharedPreferences auth_api = getActivity().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);

        // Defaults to "" when no key has been saved. The value is sent as the Authorization-Key
        // header.
        auth_key = auth_api.getString("AUTH_KEY", "");
        intilise(view);
        return view;



    }


    @Override
    public void onStart() {
        super.onStart();

        // The default "" means no photo is loaded here. Glide is called only for a non-empty URL.
        SharedPreferences prefs = getActivity().getSharedPreferences("IMAGE_MODE", Context.MODE_PRIVATE);
        user_image = prefs.getString("IMAGE_URL", "");
        // For user_type "2" the local name and cached photo appear before the network reply. For
        // other users the view waits for parse_data.
        if (user_type.equals("2")) {
            name.setText(name_);
            if (user_image != null && !user_image.equals("")){
                Glide.with(getActivity()).load(user_image).placeholder(R.drawable.profile_head).dontAnimate().into(profile_pic);}
        }
        // Runs on every start, so the profile is refetched each time the fragment becomes visible.
        connetserver();
    }

    private void connetserver() {

        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("data" , response);
                        parse_data(response);
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                // Any exception raised while building or showing the toast is dropped.
                try{
                    Toast.makeText(getActivity(), "No Network Connection", Toast.LENGTH_SHORT).show();
                }catch(Exception e){

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    // user_type "2" sends uid, type "1" and tag "profile". Any other user_type
                    // also sends id = student_id, with type "2". If user_type is null, equals
                    // throws, the catch swallows it and the map goes out empty.
                    if(user_type.equals("2")){
                        params.put("uid" ,uid );
                        params.put("type" ,"1" );
                        params.put("tag" ,"profile" );
                    }else{
                        params.put("uid" ,uid );
                        params.put("id" ,student_id );
                        params.put("type" ,"2" );
                        params.put("tag" ,"profile" );
                    }
                }catch(NullPointerException e){

                }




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
     * The name, admission number, badge and image keys are each optional. A parse failure or any
     * exception from the steps stops the remaining steps, and the error is only printed.
     */
    public void parse_data(String jsonArray){

        try {
            JSONObject jsonObj = new JSONObject(jsonArray);
            if (jsonObj.has("name")){
                Log.e("name",jsonObj.getString("name"));
                // Both branches set the text, so any non-empty server name results in a displayed
                // name, whether the server value or the local one.
                if (!TextUtils.isEmpty(jsonObj.getString("name"))) {
                    if (!jsonObj.getString("name").equals(name_)){
                        name.setText(jsonObj.getString("name"));
                    }else{
                        name.setText(name_);
                    }

                }
                }



            if (jsonObj.has("admission_no")){
                if (!TextUtils.isEmpty(jsonObj.getString("admission_no"))) {
                    // Shown as the localized label, " : " and the value. For example, a value of
                    // 1024 becomes "<label> : 1024".
                    admission_no.setText(getString(R.string.admission_no) +" : "+ jsonObj.getString("admission_no"));
                }
            }


            if(jsonObj.has("biometric_registration_status")){

                // "1" selects the green badge and any other value selects red. An absent key
                // leaves the badge unchanged.
                if(jsonObj.getString("biometric_registration_status").equals("1")) {

                    fingerprint.setBackgroundResource(R.drawable.fingerprint_green);
                }else{
                    fingerprint.setBackgroundResource(R.drawable.fingerprint_red);

                }
            }

            if (jsonObj.has("image")){
            new_image = jsonObj.getString("image");
            // A URL that differs from the cached one is loaded. An equal URL is reloaded only for
            // users other than "2", because for "2" onStart already loaded it. With a cached URL
            // of "" and a server URL of "x.jpg", for example, "x.jpg" is loaded.
            if(!new_image.equals(user_image)){
                Glide.with(getActivity()).load(new_image).placeholder(R.drawable.profile_head).dontAnimate().into(profile_pic);
            }else {
                if (!user_type.equals("2")) {
                    Glide.with(getActivity()).load(user_image).placeholder(R.drawable.profile_head).dontAnimate().into(profile_pic);
                }
                }
            }



        }catch (Exception e) {
            e.printStackTrace();}

    }


    private void intilise(View view) {
        profile_pic = (CircularImageView) view.findViewById(R.id.profile);


        name = (TextView) view.findViewById(R.id.name);
        fingerprint = (TextView) view.findViewById(R.id.fingerprint);
        admission_no = (TextView) view.findViewById(R.id.admissionno);
        name.setTypeface(headerTypeface);
        admission_no.setTypeface(subheaderTypeface);
        profile_pic_progress = (ProgressBar) view.findViewById(R.id.progressBar_profile_pic);
        // Taps on the photo are routed to this fragment's onClick.
        profile_pic.setOnClickListener(this);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.profile)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.academic)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);



        // The adapter receives the tab count along with the arguments, so changing the tabs above
        // changes what it is given.
        StudentProfileAdapter adapter = new StudentProfileAdapter(getChildFragmentManager(), tabLayout.getTabCount(),   student_id ,module , type ,batch_id);
        viewPager.setAdapter(adapter);
        // Swiping the pager selects the matching tab, and the listener below moves the pager when
        // a tab is tapped.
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
    /**
     * Builds a popup with the cached user_image URL, not the server's new_image. An empty URL
     * leaves the popup image without a load. The dialog is kept in a field so the close button's
     * listener can dismiss it.
     */
    private void showDialog() {
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.image_popup_layout);
        dialog.setCanceledOnTouchOutside(true);
        final ImageView popup_image = (ImageView)
                dialog.findViewById(R.id.popup_image);

        if (user_image != null  && !user_image.equals("")){

            Glide.with(getActivity()).load(user_image).placeholder(R.drawable.user_icon).dontAnimate().into(popup_image);

        }

        ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        // The transparent window background lets only the layout's own shapes show around the
        // image.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
    @Override
    public void onClick(View v) {
        v.getId();
    }
}
