package cbse_2017;

import android.os.Bundle;

import com.jaltetor.iqss.R;

import exams.ExamScreen;

/** Hosts ExamResultsFragment: a student's CBSE result card for a batch (extras uid, batch_id, student_id). */
public class ExamResultsActivity extends ExamScreen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(R.layout.cbse_host, R.string.exam_results);
        host(savedInstanceState, new ExamResultsFragment(), getIntent().getExtras());
    }
}
