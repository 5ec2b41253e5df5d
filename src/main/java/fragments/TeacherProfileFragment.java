/*
 * Shows one teacher's profile, fetched from the server, and lets the user call any phone number
 * the profile lists. onCreateView reads the signed-in user's uid and user_type from the local
 * database, reads teacher_id from the arguments and the auth key from shared preferences, then
 * calls initialise to bind and style the views and connetserver to post a "profile" request.
 * parse_data fills the text views from the JSON reply and records each non-empty phone number
 * together with a flag. A tap on a phone view goes through onClick and checkSinglePermission. If
 * CALL_PHONE still has to be granted, onRequestPermissionsResult uses the view saved in view_id to
 * pick the number to dial.
 */
package fragments;

import Database.SQLiteHandler;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import support.FontTypeface;

/**
 * A simple {@link Fragment} subclass.
 */
public class TeacherProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds the "SHARE_KEY" preferences file, which is read once in onCreateView to get the auth
     * key.
     */
    private SharedPreferences prefs;
    /**
     * Sent as the Authorization-Key header on the profile request; it is an empty string when no
     * key has been stored.
     */
    private String auth_key;
    /**
     * Typefaces copied from the FontTypeface helper in onCreateView. initialise needs them already
     * set, because it applies them to the views.
     */
    private Typeface headerTypeface;
    private Typeface subheaderTypeface;
    private Typeface descriptionTypeface;
    private Typeface tagTypeface;
    /**
     * Helper that supplies the typefaces above. It is created per view creation from the hosting
     * activity.
     */
    private FontTypeface typeface;
    /**
     * Loading dialog created in initialise, shown by connetserver and dismissed when the request
     * succeeds or fails.
     */
    ProgressDialog dialog;
    /**
     * uid and user_type come from the local user record. teacher_id, module and type come from the
     * fragment arguments and stay null when no arguments are passed. Of these, getParams reads
     * uid, user_type and teacher_id.
     */
    private String uid,user_type,module,teacher_id,type;
    /**
     * Request code passed to requestPermissions, so that onRequestPermissionsResult reacts only to
     * its own CALL_PHONE request.
     */
    private  static  final int SINGLE_REQUEST=125;
    /**
     * Profile fields that parse_data fills. A field whose JSON value is empty keeps whatever text
     * the layout gives it.
     */
    private  TextView nationality,home_address_1,home_address_2,homeCity,homeState,homePincode,homeCountry,office_address_1,
            office_address_2,officeCountry,officeCity,officeState,officePincode,teacherno,fathername,mothername,joining_date,dob,qualification,gender,marital_status,category;
    private TextView experianceDetailTextView,totalExperianceTextView,jobTitleTextView,gradeTextView,departmentTextView,
            positionTextView,childrenCountTextView,bloodGroupTextView,spouseNameTextView,emailTextView,faxTextView;
    /**
     * The four phone views that are clickable. Each gets a call icon and becomes callable only
     * after parse_data finds a number for it.
     */
    private TextView office_phone_1,office_phone_2,mobilePhone,homePhone;
    /**
     * The phone view last tapped. It is kept because the permission callback gets no view and must
     * know which number to dial once access is granted.
     */
    private  View view_id;
    public TeacherProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the view and starts loading. The order matters: typefaces must exist before
     * initialise applies them, and initialise must create the dialog and views before connetserver
     * shows the dialog and parse_data writes into the views.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView =inflater.inflate(R.layout.fragment_teacher_profile, container, false);
        typeface = new FontTypeface(getActivity());
        this.headerTypeface = typeface.getHeaderTypeface();
        this.subheaderTypeface = typeface.getSubheaderTypeface();
        this.descriptionTypeface = typeface.getDescriptionTypeface();
        this.tagTypeface = typeface.getTagTypeface();
        // The local database is opened only to read uid and user_type, and it is closed straight
        // after.
        SQLiteHandler db = new SQLiteHandler(getActivity());
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        user_type=user.get("user_type");
        db.close();
        // Without arguments teacher_id stays null. That null is what getParams would send as "id"
        // for any user_type other than "3".
        if (getArguments() != null) {
            teacher_id = getArguments().getString("teacher_id");
            module = getArguments().getString("module");
            type = getArguments().getString("type");
        }
        // A missing AUTH_KEY entry yields "", so the header is still sent, just empty.
        prefs=getActivity().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE);
        auth_key=prefs.getString("AUTH_KEY","");

        // initialise runs before connetserver because connetserver calls dialog.show() on the
        // dialog that initialise creates.
        initialise(rootView);
        connetserver();
        return  rootView;
    }

    /**
     * Creates the loading dialog, looks up every data view and gives it the description typeface,
     * and gives the section headings and field labels the header and subheader typefaces. Only the
     * four phone views are given a click listener.
     */
    private void initialise(View view) {
        dialog=new ProgressDialog(getActivity());
        teacherno=(TextView)view.findViewById(R.id.teacherno);
        teacherno.setTypeface(descriptionTypeface);
        joining_date=(TextView)view.findViewById(R.id.joiningdate);
        joining_date.setTypeface(descriptionTypeface);
        gender=(TextView)view.findViewById(R.id.gender);
        gender.setTypeface(descriptionTypeface);
        dob=(TextView)view.findViewById(R.id.dob);
        dob.setTypeface(descriptionTypeface);
        departmentTextView = (TextView)view.findViewById(R.id.departmentTextView);
        departmentTextView.setTypeface(descriptionTypeface);
        positionTextView = (TextView)view.findViewById(R.id.positionTextView);
        positionTextView.setTypeface(descriptionTypeface);
        category=(TextView)view.findViewById(R.id.category);
        category.setTypeface(descriptionTypeface);
        gradeTextView = (TextView)view.findViewById(R.id.gradeTextView);
        gradeTextView.setTypeface(descriptionTypeface);
        jobTitleTextView = (TextView)view.findViewById(R.id.jobTitleTextView);
        jobTitleTextView.setTypeface(descriptionTypeface);
        qualification=(TextView)view.findViewById(R.id.qualification);
        qualification.setTypeface(descriptionTypeface);
        totalExperianceTextView = (TextView)view.findViewById(R.id.totalExperianceTextView);
        totalExperianceTextView.setTypeface(descriptionTypeface);
        experianceDetailTextView = (TextView)view.findViewById(R.id.experianceDetailTextView);
        experianceDetailTextView.setTypeface(descriptionTypeface);
        childrenCountTextView = (TextView)view.findViewById(R.id.childrenCountTextView);
        childrenCountTextView.setTypeface(descriptionTypeface);
        spouseNameTextView = (TextView)view.findViewById(R.id.spouseNameTextView);
        spouseNameTextView.setTypeface(descriptionTypeface);
        bloodGroupTextView = (TextView)view.findViewById(R.id.bloodGroupTextView);
        bloodGroupTextView.setTypeface(descriptionTypeface);
        mothername=(TextView)view.findViewById(R.id.mother_name);
        mothername.setTypeface(descriptionTypeface);
        fathername=(TextView)view.findViewById(R.id.father_name);
        fathername.setTypeface(descriptionTypeface);
        marital_status=(TextView)view.findViewById(R.id.marital_status);
        marital_status.setTypeface(descriptionTypeface);
        nationality=(TextView)view.findViewById(R.id.nationality);
        nationality.setTypeface(descriptionTypeface);
        home_address_1=(TextView)view.findViewById(R.id.home_address_1);
        home_address_1.setTypeface(descriptionTypeface);
        home_address_2=(TextView)view.findViewById(R.id.home_address_2);
        home_address_2.setTypeface(descriptionTypeface);
        homeCity=(TextView)view.findViewById(R.id.homeCity);
        homeCity.setTypeface(descriptionTypeface);
        homeState=(TextView)view.findViewById(R.id.homeState);
        homeState.setTypeface(descriptionTypeface);
        homeCountry=(TextView)view.findViewById(R.id.homeCountry);
        homeCountry.setTypeface(descriptionTypeface);
        homePincode=(TextView)view.findViewById(R.id.homePincode);
        homePincode.setTypeface(descriptionTypeface);

        office_address_1=(TextView)view.findViewById(R.id.office_address_1);
        office_address_1.setTypeface(descriptionTypeface);
        office_address_2=(TextView)view.findViewById(R.id.office_address_2);
        office_address_2.setTypeface(descriptionTypeface);
        officeCity=(TextView)view.findViewById(R.id.officeCity);
        officeCity.setTypeface(descriptionTypeface);
        officeState=(TextView)view.findViewById(R.id.officeState);
        officeState.setTypeface(descriptionTypeface);
        officeCountry=(TextView)view.findViewById(R.id.officeCountry);
        officeCountry.setTypeface(descriptionTypeface);
        officePincode=(TextView)view.findViewById(R.id.officePincode);
        officePincode.setTypeface(descriptionTypeface);

        office_phone_1=(TextView)view.findViewById(R.id.office_phone_1);
        office_phone_1.setTypeface(descriptionTypeface);
        office_phone_2=(TextView)view.findViewById(R.id.office_phone_2);
        office_phone_2.setTypeface(descriptionTypeface);
        mobilePhone=(TextView)view.findViewById(R.id.mobilePhone);
        mobilePhone.setTypeface(descriptionTypeface);
        homePhone=(TextView)view.findViewById(R.id.homePhone);
        homePhone.setTypeface(descriptionTypeface);
        faxTextView=(TextView)view.findViewById(R.id.faxTextView);
        faxTextView.setTypeface(descriptionTypeface);

        // The listener is attached now, but onClick ignores taps until parse_data has set the
        // matching flag. So a tap before the reply arrives, or on an empty number, does nothing.
        office_phone_1.setOnClickListener(this);
        office_phone_2.setOnClickListener(this);
        mobilePhone.setOnClickListener(this);
        homePhone.setOnClickListener(this);

        // Headings and labels are local and are only styled here. Their text comes from the layout
        // and is never changed.
        TextView head1=(TextView)view.findViewById(R.id.head1);
        TextView head2=(TextView)view.findViewById(R.id.head2);
        TextView head3=(TextView)view.findViewById(R.id.head3);
        TextView head4=(TextView)view.findViewById(R.id.head4);
        TextView label1=(TextView)view.findViewById(R.id.label1);
        TextView label2=(TextView)view.findViewById(R.id.label2);
        TextView label3=(TextView)view.findViewById(R.id.label3);
        TextView label4=(TextView)view.findViewById(R.id.label4);
        TextView label5=(TextView)view.findViewById(R.id.label5);
        TextView label6=(TextView)view.findViewById(R.id.label6);
        TextView label7=(TextView)view.findViewById(R.id.label7);
        TextView label8=(TextView)view.findViewById(R.id.label8);
        TextView label9=(TextView)view.findViewById(R.id.label9);
        TextView label10=(TextView)view.findViewById(R.id.label10);
        TextView label11=(TextView)view.findViewById(R.id.label11);
        TextView label12=(TextView)view.findViewById(R.id.label12);
        TextView label13=(TextView)view.findViewById(R.id.label13);
        TextView label14=(TextView)view.findViewById(R.id.label14);
        TextView label15=(TextView)view.findViewById(R.id.label15);
        TextView label16=(TextView)view.findViewById(R.id.label16);
        TextView label17=(TextView)view.findViewById(R.id.label17);
        TextView label18=(TextView)view.findViewById(R.id.label18);
        TextView label19=(TextView)view.findViewById(R.id.label19);
        TextView label20=(TextView)view.findViewById(R.id.label20);
        TextView label21=(TextView)view.findViewById(R.id.label21);
        TextView label22=(TextView)view.findViewById(R.id.label22);
        TextView label23=(TextView)view.findViewById(R.id.label23);
        TextView label24=(TextView)view.findViewById(R.id.label24);
        TextView label25=(TextView)view.findViewById(R.id.label25);
        TextView label26=(TextView)view.findViewById(R.id.label26);
        TextView label27=(TextView)view.findViewById(R.id.label27);
        TextView label28=(TextView)view.findViewById(R.id.label28);
        TextView label29=(TextView)view.findViewById(R.id.label29);
        TextView label30=(TextView)view.findViewById(R.id.label30);
        TextView label31=(TextView)view.findViewById(R.id.label31);
        TextView label32=(TextView)view.findViewById(R.id.label32);
        TextView label33=(TextView)view.findViewById(R.id.label33);
        TextView label34=(TextView)view.findViewById(R.id.label34);
        TextView label35=(TextView)view.findViewById(R.id.label35);
        TextView label36=(TextView)view.findViewById(R.id.label36);

        head1.setTypeface(headerTypeface);
        head2.setTypeface(headerTypeface);
        head3.setTypeface(headerTypeface);
        head4.setTypeface(headerTypeface);

        label1.setTypeface(subheaderTypeface);
        label2.setTypeface(subheaderTypeface);
        label3.setTypeface(subheaderTypeface);
        label4.setTypeface(subheaderTypeface);
        label5.setTypeface(subheaderTypeface);
        label6.setTypeface(subheaderTypeface);
        label7.setTypeface(subheaderTypeface);
        label8.setTypeface(subheaderTypeface);
        label9.setTypeface(subheaderTypeface);
        label10.setTypeface(subheaderTypeface);
        label11.setTypeface(subheaderTypeface);
        label12.setTypeface(subheaderTypeface);
        label13.setTypeface(subheaderTypeface);
        label14.setTypeface(subheaderTypeface);
        label15.setTypeface(subheaderTypeface);
        label16.setTypeface(subheaderTypeface);
        label17.setTypeface(subheaderTypeface);
        label18.setTypeface(subheaderTypeface);
        label19.setTypeface(subheaderTypeface);
        label20.setTypeface(subheaderTypeface);
        label21.setTypeface(subheaderTypeface);
        label22.setTypeface(subheaderTypeface);
        label23.setTypeface(subheaderTypeface);
        label24.setTypeface(subheaderTypeface);
        label25.setTypeface(subheaderTypeface);
        label26.setTypeface(subheaderTypeface);
        label27.setTypeface(subheaderTypeface);
        label28.setTypeface(subheaderTypeface);
        label29.setTypeface(subheaderTypeface);
        label30.setTypeface(subheaderTypeface);
        label31.setTypeface(subheaderTypeface);
        label32.setTypeface(subheaderTypeface);
        label33.setTypeface(subheaderTypeface);
        label34.setTypeface(subheaderTypeface);
        label35.setTypeface(subheaderTypeface);
        label36.setTypeface(subheaderTypeface);

     }

    /**
     * Shows the loading dialog and queues a POST to appconfig.api_url through the shared
     * appcontroller request queue. Both the success path and the error path dismiss the dialog
     * first; only a successful reply reaches parse_data. A tap outside cannot close the dialog, so
     * the user waits for one of the two callbacks.
     */
    private void connetserver() {
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getActivity().getString(R.string.loading));
        dialog.show();
        StringRequest strreq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                // Logs the raw reply body at error level before it is parsed.
                Log.e("data", response);
                parse_data(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                // The isAdded check keeps getString from running once the fragment has left its
                // activity; getString throws when no context is attached.
                if (isAdded())
                    Toast.makeText(getActivity(), getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
            }
        }) {
            // Builds the form fields of the POST. tag is always "profile". For user_type "3" the
            // body is uid plus type "1", so no teacher id is sent. For any other user type it is
            // uid, id=teacher_id and type "4". For example, user_type "2" with teacher_id "17"
            // sends tag=profile, uid, id=17 and type=4.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("tag", "profile");
                if(user_type.equals("3")){
                    params.put("uid",uid);
                    params.put("type","1");
                }else {
                    params.put("uid",uid);
                    params.put("id",teacher_id);
                    params.put("type","4");
                }
                return params;
            }

            // Adds the stored auth key as the Authorization-Key header. When no key was saved the
            // header is sent with an empty value.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("Authorization-Key", auth_key);
                return params;
            }
        };
        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strreq);
    }

    /**
     * Numbers to dial, one per phone view, and flags that say whether each one was found. They
     * start as "" and false and are set only by parse_data.
     */
    private String office_phone1="",office_phone2="",mobile_phone="",home_phone="";
    boolean flag1=false,flag2=false,flag3=false,flag4=false;
    /**
     * Copies each profile field from the JSON reply into its view, skipping empty values.
     * getString throws when a key is absent. Because every field is inside one try, a missing key
     * stops the rest from being filled, while fields filled before it keep their new text.
     * Changing the order of these blocks therefore changes which fields survive a partial reply.
     */
    public  void  parse_data (String response ){
        try {
            JSONObject data_obj=new JSONObject(response);

            if (!TextUtils.isEmpty(data_obj.getString("teacher_no"))) {
                teacherno.setText(data_obj.getString("teacher_no"));
            }

            if (!TextUtils.isEmpty(data_obj.getString("joining_date"))) {
                joining_date.setText(data_obj.getString("joining_date"));
            }

            if (!TextUtils.isEmpty(data_obj.getString("gender"))) {
                gender.setText(data_obj.getString("gender"));
            }

            if (!TextUtils.isEmpty(data_obj.getString("dob"))) {
                dob.setText(data_obj.getString("dob"));
            }

            if (!TextUtils.isEmpty(data_obj.getString("department"))) {
                departmentTextView.setText(data_obj.getString("department"));
            }

            if (!TextUtils.isEmpty(data_obj.getString("category"))) {
                category.setText(data_obj.getString("category"));
            }

            if (!TextUtils.isEmpty(data_obj.getString("grade"))) {
                gradeTextView.setText(data_obj.getString("grade"));
            }

            if (!TextUtils.isEmpty(data_obj.getString("title"))) {
                jobTitleTextView.setText(data_obj.getString("title"));
            }

            if (!TextUtils.isEmpty(data_obj.getString("qualification"))) {
                qualification.setText(data_obj.getString("qualification"));
            }

            if (!TextUtils.isEmpty(data_obj.getString("experience"))) {
                totalExperianceTextView.setText(data_obj.getString("experience"));
            }

            if (!TextUtils.isEmpty(data_obj.getString("experience_details"))) {
                experianceDetailTextView.setText(data_obj.getString("experience_details"));
            }

            if (!TextUtils.isEmpty(data_obj.getString("position"))) {
                positionTextView.setText(data_obj.getString("position"));
            }

            if (!TextUtils.isEmpty(data_obj.getString("marital_status"))) {
                marital_status.setText(data_obj.getString("marital_status"));
            }

            if (!TextUtils.isEmpty(data_obj.getString("children_count"))) {
                childrenCountTextView.setText(data_obj.getString("children_count"));
            }

            if (!TextUtils.isEmpty(data_obj.getString("father"))) {
                fathername.setText(data_obj.getString("father"));
            }

            if (!TextUtils.isEmpty(data_obj.getString("mother"))) {
                mothername.setText(data_obj.getString("mother"));
            }

            if (!TextUtils.isEmpty(data_obj.getString("husband_name"))) {
                spouseNameTextView.setText(data_obj.getString("husband_name"));
            }

            if (!TextUtils.isEmpty(data_obj.getString("blood_group"))) {
                bloodGroupTextView.setText(data_obj.getString("blood_group"));
            }
            if (!TextUtils.isEmpty(data_obj.getString("nationality"))) {
                nationality.setText(data_obj.getString("nationality"));
            }

            if (!TextUtils.isEmpty(data_obj.getString("home_address_1"))) {
                home_address_1.setText(data_obj.getString("home_address_1"));
            }

            if (!TextUtils.isEmpty(data_obj.getString("home_address_2"))) {
                home_address_2.setText(data_obj.getString("home_address_2"));
            }

            if (!TextUtils.isEmpty(data_obj.getString("home_city"))) {
                homeCity.setText(data_obj.getString("home_city"));
            }

            if (!TextUtils.isEmpty(data_obj.getString("home_state"))) {
                homeState.setText(data_obj.getString("home_state"));
            }

            if (!TextUtils.isEmpty(data_obj.getString("home_country"))) {
                homeCountry.setText(data_obj.getString("home_country"));
            }

            if (!TextUtils.isEmpty(data_obj.getString("home_pin_code"))) {
                homePincode.setText(data_obj.getString("home_pin_code"));
            }

            if (!TextUtils.isEmpty(data_obj.getString("office_address_line1"))) {
                office_address_1.setText(data_obj.getString("office_address_line1"));
            }

            if (!TextUtils.isEmpty(data_obj.getString("office_address_line2"))) {
                office_address_2.setText(data_obj.getString("office_address_line2"));
            }

            if (!TextUtils.isEmpty(data_obj.getString("office_city"))) {
                officeCity.setText(data_obj.getString("office_city"));
            }

            if (!TextUtils.isEmpty(data_obj.getString("office_state"))) {
                officeState.setText(data_obj.getString("office_state"));
            }

            if (!TextUtils.isEmpty(data_obj.getString("office_country"))) {
                officeCountry.setText(data_obj.getString("office_country"));
            }

            if (!TextUtils.isEmpty(data_obj.getString("office_pin_code"))) {
                officePincode.setText(data_obj.getString("office_pin_code"));
            }

            // For each phone number found, the number is shown and remembered, the matching flag
            // makes the view callable, and a 40 by 40 pixel call icon is placed at the view's
            // right end. setCompoundDrawables needs explicit bounds, which is why setBounds is
            // called first.
            if (!TextUtils.isEmpty(data_obj.getString("office_phone1"))) {
                office_phone_1.setText(data_obj.getString("office_phone1"));
                flag1=true;
                office_phone1=data_obj.getString("office_phone1");
                Drawable img = getActivity().getResources().getDrawable(R.drawable.call_icon);
                img.setBounds(0, 0, 40, 40);
                office_phone_1.setCompoundDrawables(null, null, img, null);
            }

            if (!TextUtils.isEmpty(data_obj.getString("office_phone2"))) {
                office_phone_2.setText(data_obj.getString("office_phone2"));
                flag2=true;
                office_phone2=data_obj.getString("office_phone2");
                Drawable img = getActivity().getResources().getDrawable(R.drawable.call_icon);
                img.setBounds(0, 0, 40, 40);
                office_phone_2.setCompoundDrawables(null, null, img, null);
            }

            if (!TextUtils.isEmpty(data_obj.getString("mobile_phone"))) {
                mobilePhone.setText(data_obj.getString("mobile_phone"));
                flag3=true;
                mobile_phone=data_obj.getString("mobile_phone");
                Drawable img = getActivity().getResources().getDrawable(R.drawable.call_icon);
                img.setBounds(0, 0, 40, 40);
                mobilePhone.setCompoundDrawables(null, null, img, null);
            }

            if (!TextUtils.isEmpty(data_obj.getString("home_phone"))) {
                homePhone.setText(data_obj.getString("home_phone"));
                flag4=true;
                home_phone=data_obj.getString("home_phone");
                Drawable img = getActivity().getResources().getDrawable(R.drawable.call_icon);
                img.setBounds(0, 0, 40, 40);
                homePhone.setCompoundDrawables(null, null, img, null);
            }

            if (!TextUtils.isEmpty(data_obj.getString("fax"))) {
                faxTextView.setText(data_obj.getString("fax"));
            }
        }
        catch (Exception e){
            // On a parse error the stack trace is printed and the dialog is dismissed. The fields
            // already set stay as they are.
            e.printStackTrace();
            dialog.dismiss();
        }
    }

    /**
     * Saves the tapped view for the permission callback, then starts the call flow only if that
     * view's number was loaded. For example, a tap on homePhone when flag4 is false does nothing.
     */
    @Override
    public void onClick(View view) {
        view_id=view;
        if(view.getId()==R.id.office_phone_1){
            if (flag1)
                checkSinglePermission(view);
        }else if(view.getId()==R.id.office_phone_2){
            if (flag2)
                checkSinglePermission(view);
        }else if(view.getId()==R.id.mobilePhone){
            if (flag3)
                checkSinglePermission(view);
        }else if(view.getId()==R.id.homePhone){
            if (flag4)
                checkSinglePermission(view);
        }
    }

    /**
     * Dials directly when CALL_PHONE is granted. Otherwise it asks for the permission: first
     * through an indefinite Snackbar with an ENABLE action if the system advises explaining why,
     * or straight away if not. The fragment's own requestPermissions sends the result to this
     * fragment's onRequestPermissionsResult. The request is made only on API 23 and above; below
     * that, the permission is granted at install time, so the granted branch is taken.
     */
    private void checkSinglePermission(View view) {    final String permission = Manifest.permission.CALL_PHONE;
        if (ActivityCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permission)) {
                Snackbar.make(getActivity().findViewById(android.R.id.content), "Please Grant Permissions to call", Snackbar.LENGTH_INDEFINITE)
                        .setAction("ENABLE",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            /*
                                            Permission was denied before; ask again.
                                             */
                                            requestPermissions(new String[]{permission}, SINGLE_REQUEST);
                                        }
                                    }
                                }).show();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{permission},SINGLE_REQUEST);
                }
            }
        } else {
            /*
            Permission already granted
             */
            if (view.getId()==R.id.office_phone_1){
                if(flag1)
                makeCall(office_phone1);
            }else if (view.getId()==R.id.office_phone_2){
                if(flag2)
                    makeCall(office_phone2);
            }else if (view.getId()==R.id.mobilePhone){
                if(flag3)
                    makeCall(mobile_phone);
            }else if (view.getId()==R.id.homePhone){
                if(flag4)
                    makeCall(home_phone);
            }
        }
    }

    /**
     * Completes the tap that started the permission request. It accepts only results for
     * SINGLE_REQUEST that have at least one entry; the array is empty when the request dialog is
     * dismissed without a choice. On grant it dials the number of the view saved in view_id. On
     * denial it shows an indefinite Snackbar whose ENABLE action asks again, which leads back into
     * this method.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        if (requestCode == SINGLE_REQUEST && grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(view_id.getId()==R.id.office_phone_1){
                    if(flag1)
                    makeCall(office_phone1);
                }else if (view_id.getId()==R.id.office_phone_2){
                    if(flag2)
                        makeCall(office_phone2);
                }else if (view_id.getId()==R.id.mobilePhone){
                    if(flag3)
                        makeCall(mobile_phone);
                }else if (view_id.getId()==R.id.homePhone){
                    if(flag4)
                        makeCall(home_phone);
                }
            } else {
                Snackbar.make(getActivity().findViewById(android.R.id.content), "Please Grant Permissions to make call", Snackbar.LENGTH_INDEFINITE)
                        .setAction("ENABLE",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            final String permission = Manifest.permission.CALL_PHONE;
                                            requestPermissions(new String[]{permission}, SINGLE_REQUEST);
                                        }
                                    }
                                })
                        .show();
            }
        }
    }

    /**
     * Starts ACTION_CALL with a "tel:" URI, so a stored "0123" becomes "tel:0123". ACTION_CALL
     * places the call without the dialer screen and needs CALL_PHONE, which is why every caller
     * checks or requests that permission first.
     */
    private void makeCall(String phoneNo){
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:"+phoneNo));
        startActivity(callIntent);
    }
}
