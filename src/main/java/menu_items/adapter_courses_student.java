/*
 * Adapts a list of courses_student_model entries into course rows for a ListView. getView inflates
 * a new course_item row on each call and fills in the batch, course and academic year. It shows
 * the semester row only when a semester is given, and turns the status code into a localized word.
 * getCount follows the list size, so the rows change when the caller's list does.
 */
package menu_items;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import java.util.List;

public class adapter_courses_student extends BaseAdapter {

    /**
     * Kept by reference, so changes the caller makes to this list show up after
     * notifyDataSetChanged.
     */
    List<courses_student_model> courses_student_models;
    LayoutInflater inflater;
    Activity activity;
    public adapter_courses_student(Activity activity,List<courses_student_model> courses_student_models){
        this.activity=activity;
        this.courses_student_models=courses_student_models;
    }
    @Override
    public int getCount() {
        return courses_student_models.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The inflater is fetched from the activity on first use and reused after that.
        if(inflater==null){
            inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        courses_student_model m=new courses_student_model();
        m=courses_student_models.get(position);
        // convertView is not reused; every call inflates a fresh row with no parent.
        convertView=inflater.inflate(R.layout.course_item,null);
        TextView batch=(TextView)convertView.findViewById(R.id.batch);
        TextView course=(TextView)convertView.findViewById(R.id.course);
        TextView year=(TextView)convertView.findViewById(R.id.acedamic_year);
        LinearLayout  llsemester=(LinearLayout)convertView.findViewById(R.id.semester_layout);
        TextView tvsemester=(TextView)convertView.findViewById(R.id.semester) ;
        TextView tvsemesterlabel=(TextView)convertView.findViewById(R.id.semester_label) ;
        TextView tvstatus=(TextView)convertView.findViewById(R.id.status);
        TextView tv_course_label=(TextView)convertView.findViewById(R.id.course_label);
        TextView tv_batch_label=(TextView)convertView.findViewById(R.id.batch_label);
        TextView tv_academic_label=(TextView)convertView.findViewById(R.id.academic_label);
        // Status codes map as follows: "1" is passed, "-1" failed, "0" in progress, "2" alumni and
        // "3" previous. Any other value leaves the layout's own status text. status must not be
        // null, or equals throws.
        if (m.status.equals("1")) {
            tvstatus.setText(activity.getResources().getString(R.string.passed));
        }else if (m.status.equals("-1")) {
            tvstatus.setText(activity.getResources().getString(R.string.failed));
        }else if (m.status.equals("0")) {
            tvstatus.setText(activity.getResources().getString(R.string.in_progress));
        }else if (m.status.equals("2")) {
            tvstatus.setText(activity.getResources().getString(R.string.alumini));
        }else if (m.status.equals("3")) {
            tvstatus.setText(activity.getResources().getString(R.string.previous));
        }
        // semester must not be null, and an empty string hides the whole semester row.
        if(!m.semester.equals("")){
            llsemester.setVisibility(View.VISIBLE);
            tvsemester.setText(m.semester);
        }
        else {
            llsemester.setVisibility(View.GONE);
        }
        batch.setText(m.batch);
        course.setText(m.course);
        year.setText(m.year);
        return convertView;
    }
}
