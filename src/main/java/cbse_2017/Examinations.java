package cbse_2017;

import android.os.Bundle;

import com.jaltetor.iqss.R;

import exams.ExamScreen;

/** Hosts ExaminationsFragment: the CBSE exam groups of a batch (extras uid, batch_id, student_id). */
public class Examinations extends ExamScreen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreen(R.layout.cbse_host, R.string.examinations);
        host(savedInstanceState, new ExaminationsFragment(), getIntent().getExtras());
    }
}
