/*
 * Builds a teacher home screen: a grid of tappable cards, each of which opens another activity
 * with a slide-in animation. When the view is created, it reads the user's uid and user type from
 * the local SQLite store and an auth key from shared preferences. onClick then passes the uid, and
 * for some cards the user type or a marker extra, to the screen it opens. Each time the fragment
 * starts, it posts a feature-settings request through the app's Volley queue. The server's
 * achievement_status and complaint_status flags then show or hide those two cards, so onCreateView
 * must have bound the cards before the reply arrives.
 */
package fragments;

import Database.SQLiteHandler;

import android.annotation.SuppressLint;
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
import com.jaltetor.iqss.CommentsScreen;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.TeacherAttendanceChooser;

import courses.CoursesActivity;

import custom_timetable.timetable_custom;

import exams.TeacherBatchesActivity;

import java.util.HashMap;
import java.util.Map;

import mailbox.mailbox_2;

import menu_items.achevements;
import menu_items.leaves;
import menu_items.list_courses;

import org.json.JSONException;
import org.json.JSONObject;

import support.ModuleFontTypeFace;

/**
 * Acts as its own click listener, so the single onClick switch on view id serves all thirteen
 * cards registered in initialise.
 */
public class TeacherModuleFragment extends Fragment implements View.OnClickListener {


    /**
     * Loaded from ModuleFontTypeFace in onCreateView.
     */
    private Typeface headerTypeface, subheaderTypeface;

    private ModuleFontTypeFace typeFace;
    /**
     * Screen size in pixels, filled by initialise and read by set_image_dimention.
     */
    private Point point;
    FrameLayout card_achievement,card_downloads,card_attendance,card_exam,card_complaint,card_timetable,
            card_course,card_students,card_leave;
    LinearLayout card_news,card_mailbax,card_events;
    /**
     * Both come from the SQLite user row; uid goes out with the feature request and with most card
     * intents, and user_type only with the students card.
     */
    private String uid,user_type;

    /**
     * Sent as the Authorization-Key header of the feature request; empty string when nothing was
     * stored under AUTH_KEY.
     */
    private String auth_key;
    /**
     * Read from the MODE preferences under ID, defaulting to an empty string.
     */
    private String studentId;
    private FrameLayout ixlevia;

    @SuppressLint("NewApi")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.teacher_home_grid_new, container, false);
        typeFace = new ModuleFontTypeFace(getActivity());
        headerTypeface = typeFace.getHeaderTypeface();
        subheaderTypeface = typeFace.getSubheaderTypeface();
        // The handler is opened only to read the user row and is closed right after; a key absent
        // from the returned map leaves the matching field null.
        SQLiteHandler db = new SQLiteHandler(getActivity());
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        user_type = user.get("user_type");
        db.close();

        // Mode 0 is Context.MODE_PRIVATE; a missing AUTH_KEY yields the empty default rather than
        // null.
        SharedPreferences pref = getActivity().getSharedPreferences("SHARE_KEY", 0);
        auth_key = pref.getString("AUTH_KEY", "");

        SharedPreferences pref1 = getActivity().getSharedPreferences("MODE", 0);
        studentId= pref1.getString("ID", "");

        // Must run before the view is returned, because onStart follows and its response handler
        // writes to card_achievement and card_complaint.
        initialise(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("called","onStart");
        // onStart runs on every return to the foreground, so the feature flags are fetched again
        // each time, and a server-side change shows up without rebuilding the view.
        hasAchievementAccess();
    }

    private void initialise(View view) {

        // getSize writes the display width and height in pixels into point, which
        // set_image_dimention later divides.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        point = new Point();
        display.getSize(point);

        // The casts must match the layout: news, mailbax and events are LinearLayouts, and the
        // remaining cards are FrameLayouts.
        card_news = (LinearLayout) view.findViewById(R.id.card_news);
        card_mailbax = (LinearLayout) view.findViewById(R.id.card_mailbax);
        card_events = (LinearLayout) view.findViewById(R.id.card_events);
        card_leave = (FrameLayout) view.findViewById(R.id.card_leave);
        card_students = (FrameLayout) view.findViewById(R.id.card_students);
        card_course = (FrameLayout) view.findViewById(R.id.card_course);
        card_timetable = (FrameLayout) view.findViewById(R.id.card_timetable);
        card_complaint = (FrameLayout) view.findViewById(R.id.card_complaint);
        card_exam = (FrameLayout) view.findViewById(R.id.card_exam);
        card_achievement = (FrameLayout) view.findViewById(R.id.card_achievement);
        card_attendance = (FrameLayout) view.findViewById(R.id.card_attendance);
        card_downloads = (FrameLayout) view.findViewById(R.id.card_downloads);
        ixlevia = (FrameLayout) view.findViewById(R.id.ixlevia);

        // Every card shares this fragment as its listener, so a new card needs both a registration
        // here and a case in onClick.
        card_news.setOnClickListener(this);
        card_mailbax.setOnClickListener(this);
        card_events.setOnClickListener(this);
        card_leave.setOnClickListener(this);
        card_students.setOnClickListener(this);
        card_course.setOnClickListener(this);
        card_timetable.setOnClickListener(this);
        card_complaint.setOnClickListener(this);
        card_exam.setOnClickListener(this);
        card_achievement.setOnClickListener(this);
        card_attendance.setOnClickListener(this);
        card_downloads.setOnClickListener(this);
        ixlevia.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Achievement, course, exam, leave and students send INTENT_TEACHER_PROFILE, whose
            // value repeats its key; complaint, downloads, events, mailbax, news and timetable
            // send INTENT_STUDENT_MODULE instead.
            case R.id.card_achievement:
                Intent achevement = new Intent(getActivity(), achevements.class);
                achevement.putExtra("uid",uid);
                achevement.putExtra("INTENT_TEACHER_PROFILE","INTENT_TEACHER_PROFILE");
                startActivity(achevement);
                // overridePendingTransition must follow startActivity to set the enter and exit
                // animations of that transition; every case repeats this pair.
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;

            case R.id.ixlevia:
                // The only card that starts its screen with no extras at all.
                Intent cardPinListing = new Intent(getActivity(), CardPinListing.class);

                startActivity(cardPinListing);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_attendance:
                Intent attendance = new Intent(getActivity(), TeacherAttendanceChooser.class);
                // Attendance is the only card that puts its module marker under the key "module"
                // rather than under the marker's own name.
                attendance.putExtra("module", "INTENT_STUDENT_MODULE");
                startActivity(attendance);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_complaint:
                Intent complaints = new Intent(getActivity(), CommentsScreen.class);
                complaints.putExtra("uid",uid);
                complaints.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
                startActivity(complaints);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_course:
                Intent courses = new Intent(getActivity(), CoursesActivity.class);
                courses.putExtra("uid",uid);
                courses.putExtra("INTENT_TEACHER_PROFILE","INTENT_TEACHER_PROFILE");
                startActivity(courses);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_downloads:
                Intent downloads = new Intent(getActivity(), downloads.class);
                downloads.putExtra("uid",uid);
                downloads.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
                startActivity(downloads);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_events:
                Intent event_calender = new Intent(getActivity(), event_calender.class);
                event_calender.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
                startActivity(event_calender);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_exam:
                Intent exam = new Intent(getActivity(), TeacherBatchesActivity.class);
                exam.putExtra("uid",uid);
                exam.putExtra("INTENT_TEACHER_PROFILE","INTENT_TEACHER_PROFILE");
                startActivity(exam);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_leave:
                Intent leaves = new Intent(getActivity(), leaves.class);
                leaves.putExtra("uid",uid);
                leaves.putExtra("INTENT_TEACHER_PROFILE","INTENT_TEACHER_PROFILE");
                startActivity(leaves);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_mailbax:
                Intent mailbox = new Intent(getActivity(), mailbox_2.class);
                mailbox.putExtra("uid",uid);
                mailbox.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
                startActivity(mailbox);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_news:
                Intent news  = new Intent(getActivity(), news.class);
                news.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
                startActivity(news);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_students:
                Intent students = new Intent(getActivity(), list_courses.class);
                students.putExtra("uid",uid);
                // The students screen is the only one given the user type, under the key userType.
                students.putExtra("userType", user_type);
                students.putExtra("INTENT_TEACHER_PROFILE","INTENT_TEACHER_PROFILE");
                startActivity(students);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_timetable:
                Intent timetable = new Intent(getActivity(), timetable_custom.class);
                timetable.putExtra("uid",uid);
                // Timetable carries an extra FLAG marker on top of the uid and the module marker.
                timetable.putExtra("FLAG","FLAG");
                timetable.putExtra("INTENT_STUDENT_MODULE","INTENT_STUDENT_MODULE");
                startActivity(timetable);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            default:
                break;
        }
    }

    /**
     * Sizes a view to a square one twelfth of the screen width; for example, a 1080-pixel-wide
     * display gives 1080 / 12 = 90 pixels per side. It relies on point, so it may be called only
     * after initialise has run.
     */
    void set_image_dimention(View view) {

        // requestLayout schedules a layout pass, and the width and height set on the same params
        // object below are applied in that pass.
        view.requestLayout();
        view.getLayoutParams().width = point.x / 12;
        view.getLayoutParams().height = point.x /12;
    }

    /**
     * Asks the server which optional teacher features are enabled and toggles the matching cards;
     * the uid and auth_key fields must be set first.
     */
    private void hasAchievementAccess() {
        Log.e("calling","calling");
        // POST to the shared API endpoint; the tag parameter in getParams selects the
        // feature_settings operation.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                appconfig.api_url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The body is parsed as a JSON object; malformed text throws JSONException, which
                // is only logged, so both cards keep their current visibility.
                if (response != null) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        Log.e("response",response);
                        // A flag missing from the reply leaves its card as it was. A value of 1
                        // shows the card, and any other integer, such as 0 or 2, hides it.
                        if (jObj.has("achievement_status")) {
                            int achivement_status = jObj.getInt("achievement_status");
                            if (achivement_status==1) {
                                // GONE, unlike INVISIBLE, removes the card from layout so the rest
                                // of the grid closes the gap.
                                card_achievement.setVisibility(View.VISIBLE);
                            } else {
                                card_achievement.setVisibility(View.GONE);
                            }
                        }
                        // Checked separately from the achievement flag, but if achievement_status
                        // is not an integer, getInt throws first and this check is skipped.
                        if (jObj.has("complaint_status")) {
                            if(jObj.getInt("complaint_status")==1) {
                                card_complaint.setVisibility(View.VISIBLE);
                            }else{
                                card_complaint.setVisibility(View.GONE);
                            }
                        }

                    } catch (JSONException e) {
                        // JSON error
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // isAdded guards against a reply that arrives after the fragment has left its
                // activity, when getActivity would give no context for the toast.
                if(isAdded()) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                    Log.d("volly", "Registration Error: " + error.getMessage());
                }

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params for the feature settings request
                Map<String, String> params = new HashMap<String, String>();
                // Volley form-encodes this map as the POST body.
                params.put("uid", uid);

                // The server uses this tag to route the request to the feature-settings operation.
                params.put("tag", "feature_settings");

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // The key read in onCreateView authenticates the request; when none is stored, an
                // empty value is sent.
                headers.put("Authorization-Key",auth_key);
                return headers;
            }
        };
        // Adding request to request queue
        appcontroller.getInstance().addToRequestQueue(strReq);
    }

}
