/*
 * Shows the admin home grid and turns taps on its cards into screen launches. When the view is
 * created, it reads the session values from shared preferences and the user record from the local
 * SQLite helper, then binds one click listener to every card. Each time the fragment starts, it
 * posts a feature settings request to the API. The reply decides whether the complaint card is
 * shown or hidden. The uid read at creation is reused in the intent extras, the request parameters
 * and the identity of the caller.
 */
package fragments;

import Database.SQLiteHandler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import dorlenix.appconfig;
import dorlenix.appcontroller;

import ixlevia.CardPinListing;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.iqss.AttendanceTabbed;
import com.jaltetor.iqss.CommentsScreen;
import com.jaltetor.iqss.NotifyListActivity;
import com.jaltetor.iqss.R;

import java.util.HashMap;
import java.util.Map;

import mailbox.mailbox_2;

import menu_items.course_select;
import menu_items.teacher_list;

import org.json.JSONException;
import org.json.JSONObject;

import support.ModuleFontTypeFace;

/**
 * Serves as the click listener for all its cards itself, so onClick tells them apart by view id
 * and not by separate listener objects.
 */
public class AdminModuleFragment extends Fragment implements View.OnClickListener {

    LinearLayout card_events;
    LinearLayout card_mailbax;
    FrameLayout card_exam;
    LinearLayout card_news;
    FrameLayout card_timetable;
    /**
     * The only card whose visibility changes at runtime, and only from the complaint_status value
     * in the server reply.
     */
    private FrameLayout card_complaint;
    FrameLayout card_teachers,card_students,card_notify;
    FrameLayout card_attendance;
    FrameLayout card_downloads;
    /**
     * Screen size in pixels, filled in by initialise. It stays null until then, so
     * set_image_dimention depends on initialise having run.
     */
    private Point point;
    private String user_type;
    /**
     * Taken from the SQLite user record. If the record has no such key, this is null, and null is
     * then passed in extras and request parameters.
     */
    private String uid;
    /**
     * Sent as the Authorization-Key header of the feature settings request. An empty string is
     * sent when no key was stored.
     */
    private String auth_key;
    private String studentId;
    private String SCHOOL_NAME;
    private ModuleFontTypeFace typeFace;
    private Typeface headerTypeface;
    private Typeface subheaderTypeface;
    private FrameLayout ixlevia;


    /**
     * Android recreates fragments through a public no-argument constructor, so this must stay
     * public and take no parameters.
     */
    public AdminModuleFragment() {


    }

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.admin_home_grid_new, container, false);
        // Both values default to an empty string when the SHARE_KEY preferences lack the key, so
        // these fields are never null.
        SCHOOL_NAME = getActivity().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE).getString("SCHOOL_NAME", "");
        auth_key = getActivity().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE).getString("AUTH_KEY", "");
       typeFace=new ModuleFontTypeFace(getActivity());
        headerTypeface=typeFace.getHeaderTypeface();
        subheaderTypeface=typeFace.getSubheaderTypeface();
        // The helper is opened, read once and closed here. uid and user_type are snapshots and do
        // not follow later changes to the table.
        SQLiteHandler db = new SQLiteHandler(getActivity());
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        user_type = user.get("user_type");
        db.close();

        SharedPreferences pref = getActivity().getSharedPreferences("MODE", Context.MODE_PRIVATE);
        // Comes from a separate preferences file named MODE. It falls back to an empty string when
        // no ID is saved.
        studentId = pref.getString("ID", "");

        // Runs after the session fields are set, although the click handlers read those fields
        // only when a card is tapped.
        initialise(view);
        return view;
    }


    @Override
    public void onStart() {
        // onStart runs again each time the fragment becomes visible. The request below therefore
        // repeats on every return and refreshes the complaint card.
        super.onStart();
        Log.e("called", "onStart");
        hasAchievementAccess();
    }

    private void initialise(View view) {


        // screen dimensions
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // getSize writes the display width and height in pixels into point. For example, it gives
        // x = 1080 on a screen 1080 pixels wide.
        point = new Point();
        display.getSize(point);


        card_news = (LinearLayout) view.findViewById(R.id.card_news);
        card_mailbax = (LinearLayout) view.findViewById(R.id.card_mailbax);
        card_events = (LinearLayout) view.findViewById(R.id.card_events);

        card_teachers = (FrameLayout) view.findViewById(R.id.card_teachers);
        card_students = (FrameLayout) view.findViewById(R.id.card_students);
        card_timetable = (FrameLayout) view.findViewById(R.id.card_timetable);
        card_exam = (FrameLayout) view.findViewById(R.id.card_exam);
        card_attendance = (FrameLayout) view.findViewById(R.id.card_attendance);
        card_downloads = (FrameLayout) view.findViewById(R.id.card_downloads);
        card_complaint = (FrameLayout) view.findViewById(R.id.card_complaint);
        card_notify = (FrameLayout) view.findViewById(R.id.card_notify);
        ixlevia = (FrameLayout) view.findViewById(R.id.ixlevia);





        // All twelve cards share this one listener. Any new card needs both a setOnClickListener
        // call here and a matching case in onClick.
        card_news.setOnClickListener(this);
        card_mailbax.setOnClickListener(this);
        card_events.setOnClickListener(this);
        card_teachers.setOnClickListener(this);
        card_students.setOnClickListener(this);
        card_timetable.setOnClickListener(this);
        card_exam.setOnClickListener(this);
        card_attendance.setOnClickListener(this);
        card_downloads.setOnClickListener(this);
        card_complaint.setOnClickListener(this);
        card_notify.setOnClickListener(this);
        ixlevia.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        Intent i;
      // Every case follows the same pattern: build an intent, add extras, start the activity, then
      // set the slide animation. overridePendingTransition must come right after startActivity to
      // apply to that transition.
      switch (v.getId()) {
            case R.id.card_news:
                i = new Intent(getActivity(), news.class);
                // A marker extra whose key and value are the same string.
                i.putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);

                break;

            case R.id.card_mailbax:
                i = new Intent(getActivity(), mailbox_2.class);
                i.putExtra("uid", uid);
                i.putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);

                break;

            case R.id.card_events:
                i = new Intent(getActivity(), event_calender.class);
                i.putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;

            case R.id.card_teachers:
                i = new Intent(getActivity(), teacher_list.class);
                i.putExtra("uid", uid);
                i.putExtra("INTENT_ADMIN_MODULE", "INTENT_ADMIN_MODULE");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_students:
                // course_select is reused for the students, timetable and exam cards. The "intent"
                // extra (student_list, timetable or exams) tells it which flow to follow.
                i = new Intent(getActivity(), course_select.class);
                i.putExtra("intent", "student_list");
                i.putExtra("uid", uid);
                i.putExtra("userType", user_type);
                i.putExtra("module", "mainactivity_students");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_timetable:
                i = new Intent(getActivity(), course_select.class);
                i.putExtra("intent", "timetable");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_exam:
                i = new Intent(getActivity(), course_select.class);
                i.putExtra("uid", uid);
                i.putExtra("intent", "exams");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_attendance:
                // Opens the tabbed attendance screen in its admin mode through the "intent" extra.
                i = new Intent(getActivity(), AttendanceTabbed.class);
                i.putExtra("intent","attendance_admin");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_downloads:
                i = new Intent(getActivity(), downloads.class);
                i.putExtra("uid", uid);
                i.putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;

            case R.id.card_complaint:
                i = new Intent(getActivity(), CommentsScreen.class);
                i.putExtra("uid", uid);
                // The complaint card reuses the comments screen and picks the PARENT_COMPLAINT
                // mode through the module extra.
                i.putExtra("module","PARENT_COMPLAINT");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;

            case R.id.card_notify:
                i = new Intent(getActivity(), NotifyListActivity.class);
                i.putExtra("module","ADMIN_NOTIFY");
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;

            case R.id.ixlevia:
                // Starts without any extras, unlike every other card.
                i = new Intent(getActivity(), CardPinListing.class);
                startActivity(i);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
        }
    }


    /**
     * Makes the view a square one twelfth of the screen width. On a 1080 pixel wide screen this
     * gives 1080 / 12 = 90 pixels for both width and height.
     */
    void set_image_dimention(View V) {
        V.requestLayout();
        V.getLayoutParams().width = point.x / 12;
        V.getLayoutParams().height = point.x / 12;
    }

    private void hasAchievementAccess() {
        Log.e("calling","calling");
        // Form-encoded POST to the shared API URL. Volley calls the listeners back on the main
        // thread, so they can change views directly.
        StringRequest strReq = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A malformed body throws JSONException, which is only printed. In that case the
                // complaint card keeps whatever visibility it had.
                if (response != null) {
                    JSONObject jObj = null;
                    try {
                        jObj = new JSONObject(response);
                        Log.e("response", response);
                        if (jObj.has("achievement_status"))
                        {
                            int achievement_status = jObj.getInt("achievement_status");
                        }
                        // When the key is missing, the card keeps the visibility set in the layout
                        // or by an earlier reply.
                        if (jObj.has("complaint_status"))
                        {
                            int complaint_status = jObj.getInt("complaint_status");
                            // Only the value 1 shows the card. Any other integer sets GONE, which
                            // also frees the card's space in the grid.
                            if (complaint_status == 1)
                            {
                                card_complaint.setVisibility(View.VISIBLE);
                            }
                            else
                            {
                                card_complaint.setVisibility(View.GONE);
                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error can arrive after the fragment is detached. The isAdded check keeps
                // getActivity from being used while it would return null.
                if (isAdded()) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                    Log.d("volly", "Registration Error: " + error.getMessage());
                }
            }
        }) {

            // The body carries the stored uid and the tag feature_settings, which selects the
            // server operation.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to  url.
                Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                params.put("tag", "feature_settings");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        // Queues the request on the app-wide Volley queue and returns at once. Visibility changes
        // only later, when the response arrives.
        appcontroller.getInstance().addToRequestQueue(strReq);
    }



}
