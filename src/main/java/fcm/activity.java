/*
 * Receives an intent carrying message extras, records the message in the local database and
 * forwards the user to the screen that matches the intent's tag extra. onCreate copies every extra
 * into fields through set_values and stores the title and message with updateFCMData. It then asks
 * get_intent for a target if the session is logged in, or opens the login screen otherwise.
 * get_intent maps each tag to an activity and copies the fields that screen reads; for some tags,
 * flag, type or batch_id chooses between two screens. Every target also gets intentData,
 * intentTitle and intentMessage before it is started.
 */
package fcm;

import Database.SQLiteHandler;
import Database.SessionManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import ixlevia.CardPinListing;

import cbse_2017.CBSEExamScore;
import cbse_2017.ScheduleActivity;

import com.jaltetor.iqss.ComplaintChatActivity;
import com.jaltetor.iqss.R;
import com.jaltetor.iqss.SubjectWiseAttendance;
import com.jaltetor.iqss.TeacherDayWiseAttendanceView;
import com.jaltetor.iqss.UserHomeActivity;
import com.jaltetor.iqss.View_Attendance;
import com.jaltetor.iqss.login;

import exams.StudentExamScore;
import exams.exam_subject;

import fragments.event_calender;

import java.util.HashMap;

import menu_items.log;
import menu_items.student_attendance;

import utilites.inbox_intent;
import utilites.news_intent;

public class activity extends Activity {
    /**
     * Event start date, passed as date only for the events tag.
     */
    private String start_date;
    private String subject;
    String sender_name;
    private String student_id;
    private String id;
    String sender_email;
    String con_id;
    /**
     * Tested with isEmpty for the subject-wise attendance tag, so it must be non-null when that
     * tag arrives.
     */
    private String batch_id;
    private String exam_id;
    private String exam_group_id;
    private String student_name;
    /**
     * Compared to "1" for the logs, cbse_exam and default_exam tags to pick between two screens,
     * so it must be non-null for those tags.
     */
    private String flag;
    private String date;
    private String class_timing_id;
    private String day_id;
    private String complaint_id;
    /**
     * Compared to "1" for the complaints tag to decide which id opens the chat.
     */
    private String type;
    /**
     * set_values overwrites the "" default, with null if the color extra is absent.
     */
    private String colorCode = "";
    private String user_type;

    /**
     * Target intent chosen in onCreate and started at its end.
     */
    private Intent i;
    private SessionManager session;

    String message;
    String title;
    String timestamp;
    private String content = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // user_type is read from the stored login details before the extras are handled.
        SQLiteHandler database = new SQLiteHandler(getApplicationContext());
        HashMap<String, String> login_details = database.getUserDetails();
        user_type = login_details.get("user_type");
        database.close();

        session = new SessionManager(activity.this);
        Intent intent = getIntent();

        // Must come before updateFCMData and get_intent, which read the fields it fills.
        set_values(intent);

        SQLiteHandler fcmDatabase = new SQLiteHandler(getApplicationContext());
        login_details = database.getUserDetails();
        // Stores the title and message with the marker background against the user id taken from
        // the login details.
        fcmDatabase.updateFCMData("background",title,message,login_details.get("id"));
        database.close();

        // A logged-out user always goes to the login screen, whatever the tag.
        if (session.isLoggedIn()) {
            // The intent must carry a tag extra here, since get_intent calls equals on it.
            i = get_intent(intent.getExtras().getString("tag"));
        } else {
            i = new Intent(activity.this, login.class);
        }
        // If the target already sits in the task, the activities above it are cleared and it
        // receives the intent through onNewIntent instead of a new instance starting.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // These three extras go to every target, the login screen included.
        i.putExtra("intentData", "BACKGROUND");
        i.putExtra("intentTitle", title);
        i.putExtra("intentMessage", message);

        startActivity(i);

        Log.e("ok", intent.getExtras().getString("tag"));

    }

    /**
     * Copies each extra into its field; getExtras() must be non-null, and a missing key leaves its
     * field null. The conversion_id extra fills con_id.
     */
    private void set_values(Intent intent) {

        title = intent.getExtras().getString("title");
        message = intent.getExtras().getString("message");
        content = intent.getExtras().getString("content");
        timestamp = intent.getExtras().getString("timestamp");
        start_date = intent.getExtras().getString("start_date");
        subject = intent.getExtras().getString("subject");
        sender_name = intent.getExtras().getString("sender_name");
        student_id = intent.getExtras().getString("student_id");
        id = intent.getExtras().getString("id");
        sender_email = intent.getExtras().getString("sender_email");
        con_id = intent.getExtras().getString("conversion_id");
        batch_id = intent.getExtras().getString("batch_id");
        exam_id = intent.getExtras().getString("exam_id");
        exam_group_id = intent.getExtras().getString("exam_group_id");
        student_name = intent.getExtras().getString("student_name");
        flag = intent.getExtras().getString("flag");
        date = intent.getExtras().getString("date");
        class_timing_id = intent.getExtras().getString("class_timing_id");
        day_id = intent.getExtras().getString("day_id");
        complaint_id = intent.getExtras().getString("complaint_id");
        type = intent.getExtras().getString("type");
        colorCode =  intent.getExtras().getString("color");
    }

    /**
     * Checks the tags in order and returns a new intent for the first match. An unknown tag falls
     * through to UserHomeActivity with the tag as module, so the result is never null. Many tags
     * open landing_page with the header, date and message plus a localized module name; for
     * example, the tag leaves sets module to the leaves string.
     */
    Intent get_intent(String module) {

        Intent intent = null;
            // News shows the subject as its header and the sender as created_by.
            if (module.equals("news")) {
                intent = new Intent(getApplicationContext(),
                        news_intent.class);
                intent.putExtra("header", subject);
                intent.putExtra("date", timestamp);
                intent.putExtra("NOTIFICATION_INTENT", "NOTIFICATION_INTENT");
                intent.putExtra("created_by", sender_name);
                intent.putExtra("content", content);

            } else if (module.equals("inbox")) {

                // Inbox passes the conversation id as con_id and an empty image_path.
                intent = new Intent(getApplicationContext(), inbox_intent.class);
                intent.putExtra("header", subject);
                intent.putExtra("NOTIFICATION_INTENT", "NOTIFICATION_INTENT");
                intent.putExtra("date", timestamp);
                intent.putExtra("content", content);
                intent.putExtra("from", sender_name);
                intent.putExtra("sender_email", sender_email);
                intent.putExtra("con_id", con_id);
                intent.putExtra("image_path", "");

            } else if (module.equals("downloads")) {

                // Downloads, exams, student_attendance, leaves, transport and the two reminders
                // all open landing_page and differ in the module string and the extra keys.
                intent = new Intent(getApplicationContext(), landing_page.class);
                intent.putExtra("header", title);
                intent.putExtra("date", timestamp);
                intent.putExtra("message", message);
                intent.putExtra("module", getResources().getString(R.string.downloads));
            } else if (module.equals("events")) {
                // Events take their date from start_date instead of timestamp and send the message
                // as content.
                intent = new Intent(getApplicationContext(), event_calender.class);
                intent.putExtra("module", module);
                intent.putExtra("NOTIFICATION", "NOTIFICATION");
                intent.putExtra("header", title);
                intent.putExtra("date", start_date);
                intent.putExtra("content", message);
            } else if (module.equals("teacher_daywise_attendance")) {
                // Teacher day-wise attendance uses the date extra rather than timestamp.
                intent = new Intent(getApplicationContext(), TeacherDayWiseAttendanceView.class);
                intent.putExtra("module", module);
                intent.putExtra("NOTIFICATION", "NOTIFICATION");
                intent.putExtra("header", title);
                intent.putExtra("date", date);
            } else if (module.equals("timetable")) {
                // Timetable and update both open the home screen and leave it to act on module.
                intent = new Intent(getApplicationContext(), UserHomeActivity.class);
                intent.putExtra("module", module);
            } else if (module.equals("exams")) {
                intent = new Intent(getApplicationContext(), landing_page.class);
                intent.putExtra("header", title);
                intent.putExtra("date", timestamp);
                intent.putExtra("message", message);
                intent.putExtra("module", getResources().getString(R.string.exam));
            } else if (module.equals("complaints")) {
                // type "1" opens the chat by id; any other value opens complaint_id with id as
                // CHAT_ID. For example, type 2, complaint_id 7 and id 15 give SELECTED_ID 7 and
                // CHAT_ID 15.
                if (type.equals("1")) {
                    intent = new Intent(getApplicationContext(), ComplaintChatActivity.class);
                    intent.putExtra("SELECTED_ID", id);
                    intent.putExtra("NOTIFICATION", "NOTIFICATION");
                } else {
                    intent = new Intent(getApplicationContext(), ComplaintChatActivity.class);
                    intent.putExtra("SELECTED_ID", complaint_id);
                    intent.putExtra("NOTIFICATION", "NOTIFICATION");
                    intent.putExtra("CHAT_ID", id);
                }
            } else if (module.equals("logs")) {
                // flag "1" opens the log screen; any other flag opens landing_page, and both
                // receive the same extras.
                if (flag.equals("1")) {
                    intent = new Intent(getApplicationContext(), log.class);
                } else {
                    intent = new Intent(getApplicationContext(), landing_page.class);
                }
                intent.putExtra("header", title);
                intent.putExtra("date", timestamp);
                intent.putExtra("message", message);
                intent.putExtra("sender_name", sender_name);
                intent.putExtra("student_name", student_name);
                intent.putExtra("module", getResources().getString(R.string.logs));
                intent.putExtra("student_id", student_id);
                intent.putExtra("push_id", id);
                intent.putExtra("NOTIFICATION_INTENT", "NOTIFICATION_INTENT");
            } else if (module.equals("student_attendance")) {
                intent = new Intent(getApplicationContext(), landing_page.class);
                intent.putExtra("header", title);
                intent.putExtra("date", timestamp);
                intent.putExtra("message", message);
                intent.putExtra("module", getResources().getString(R.string.attendance));
            } else if (module.equals("leaves")) {
                intent = new Intent(getApplicationContext(), landing_page.class);
                intent.putExtra("header", title);
                intent.putExtra("date", timestamp);
                intent.putExtra("message", message);
                intent.putExtra("module", getResources().getString(R.string.leaves));
            } else if (module.equals("transport")) {
                intent = new Intent(getApplicationContext(), landing_page.class);
                intent.putExtra("header", title);
                intent.putExtra("date", timestamp);
                intent.putExtra("message", message);
                intent.putExtra("module", getResources().getString(R.string.transport_attendance));

            } else if (module.equals("student_subjectwise_attendance")) {
                // An empty batch_id opens View_Attendance keyed by id; otherwise
                // SubjectWiseAttendance gets student_id. Both get the date, batch and class
                // timing.
                if (batch_id.isEmpty()) {
                    intent = new Intent(getApplicationContext(), View_Attendance.class);
                    intent.putExtra("id", student_id);
                } else {
                    intent = new Intent(getApplicationContext(), SubjectWiseAttendance.class);
                    intent.putExtra("student_id", student_id);
                }
                intent.putExtra("timestamp", date);
                intent.putExtra("batch_id", batch_id);
                intent.putExtra("NOTIFICATION_INTENT", "NOTIFICATION_INTENT");
                intent.putExtra("class_timing_id", class_timing_id);

            } else if (module.equals("daywise_attendance")) {
                intent = new Intent(getApplicationContext(), student_attendance.class);
                // student_id is added only when it is non-empty, but it must still be non-null for
                // isEmpty.
                if (!student_id.isEmpty()) {
                    intent.putExtra("id", student_id);
                }
                intent.putExtra("batch_id", batch_id);
                intent.putExtra("NOTIFICATION_INTENT", "NOTIFICATION_INTENT");
                intent.putExtra("push_id", id);
            } else if (module.equals("cbse_exam")) {
                // flag "1" opens the schedule; otherwise the score screen opens and receives
                // exam_group_id under the key exam_id.
                if (flag.equals("1")) {
                    intent = new Intent(getApplicationContext(), ScheduleActivity.class);
                    intent.putExtra("batch_id", batch_id);
                    intent.putExtra("NOTIFICATION_INTENT", "NOTIFICATION_INTENT");
                    intent.putExtra("student_id", student_id);
                    intent.putExtra("exam_group_id", exam_group_id);
                } else {
                    intent = new Intent(getApplicationContext(), CBSEExamScore.class);
                    intent.putExtra("batch_id", batch_id);
                    intent.putExtra("student_id", student_id);
                    intent.putExtra("NOTIFICATION_INTENT", "NOTIFICATION_INTENT");
                    intent.putExtra("exam_id", exam_group_id);
                }
            } else if (module.equals("default_exam")) {
                // flag "1" opens the subject list for the exam group; otherwise the student score
                // screen opens and also gets student_id.
                if (flag.equals("1")) {
                    intent = new Intent(getApplicationContext(), exam_subject.class);
                    intent.putExtra("batch_id", batch_id);
                    intent.putExtra("NOTIFICATION_INTENT", "NOTIFICATION_INTENT");
                    intent.putExtra("exam_group_id", exam_group_id);
                } else {
                    intent = new Intent(getApplicationContext(), StudentExamScore.class);
                    intent.putExtra("batch_id", batch_id);
                    intent.putExtra("student_id", student_id);
                    intent.putExtra("NOTIFICATION_INTENT", "NOTIFICATION_INTENT");
                    intent.putExtra("exam_group_id", exam_group_id);
                }
            } else if (module.equals("card_pin")) {
                intent = new Intent(getApplicationContext(), CardPinListing.class);
                intent.putExtra("module", module);
            } else if (module.equals("update")) {
                intent = new Intent(getApplicationContext(), UserHomeActivity.class);
                intent.putExtra("module", module);

            } else if (module.equals("fees_reminder")) {
                intent = new Intent(getApplicationContext(), landing_page.class);
                intent.putExtra("header", title);
                intent.putExtra("date", timestamp);
                intent.putExtra("message", message);
                // color comes from the color extra, while due_date_start and due_date_end carry
                // the fixed strings due_start and due_end rather than values from the message.
                intent.putExtra("color",colorCode);
                intent.putExtra("module", getResources().getString(R.string.fees));
                intent.putExtra("due_date_start","due_start");
                intent.putExtra("due_date_end","due_end");
                // INTENT tells landing_page which reminder opened it.
                intent.putExtra("INTENT","fees_reminder");

            } else if (module.equals("event_reminder")) {
                intent = new Intent(getApplicationContext(), landing_page.class);
                intent.putExtra("header", title);
                intent.putExtra("date", timestamp);
                intent.putExtra("message", message);
                intent.putExtra("color",colorCode);
                intent.putExtra("module", getResources().getString(R.string.event));
                // start_time and end_time likewise carry fixed literal strings.
                intent.putExtra("start_time","start_time");
                intent.putExtra("end_time","end_time");
                intent.putExtra("INTENT","event_reminder");

            } else {
                // Fallback for any other tag, so get_intent never returns null.
                intent = new Intent(getApplicationContext(),
                        UserHomeActivity.class);
                intent.putExtra("module", module);
            }

        return intent;
    }
}
