/*
 * Lists the batches a teacher handles and opens an attendance screen for the chosen one. Each row
 * shows the batch name with its course in parentheses. The item's attendance mode decides which of
 * the two buttons are visible and which background each one gets. The day button starts
 * StudentDayWiseAttendance and the subject button starts SubjectWiseAttendance, both with the
 * batch name, batch id and today's date as extras. The subject button also saves the batch id to
 * shared preferences before starting its screen.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetor.iqss.R;
import com.jaltetor.iqss.SubjectWiseAttendance;

import exams.teacher_exam_model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import support.FontTypeface;

import utilites.StudentDayWiseAttendance;

public class TeacherBatchAdapter extends RecyclerView.Adapter<TeacherBatchAdapter.ViewHolder>{

    private List<teacher_exam_model> feedItemLists;
    private Activity activity;
    private LayoutInflater inflater;
    LinearLayout layout;
    TextView no_resultTextView;
    String auth_key;
    /**
     * Typefaces are resolved once from FontTypeface in the constructor. Only the subheader one is
     * applied, by ViewHolder, to the batch label and both buttons.
     */
    private final FontTypeface typefaces;
    /**
     * The SDK level is cached once so each bind can choose between setBackgroundDrawable, used
     * below Jelly Bean, and setBackground, which exists only from API 16.
     */
    private final int sdk;
    private  final Typeface headerTypeface;
    private final Typeface subheaderTypeface;
    private final Typeface descriptionTypeface,tagTypeface;

    public TeacherBatchAdapter(Activity activity, List<teacher_exam_model> feedItemLists,String auth_key) {
        // The caller's list is kept by reference, so changes to it show here only after the caller
        // notifies the adapter.
        this.feedItemLists = feedItemLists;
        this.activity = activity;
        this.auth_key=auth_key;
        typefaces = new FontTypeface(activity);
        sdk = Build.VERSION.SDK_INT;
        headerTypeface = typefaces.getHeaderTypeface();subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface=typefaces.getDescriptionTypeface();
        tagTypeface=typefaces.getTagTypeface();
    }

    @Override
    public TeacherBatchAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        View mainView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.batch_item, viewGroup, false);
        TeacherBatchAdapter.ViewHolder holder = new TeacherBatchAdapter.ViewHolder(mainView);
        mainView.setBackgroundColor(activity.getResources().getColor(R.color.white));

        mainView.setTag(holder);
        return holder;
}

    @Override
    public void onBindViewHolder(TeacherBatchAdapter.ViewHolder viewHolder, final int i) {



        teacher_exam_model teacher=feedItemLists.get(i);
        viewHolder.batch.setText(teacher.getName()+" ( "+teacher.getCourse_name()+" )");
        // A null mode throws NullPointerException at the switch. A value other than "1", "2" or
        // "3" changes neither visibility nor background, so a recycled row keeps whatever its
        // previous binding set.
        String mode=teacher.getAttendance_mode();
        // "1" shows only the day button, "2" only the subject button, "3" both
        switch (mode)
        {
            case "2":
                viewHolder.day_button.setVisibility(View.GONE);
                viewHolder.subject_button.setVisibility(View.VISIBLE);
                // The else-if always holds when the first test fails; it only keeps the newer
                // setBackground call behind an API 16 check.
                if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN){
                    viewHolder.subject_button.setBackgroundDrawable( activity.getResources().getDrawable(R.drawable.button_bacgnd_full));
                } else if (sdk>= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    viewHolder.subject_button.setBackground(activity.getResources().getDrawable(R.drawable.button_bacgnd_full));
                }
                break;

            case "1":
                viewHolder.day_button.setVisibility(View.VISIBLE);
                viewHolder.subject_button.setVisibility(View.GONE);
                if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN){
                    viewHolder.day_button.setBackgroundDrawable( activity.getResources().getDrawable(R.drawable.button_bacgnd_full_ash));
                } else if (sdk>= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    viewHolder.day_button.setBackground(activity.getResources().getDrawable(R.drawable.button_bacgnd_full_ash));
                }
                break;

            // With both buttons shown, subject gets the left-named drawable and day the
            // right-named one. Modes "1" and "2" use full-width drawables instead.
            case "3":
                viewHolder.subject_button.setVisibility(View.VISIBLE);
                viewHolder.day_button.setVisibility(View.VISIBLE);
                if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN){
                    viewHolder.subject_button.setBackgroundDrawable( activity.getResources().getDrawable(R.drawable.button_bacgnd_left));
                    viewHolder.day_button.setBackgroundDrawable( activity.getResources().getDrawable(R.drawable.button_bacgnd_right));
                } else if (sdk>= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        viewHolder.subject_button.setBackground(activity.getResources().getDrawable(R.drawable.button_bacgnd_left));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        viewHolder.day_button.setBackground(activity.getResources().getDrawable(R.drawable.button_bacgnd_right));
                }
                break;
        }

        // The listeners capture the bind position i, so the item is looked up again in
        // feedItemLists at click time. If the list changed since binding, whatever sits at that
        // index then is used.
        viewHolder.day_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception, such as an index no longer in the list, is swallowed, so the
                // click then does nothing.
                try {
                    // Locale.US keeps the yyyy-MM-dd date in ASCII digits whatever the device
                    // locale: a four-digit year, a two-digit month and a two-digit day joined by
                    // hyphens.
                    String mydate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
                    Intent intent=new Intent(activity,StudentDayWiseAttendance.class);
                    intent.putExtra("batch",feedItemLists.get(i).getName());
                    intent.putExtra("timestamp",mydate);
                    intent.putExtra("batch_id",feedItemLists.get(i).getId());
                    activity.startActivity(intent);
                }catch (Exception ignored){}
            }
        });

        viewHolder.subject_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {

                    String mydate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Calendar.getInstance().getTime());
                    // The batch id is written under key "MODE_ONE" in the private "MODE_MODE"
                    // preferences. commit() writes synchronously, so the value is stored before
                    // the next activity is started.
                    SharedPreferences sharedPreferences = activity.getSharedPreferences("MODE_MODE",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("MODE_ONE",feedItemLists.get(i).getId());
                    editor.commit();
                    Intent intent=new Intent(activity,SubjectWiseAttendance .class);
                    intent.putExtra("batch",feedItemLists.get(i).getName());
                    intent.putExtra("timestamp",mydate);
                    intent.putExtra("batch_id",feedItemLists.get(i).getId());
                    activity.startActivity(intent);
                }catch (Exception e){
                    // Unlike the day button, failures here are printed as a stack trace rather
                    // than silently ignored.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return feedItemLists.size();
    }


    /**
     * ViewHolder is an inner class so its constructor can read the adapter's subheaderTypeface. It
     * looks up the three views and styles them once per inflated row, not on every bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView batch;
       Button subject_button,day_button;
        public ViewHolder(View itemView) {
            super(itemView);
            batch=(TextView)itemView.findViewById(R.id.name);
            day_button=(Button)itemView.findViewById(R.id.day_button);
            subject_button=(Button)itemView.findViewById(R.id.subject_button);
            batch.setTypeface(subheaderTypeface);
            day_button.setTypeface(subheaderTypeface);
            subject_button.setTypeface(subheaderTypeface);

        }
    }
}
