/*
 * Shows a pop-up without a title bar that has three buttons. Close finishes it, and the other two
 * open the day-wise or the subject-wise attendance screen, each given the id and module extras
 * this pop-up received.
 */
package com.jaltetor.iqss;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;

import menu_items.student_attendance;

/**
 * A student's (or parent's) attendance menu, when the school keeps both kinds: day-wise or subject-wise.
 * Extras: id (the student id), module.
 */
public class AttendanceChooserPopUp extends AppCompatActivity implements View.OnClickListener {
    private String id, module;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay above it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.attendance_chooser_popup);
        id = getIntent().getStringExtra("id");
        module = getIntent().getStringExtra("module");
        findViewById(R.id.closeImageView).setOnClickListener(this);
        findViewById(R.id.day_wise_button).setOnClickListener(this);
        findViewById(R.id.subject_wise_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.closeImageView) {
            finish();
            return;
        }
        // Any button other than close and day-wise opens View_Attendance. It gets no timestamp
        // extra, so it opens on today.
        Intent intent = new Intent(getApplicationContext(),
                v.getId() == R.id.day_wise_button ? student_attendance.class : View_Attendance.class);
        intent.putExtra("id", id);
        intent.putExtra("module", module);
        startActivity(intent);
        overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
    }
}
