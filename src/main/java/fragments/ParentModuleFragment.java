/*
 * Parent home screen: a grid of module cards, each opening its own screen. onCreateView loads
 * fonts, reads the uid and user type from the local SQLite store, and reads a student id and the
 * auth key from shared preferences. initialise then binds fourteen cards with this fragment as
 * their click listener. onClick maps the tapped card's id to an Intent with module-specific extras
 * and plays a slide transition. Each onStart posts a "feature_settings" request; the reply decides
 * whether the complaint card is shown.
 */
package fragments;

import Database.SQLiteHandler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

import collectors.CollectorsTabActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jaltetor.iqss.CommentsScreen;
import com.jaltetor.iqss.R;

import java.util.HashMap;
import java.util.Map;

import mailbox.mailbox_2;

import menu_items.student_list;

import org.json.JSONException;
import org.json.JSONObject;

import support.ModuleFontTypeFace;

public class ParentModuleFragment extends Fragment implements View.OnClickListener {

    /**
     * Card views looked up in initialise; card_complaint is also shown or hidden by the feature
     * settings reply.
     */
    FrameLayout card_logs, card_students,card_course, card_exam,
            card_fee,card_timetable,card_complaint, card_downloads, card_attendance;
    LinearLayout card_news, card_mailbax, card_events;
    FrameLayout collectors;
    private FrameLayout ixlevia;
    /**
     * uid is sent with most launched screens and with the feature settings request; studentId is
     * only forwarded to the fee screen.
     */
    private String uid, studentId, user_type, auth_key;

    /**
     * Screen size in pixels, filled in initialise and used by set_image_dimention to size views as
     * a fraction of screen width.
     */
    private Point point;
    private Typeface headerTypeface, subheaderTypeface;
    private ModuleFontTypeFace typeFace;

    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.parent_home_grid_new, container, false);
        // The header and subheader typefaces are obtained from ModuleFontTypeFace once per view
        // creation.
        typeFace = new ModuleFontTypeFace(getActivity());
        headerTypeface = typeFace.getHeaderTypeface();
        subheaderTypeface = typeFace.getSubheaderTypeface();

        SQLiteHandler db = new SQLiteHandler(getActivity());
        HashMap<String, String> user = db.getUserDetails();
        uid = user.get("uid");
        user_type = user.get("user_type");
        db.close();

        // Read from the "MODE" preferences under key "ID", falling back to an empty string when
        // absent.
        studentId = getActivity().getSharedPreferences("MODE", Context.MODE_PRIVATE).getString("ID", "");
        auth_key = getActivity().getSharedPreferences("SHARE_KEY", Context.MODE_PRIVATE).getString("AUTH_KEY", "");
        initialise(view);
        return view;
    }

    /**
     * onStart runs again each time the fragment becomes visible, for example on returning from a
     * launched screen, so the complaint card follows the most recent feature settings reply.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.e("called", "onStart");
        hasAchievementAccess();
    }

    private void initialise(View view) {

        // getSize writes the display width and height into point.x and point.y.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        point = new Point();
        display.getSize(point);

        card_news = (LinearLayout) view.findViewById(R.id.card_news);
        card_mailbax = (LinearLayout) view.findViewById(R.id.card_mailbax);
        card_events = (LinearLayout) view.findViewById(R.id.card_events);
        card_logs = (FrameLayout) view.findViewById(R.id.card_logs);
        card_students = (FrameLayout) view.findViewById(R.id.card_students);
        card_course = (FrameLayout) view.findViewById(R.id.card_course);
        card_timetable= (FrameLayout) view.findViewById(R.id.card_timetable);
        card_complaint = (FrameLayout) view.findViewById(R.id.card_complaint);
        card_exam = (FrameLayout) view.findViewById(R.id.card_exam);
        card_fee = (FrameLayout) view.findViewById(R.id.card_fee);
        card_attendance = (FrameLayout) view.findViewById(R.id.card_attendance);
        card_downloads = (FrameLayout) view.findViewById(R.id.card_downloads);
        collectors = (FrameLayout) view.findViewById(R.id.collectors);
        ixlevia = (FrameLayout) view.findViewById(R.id.ixlevia);

        // Every card shares this fragment as its listener; onClick tells them apart by view id.
        card_news.setOnClickListener(this);
        card_mailbax.setOnClickListener(this);
        card_events.setOnClickListener(this);
        card_logs.setOnClickListener(this);
        card_students.setOnClickListener(this);
        card_course.setOnClickListener(this);
        card_timetable.setOnClickListener(this);
        card_complaint.setOnClickListener(this);
        card_exam.setOnClickListener(this);
        card_fee.setOnClickListener(this);
        card_attendance.setOnClickListener(this);
        card_downloads.setOnClickListener(this);
        collectors.setOnClickListener(this);
        ixlevia.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Each case builds an explicit Intent, starts it and then calls overridePendingTransition,
        // which must follow startActivity to replace the default animation with the right-to-left
        // slide.
        switch (view.getId()) {

            case R.id.card_news:
                Intent news = new Intent(getActivity(), news.class);
                // Marker extras such as this one carry their own name as the value; the receiving
                // screen checks for them, not for a particular value.
                news.putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
                startActivity(news);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;

            case R.id.card_mailbax:
                Intent mailbox = new Intent(getActivity(), mailbox_2.class);
                mailbox.putExtra("uid", uid);
                mailbox.putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
                startActivity(mailbox);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;

            case R.id.card_events:
                Intent timetable = new Intent(getActivity(), event_calender.class);
                timetable.putExtra("INTENT_STUDENT_MODULE", "INTENT_STUDENT_MODULE");
                startActivity(timetable);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;

            case R.id.card_logs:
                // Logs, students, course, timetable, exam, fee, attendance and downloads all open
                // student_list and differ only by the "module" string plus a few marker extras, so
                // student_list picks its behaviour from "module".
                Intent logs = new Intent(getActivity(), student_list.class);
                logs.putExtra("uid", uid);
                logs.putExtra("success1", "success1");
                logs.putExtra("module", "PARENT_LOGS");
                startActivity(logs);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;

            case R.id.card_students:
                Intent students = new Intent(getActivity(), student_list.class);
                students.putExtra("uid", uid);
                students.putExtra("module", "PARENT_STUDENTS");
                startActivity(students);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;

            case R.id.card_course:
                Intent course = new Intent(getActivity(), student_list.class);
                course.putExtra("uid", uid);
                course.putExtra("module", "PARENT_COURSE");
                startActivity(course);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.card_timetable:
                Intent timetable1 = new Intent(getActivity(), student_list.class);
                timetable1.putExtra("uid", uid);
                // The timetable screen gets a "FLAG" marker in addition to its module name.
                timetable1.putExtra("FLAG", "FLAG");
                timetable1.putExtra("module", "PARENT_TIMETABLE");
                startActivity(timetable1);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;

            case R.id.card_complaint:
                Intent complaint = new Intent(getActivity(), CommentsScreen.class);
                complaint.putExtra("uid", uid);
                complaint.putExtra("module", "PARENT_COMPLAINT");
                startActivity(complaint);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;

            case R.id.card_exam:
                Intent exam = new Intent(getActivity(), student_list.class);
                exam.putExtra("uid", uid);
                exam.putExtra("module", "PARENT_EXAM");
                startActivity(exam);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;

            case R.id.card_fee:
                Intent fee = new Intent(getActivity(), student_list.class);
                fee.putExtra("uid", uid);
                // Only the fee screen receives the stored student id, under the key "studentIds".
                fee.putExtra("studentIds", studentId);
                fee.putExtra("module", "PARENT_FEE");
                startActivity(fee);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;

            case R.id.card_attendance:
                Intent attendance = new Intent(getActivity(), student_list.class);
                attendance.putExtra("uid", uid);
                // The attendance screen gets a "student1" marker, as the logs screen gets
                // "success1".
                attendance.putExtra("student1", "student1");
                attendance.putExtra("module", "PARENT_ATTENDANCE");
                startActivity(attendance);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;

            case R.id.card_downloads:
                Intent download = new Intent(getActivity(), student_list.class);
                download.putExtra("uid", uid);
                download.putExtra("module", "PARENT_DOWNLOADS");
                startActivity(download);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;
            case R.id.collectors:
                Intent collector = new Intent(getActivity(), CollectorsTabActivity.class);
                collector.putExtra("uid", uid);
                // The collectors screen receives a teacher-profile marker rather than a
                // student-module one.
                collector.putExtra("INTENT_TEACHER_PROFILE", "INTENT_TEACHER_PROFILE");
                startActivity(collector);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;

            case R.id.ixlevia:
                // The card PIN listing screen is started with no extras.
                Intent cardPinListing = new Intent(getActivity(), CardPinListing.class);

                startActivity(cardPinListing);
                getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
                break;

        }
    }

    /**
     * Makes the view a square one twelfth of the screen width; for a 1080 pixel wide screen, 1080
     * / 12 gives 90 by 90 pixels. requestLayout only schedules a later layout pass, so that pass
     * reads the width and height set after it.
     */
    void set_image_dimention(View view) {

        view.requestLayout();
        view.getLayoutParams().width = point.x / 12;
        view.getLayoutParams().height = point.x / 12;
    }

    /**
     * Fetches per-user feature switches with a POST of uid and tag "feature_settings" plus the
     * auth header. The reply updates card visibility, and a network error shows a toast.
     */
    private void hasAchievementAccess() {
        Log.e("calling", "calling");
        final StringRequest request = new StringRequest(Request.Method.POST, appconfig.api_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        // A reply that is not a JSON object throws JSONException, which is caught
                        // and printed, leaving the cards as they are.
                        JSONObject jsonObject = new JSONObject(response);
                        Log.e("response", response);
                        if (jsonObject.has("achievement_status")) {
                            int status = jsonObject.getInt("achievement_status");
                        }
                        // A complaint_status of 1 shows the complaint card, and any other value
                        // such as 0 hides it with GONE so the grid closes the gap. When the key is
                        // missing, the card keeps its current visibility.
                        if (jsonObject.has("complaint_status")) {
                            int complaintstatus = jsonObject.getInt("complaint_status");
                            if (complaintstatus == 1) {
                                card_complaint.setVisibility(View.VISIBLE);
                            } else {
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
                // The error can arrive after the fragment has been detached, when getActivity
                // returns null, so the toast is shown only while attached.
                if (isAdded()) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
                    Log.d("volly", "Registration Error: " + error.getMessage());
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uid", uid);
                params.put("tag", "feature_settings");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization-Key", auth_key);
                return headers;
            }
        };
        // The request runs on the app-wide queue; the listeners above fire later on the main
        // thread.
        appcontroller.getInstance().addToRequestQueue(request);
    }
}
