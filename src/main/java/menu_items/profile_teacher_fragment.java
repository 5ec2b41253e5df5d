/*
 * Shows a teacher profile screen with a header (picture, name, email and fingerprint status) above
 * two tabs. onCreateView reads the logged-in user's stored details, the optional fragment
 * arguments and the saved auth key, then builds the views and a TeacherProfileAdapter. onStart
 * fills the header from local data for user type "3" and posts a profile request through the app's
 * Volley queue. parse_data then refreshes the header from the server reply and saves a changed
 * image URL in shared preferences for the next start. onCreateView must run before onStart,
 * because the request and the parser rely on the fields it sets.
 */
package menu_items;

import Database.SQLiteHandler;

import adapter.TeacherProfileAdapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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

public class profile_teacher_fragment extends Fragment implements View.OnClickListener {
    private View view;
    private Context context;
    private String name_, email_;
    CircularImageView profile_pic;
    TextView name, email;
    Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Typeface subheaderTypeface, descriptionTypeface;
    private FontTypeface typefaces;
    ProgressBar profile_pic_progress, progressBar;
    /**
     * Holds the last image URL the server returned; it starts empty.
     */
    private String new_image = "";
    /**
     * user_image is reloaded from the "IMAGE_MODE" preferences on each start. user_type decides
     * what the header shows locally and which request parameters are sent.
     */
    private String user_image, user_type;
    private String db_userId;
    private String type;
    Dialog dialog;
    /**
     * teacher_id, module and type come from the fragment arguments and stay null when none are
     * passed. They go to the tab adapter, and teacher_id is also the profile id requested for
     * users whose type is not "3".
     */
    private String teacher_id;
    private String module;
    private String studentId;
    private String full_name;
    private String auth_key;
    private SQLiteHandler db;
    private TextView fingerprint;
    private String mail;
    /**
     * uid is the stored user's uid. It is sent with every profile request and is the popup's cache
     * key when teacher_id is null.
     */
    String uid;

    @SuppressLint("NewApi")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setStatusBarColor exists only from API 21. The window must draw system bar backgrounds
        // without a translucent status bar for the colour to show.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.dashboard_blue));
        }
        view = inflater.inflate(R.layout.profile_parent_fragment, container, false);
        context = getActivity();
        typefaces = new FontTypeface(getActivity());
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        db = new SQLiteHandler(getActivity());
        // Only these values are kept in fields, so the handler is closed right after reading them.
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
         db_userId = user.get("id");
        user_type = user.get("user_type");
        name_ = user.get("name");
        email_ = user.get("email");
        db.close();
            if (getArguments() != null) {
                teacher_id = getArguments().getString("teacher_id");
                Log.e("idi2",teacher_id);
                module = getArguments().getString("module");
                type = getArguments().getString("type");
            }
            // Mode 0 is private mode; if no key was saved, an empty string is read and later sent
            // as the header value.
            SharedPreferences share_token = getActivity().getSharedPreferences(
                    "SHARE_KEY", 0);
            auth_key = share_token.getString("AUTH_KEY", "");
        // Must run after the arguments are read, since intilise passes teacher_id, module and type
        // to the tab adapter.
        intilise(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read on every start, so a URL saved by parse_data after an earlier response is loaded
        // here at once.
        SharedPreferences sharedPrefscolor = getActivity().getSharedPreferences("IMAGE_MODE", Context.MODE_PRIVATE);
        user_image = sharedPrefscolor.getString("IMAGE_URL","");

        // For type "3" the header is filled from local data so it shows before the server replies.
        // Other types wait for parse_data.
        if (user_type.equals("3")){
            name.setText(name_);
            email.setText(email_);


            if (user_image!=null && !user_image.equals("")) {
                Glide.with(getActivity()).load(user_image)
                        .placeholder(R.drawable.profile_head).dontAnimate()
                        .into(profile_pic);
            }
        }
        // The request goes out on each start, so returning to the fragment refreshes the header.
        connetserver();
    }

    /**
     * Volley calls both listeners on the main thread, so they touch views directly. Both hide the
     * spinner; on error the header keeps whatever was shown locally.
     */
    private void connetserver() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e("responzz",response);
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
                // Type "3" asks for the user's own profile: request type "1", found by uid. Any
                // other type sends request type "4" with id set to teacher_id, plus the user's own
                // uid.
                if (user_type.equals("3")) {
                    params.put("uid", uid);
                    params.put("type", "1");
                    params.put("tag", "profile");
                }else {
                    params.put("uid", uid);
                    params.put("id", teacher_id);
                    params.put("type", "4");
                    params.put("tag", "profile");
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
        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

    public void parse_data(String res) {
        // JSON operation

        try  {
            // getString throws if "name" or "email" is missing. Malformed JSON or a missing key
            // jumps to the catch, so the steps after it are skipped.
            JSONObject jObj = new JSONObject(res);

            // Name and email are replaced only when the reply's value is non-empty and differs
            // from the stored one. For example, a reply name equal to name_ leaves the view as
            // onStart set it.
            if (!TextUtils.isEmpty(jObj.getString("name"))) {
               if (!jObj.getString("name").equals(name_))
                name.setText((jObj.getString("name")));
            }
            if (!TextUtils.isEmpty(jObj.getString("email"))) {
                if (!jObj.getString("email").equals(email_))
                email.setText((jObj.getString("email")));
            }
            // "1" gives the green fingerprint background and any other value the red one. Without
            // the key, the indicator keeps its layout background.
            if (jObj.has("biometric_registration_status")) {
                if (jObj.getString("biometric_registration_status").equals("1"))
                    fingerprint.setBackgroundResource(R.drawable.fingerprint_green);
                else
                    fingerprint.setBackgroundResource(R.drawable.fingerprint_red);
            }

            // A URL different from the cached one is loaded and written to "IMAGE_MODE". commit
            // writes synchronously, so the next onStart loads the new picture from preferences
            // without waiting.
            if (jObj.has("image")) {
                new_image = jObj.getString("image");
                if (!new_image.equals(user_image)) {
                    Glide.with(getActivity()).load(new_image)
                            .placeholder(R.drawable.profile_head).dontAnimate()
                            .into(profile_pic);
                    SharedPreferences share_color = getActivity().getSharedPreferences(
                            "IMAGE_MODE", 0);
                    SharedPreferences.Editor editor1 = share_color.edit();
                    editor1.putString("IMAGE_URL", new_image);
                    editor1.commit();
                }
                else {
                    // An unchanged URL was already loaded in onStart for type "3", so only other
                    // types load it here.
                    if (!user_type.equals("3")){
                        Glide.with(getActivity()).load(user_image)
                                .placeholder(R.drawable.profile_head).dontAnimate()
                                .into(profile_pic);

                    }
                    }
                }
        } catch (Exception e) {
            // Errors are only printed; the header keeps whatever was set before the failure.
            e.printStackTrace();
        }// end of json except
    }
    private void intilise(View view)
    {
        // Runs from onCreateView, before onStart, so these views exist when onStart and the
        // response callbacks use them.
        profile_pic = (CircularImageView) view.findViewById(R.id.profile);
        name = (TextView) view.findViewById(R.id.name);
        email = (TextView) view.findViewById(R.id.email);

        name.setTypeface(descriptionTypeface);
        email.setTypeface(descriptionTypeface);
        profile_pic_progress = (ProgressBar) view.findViewById(R.id.progressBar_profile_pic);
        fingerprint = (TextView) view.findViewById(R.id.fingerprint);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);

        profile_pic.setOnClickListener(this);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.profile)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.academic)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The adapter gets the tab count (two, from the tabs just added) and the three argument
        // values, which may be null.
        TeacherProfileAdapter adapter = new TeacherProfileAdapter(getChildFragmentManager(), tabLayout.getTabCount(),teacher_id,module,type);
        viewPager.setAdapter(adapter);
        // Swiping moves the tab indicator through this listener, and tapping a tab moves the pager
        // through the listener below, so the two stay in step.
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
     * The popup image comes from the app's LRU bitmap cache, keyed by teacher_id when set and by
     * uid otherwise. On a cache miss it shows the user_icon drawable instead.
     */
    private void showDialog() {
        dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.image_popup_layout);

        ImageView imageView = (ImageView) dialog.findViewById(R.id.popup_image);
        Bitmap iconimg;
        if (teacher_id != null){
            iconimg = appcontroller.getInstance().getLruBitmapCache().get(teacher_id);
        }else
        {
            iconimg = appcontroller.getInstance().getLruBitmapCache().get(uid);
        }
        if (iconimg != null) {
            imageView.setImageBitmap(iconimg);
        } else {
            imageView.setBackgroundResource(R.drawable.user_icon);
        }
        ImageButton closeButton = (ImageButton) dialog.findViewById(R.id.btnClose);
        // if the close button is clicked, close the custom dialog
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close dialog
                dialog.dismiss();
            }
        });
        // A transparent window background leaves only the popup layout's own shape visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.profile:
        }
    }
}
