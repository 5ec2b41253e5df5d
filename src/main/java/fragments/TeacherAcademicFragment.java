/*
 * Shows a teacher's academic menu of eight cards, each with a label that opens its own activity.
 * onCreateView loads the fonts and the logged-in user from SQLite, then reads the fragment
 * arguments, and only then calls initialise, which needs both the fonts and user_type. For user
 * types "4" and "6", initialise hides every card except the first. The fragment is the single
 * click listener for all eight labels, and onClick picks the target activity by comparing the
 * clicked view with the stored label fields; each launch forwards uid and teacher_id and plays the
 * same slide animation.
 */
package fragments;

import Database.SQLiteHandler;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import courses.CoursesActivity;

import custom_timetable.timetable_custom;

import exams.TeacherBatchesActivity;

import java.util.HashMap;

import menu_items.achevements;
import menu_items.complaint;
import menu_items.leaves;
import menu_items.list_courses;

import support.FontTypeface;

import utilites.attendances_entry;

/**
 * The fragment implements View.OnClickListener so that one onClick can handle all eight menu
 * labels.
 */
public class TeacherAcademicFragment extends Fragment implements View.OnClickListener {
    private TextView achievementTextView;
    private TextView complaints;
    private TextView leavesTextView;
    private TextView exam;
    private TextView timetable;
    private TextView studentTextView;
    /**
     * uId and user_type come from the local user table, while teacher_id, module and type come
     * from the arguments.
     */
    private String uId;
    private FontTypeface typeface;
    private Typeface headerTypeface;
    private Typeface subheaderTypeface;
    private Typeface descriptionTypeface;
    private Typeface tagTypeface;
    private String user_type;
    private String teacher_id;
    private TextView attendance;
    private TextView coursesTextView;
    private String module, type;
    private SharedPreferences prefs;

    public TeacherAcademicFragment() {
    }

    /**
     * The fonts and user_type must be loaded before initialise runs, because it applies the fonts
     * and reads user_type to decide which cards to show.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_academic, container, false);
        typeface = new FontTypeface(getActivity());
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
        descriptionTypeface = typeface.getDescriptionTypeface();
        tagTypeface = typeface.getTagTypeface();
        SQLiteHandler db = new SQLiteHandler(getActivity());
        HashMap<String, String> user = db.getUserDetails();
        uId = user.get("uid");
        user_type = user.get("user_type");
        db.close();
        // Without arguments, teacher_id stays null and is forwarded as a null extra with every
        // launch.
        if (getArguments() != null) {
            teacher_id = getArguments().getString("teacher_id");
            module = getArguments().getString("module");
            type = getArguments().getString("type");
        }
        initialise(view);


        return view;

    }

    /**
     * Caches the eight labels and gives each the description font, hides cards based on user type,
     * and then registers this fragment as each label's click listener.
     */
    private void initialise(View view) {
        achievementTextView = (TextView) view.findViewById(R.id.achievementTextView);
        achievementTextView.setTypeface(descriptionTypeface);
        leavesTextView = (TextView) view.findViewById(R.id.leavesTextView);
        leavesTextView.setTypeface(descriptionTypeface);
        timetable = (TextView) view.findViewById(R.id.timetable);
        timetable.setTypeface(descriptionTypeface);
        exam = (TextView) view.findViewById(R.id.exam);
        exam.setTypeface(descriptionTypeface);
        complaints = (TextView) view.findViewById(R.id.complaints);
        complaints.setTypeface(descriptionTypeface);
        studentTextView = (TextView) view.findViewById(R.id.studentTextView);
        studentTextView.setTypeface(descriptionTypeface);
        attendance = (TextView) view.findViewById(R.id.attendance);
        attendance.setTypeface(descriptionTypeface);
        coursesTextView = (TextView) view.findViewById(R.id.coursesTextView);
        coursesTextView.setTypeface(descriptionTypeface);

        // The cards are held only in locals, since they are needed just for hiding here. user_type
        // must be non-null, because equals is called on it below.
        CardView card_1,card_2,card_3,card_4,card_5,card_6,card_7,card_8;
        card_1 = (CardView) view.findViewById(R.id.card_1);
        card_2 = (CardView) view.findViewById(R.id.card_2);
        card_3 = (CardView) view.findViewById(R.id.card_3);
        card_4 = (CardView) view.findViewById(R.id.card_4);
        card_5 = (CardView) view.findViewById(R.id.card_5);
        card_6 = (CardView) view.findViewById(R.id.card_6);
        card_7 = (CardView) view.findViewById(R.id.card_7);
        card_8 = (CardView) view.findViewById(R.id.card_8);

        // user types 4 and 6 only see the first card
        if (user_type.equals("4")||user_type.equals("6")){

            card_2.setVisibility(View.GONE);
            card_3.setVisibility(View.GONE);
            card_4.setVisibility(View.GONE);
            card_5.setVisibility(View.GONE);
            card_6.setVisibility(View.GONE);
            card_7.setVisibility(View.GONE);
            card_8.setVisibility(View.GONE);
        }


        // The listener is set on the labels, not on the cards, and onClick tells the labels apart
        // by reference against the fields set above.
        achievementTextView.setOnClickListener(this);
        leavesTextView.setOnClickListener(this);
        timetable.setOnClickListener(this);
        exam.setOnClickListener(this);
        complaints.setOnClickListener(this);
        studentTextView.setOnClickListener(this);
        attendance.setOnClickListener(this);
        coursesTextView.setOnClickListener(this);
    }

    /**
     * The first label that matches v by reference launches its activity with uid and teacher_id as
     * extras. Calling overridePendingTransition right after startActivity applies the slide
     * animation to that launch.
     */
    @Override
    public void onClick(View v) {

        if (achievementTextView == v) {
            Intent intent = new Intent(getActivity(), achevements.class);
            intent.putExtra("uid", uId);
            intent.putExtra("teacher_id", teacher_id);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
        } else if (leavesTextView == v) {

            Intent intent = new Intent(getActivity(), leaves.class);
            intent.putExtra("uid", uId);
            intent.putExtra("teacher_id", teacher_id);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
        } else if (complaints == v) {
            Intent intent = new Intent(getActivity(), complaint.class);
            intent.putExtra("uid", uId);
            intent.putExtra("teacher_id", teacher_id);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
        } else if (timetable == v) {
            Intent intent = new Intent(getActivity(), timetable_custom.class);
            intent.putExtra("uid", uId);
            intent.putExtra("teacher_id", teacher_id);
            // Only the timetable launch adds a module extra, "teacher_timetable".
            intent.putExtra("module", "teacher_timetable");

            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
        } else if (studentTextView == v) {
            Intent intent = new Intent(getActivity(), list_courses.class);
            intent.putExtra("uid", uId);
            intent.putExtra("teacher_id", teacher_id);

            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
        } else if (exam == v) {
            Intent intent = new Intent(getActivity(), TeacherBatchesActivity.class);
            intent.putExtra("uid", uId);
            intent.putExtra("teacher_id", teacher_id);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
        } else if (attendance == v) {

            Intent intent = new Intent(getActivity(), attendances_entry.class);
            intent.putExtra("uid", uId);
            intent.putExtra("teacher_id", teacher_id);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
        } else if (coursesTextView == v) {

            Intent intent = new Intent(getActivity(), CoursesActivity.class);
            intent.putExtra("uid", uId);
            intent.putExtra("teacher_id", teacher_id);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.rightactivity, R.anim.righttolet);
        }

        // This logs the clicked view's id on every click, including clicks that matched none of
        // the labels.
        Log.e("data", "" + v.getId());
    }
}
