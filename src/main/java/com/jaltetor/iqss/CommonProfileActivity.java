package com.jaltetor.iqss;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import menu_items.profile_parent_fragment;
import menu_items.profile_student_fragment;
import menu_items.profile_teacher_fragment;

/**
 * The profile of a student (type "2"), a parent (type "3") or a teacher (type "4") opened from a list:
 * extras id, module, batch_id and type, handed on to the profile fragment that the type names.
 */
public class CommonProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_profile);
        if (savedInstanceState != null) {
            return;
        }
        Bundle extras = getIntent().getExtras();
        String id = extras.getString("id");
        String type = extras.getString("type");
        Bundle args = new Bundle();
        args.putString("module", extras.getString("module"));
        args.putString("batch_id", extras.getString("batch_id"));
        args.putString("type", type);
        Fragment fragment;
        if ("2".equals(type)) {
            fragment = new profile_student_fragment();
            args.putString("student_id", id);
        } else if ("3".equals(type)) {
            fragment = new profile_parent_fragment();
            args.putString("student_id", id);
        } else {
            fragment = new profile_teacher_fragment();
            args.putString("teacher_id", id);
        }
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
    }
}
