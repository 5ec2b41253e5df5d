package cbse_2017;

import android.os.Bundle;

import com.jaltetor.iqss.R;

import exams.ExamScreen;

/**
 * Hosts ScheduleFragment: the scheduled subjects of a CBSE exam group (extras uid, batch_id, exam_group_id,
 * INTENT "SCHEDULE_CLICK"/"RESULTS_CLICK", student_id; NOTIFICATION_INTENT when opened from a notification).
 */
public class ScheduleActivity extends ExamScreen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(R.layout.cbse_host, R.string.Scheduled_Subjects);
        Bundle args = new Bundle(getIntent().getExtras());
        if (args.getString("uid") == null) {
            // a notification does not carry the uid: the signed-in user's
            args.putString("uid", uid);
        }
        host(savedInstanceState, new ScheduleFragment(), args);
    }
}
