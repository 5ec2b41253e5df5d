/*
 * Binds timetable entries to RecyclerView rows, each showing start and end time, subject and a
 * colour strip. Which extra line a row shows depends on the user type, read once from the local
 * SQLite user details when the adapter is built: type "3" sees course and batch, any other type
 * sees the employee. A separate map, keyed by an entry's time, holds elective entries. When that
 * list has a first entry with a teacher name, the row gets a button that opens a dialog listing
 * every teacher and subject for that time. setElective_hashmap swaps the map that binding and the
 * dialog read.
 */
package adapter;

import Database.SQLiteHandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import data.timetable_model;

import java.util.ArrayList;
import java.util.HashMap;

import support.FontTypeface;
import support.TimeTableModel;

public class timetablecustom_Adapter extends RecyclerView.Adapter<timetablecustom_Adapter.viewholder> {

    ArrayList<timetable_model> items;
    /**
     * Row colours repeat every three positions, picked by position modulo the array length.
     */
    private int[] colors = new int[]{Color.parseColor("#f7941d"), Color.parseColor("#89ed00"), Color.parseColor("#ffff00")};
    Activity activity;
    HashMap<String,ArrayList<TimeTableModel>> elective_hashmap;
    String user_type;
    private final FontTypeface typefaces;
    private final Typeface headerTypeface, subheaderTypeface, descriptionTypeface, semiBoldTypeface, tagTypeface;

    /**
     * The user type is read here only, so it stays fixed for this adapter's lifetime; the elective
     * map is kept by reference, not copied.
     */
    public timetablecustom_Adapter(ArrayList<timetable_model> items, Activity activity,HashMap<String,ArrayList<TimeTableModel>> elective_hashmap) {
        this.items = items;
        this.activity=activity;
        this.elective_hashmap=elective_hashmap;
        SQLiteHandler db=new SQLiteHandler(activity);
        HashMap<String, String> detail = db.getUserDetails();
        user_type=detail.get("user_type");
        typefaces = new FontTypeface(activity);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        semiBoldTypeface = typefaces.getSemiBoldTypeface();
        tagTypeface = typefaces.getTagTypeface();
    }

    /**
     * Empties the currently held map before pointing the field at the new one, so the old map
     * object is left empty for anyone else holding it.
     */
    public void setElective_hashmap(HashMap<String, ArrayList<TimeTableModel>> elective_hashmap) {
        this.elective_hashmap.clear();
        this.elective_hashmap = elective_hashmap;
    } // end swap hashmap

    class viewholder extends RecyclerView.ViewHolder{

        TextView start_time, end_time, subject, employee,viewElectiveButton,courseBatch;
        View color_view;
        public viewholder(View itemView) {
            super(itemView);
            start_time = (TextView) itemView.findViewById(R.id.start_time);
            end_time = (TextView) itemView.findViewById(R.id.end_time);
            subject = (TextView) itemView.findViewById(R.id.subject);
            employee = (TextView) itemView.findViewById(R.id.employee);
            viewElectiveButton=(TextView)itemView.findViewById(R.id.viewElectiveButton);
            courseBatch=(TextView) itemView.findViewById(R.id.courseBatch);
            color_view=itemView.findViewById(R.id.color_view);
        }
    }

    @Override
    public void onBindViewHolder(viewholder holder, final int position) {

        // For example, position 4 gives 4 % 3 = 1, so the row uses the second colour.
        int ColorPosition = position % colors.length;
        holder.color_view.setBackgroundColor(colors[ColorPosition]);
        holder.start_time.setText(items.get(position).getStart_time());
        holder.end_time.setText(items.get(position).getEnd_time());
        holder.subject.setText(items.get(position).getSubject());
        // All three optional views are hidden first because a recycled holder may still show them
        // from the row it displayed before.
        holder.employee.setVisibility(View.GONE);
        holder.courseBatch.setVisibility(View.GONE);
        holder.viewElectiveButton.setVisibility(View.GONE);
        // User type "3" gets course and batch joined with " | ", and only when the batch is
        // non-empty; the employee line stays hidden.
        if(user_type.equals("3")) {
            if(!items.get(position).getBatch().equals("")){
                holder.courseBatch.setVisibility(View.VISIBLE);
                holder.courseBatch.setText(items.get(position).getCourse()+" | "+items.get(position).getBatch());
            }
        } else {
            if(!items.get(position).getEmployee().equals("")) {
                holder.employee.setVisibility(View.VISIBLE);
                if (items.get(position).getEmployee() != null) {
                    if (!items.get(position).getEmployee().equals("")) {
                        holder.employee.setText(items.get(position).getEmployee());
                        Log.e("employee", items.get(position).getEmployee());
                    } else {
                        holder.employee.setVisibility(View.GONE);
                    }
                } else {
                    holder.employee.setVisibility(View.GONE);
                }
            }
        }
        // Elective lookup uses the entry's time as the key; the button appears only for a
        // non-empty list whose first entry has a non-null teacher name.
        ArrayList<TimeTableModel> timeTableModels=elective_hashmap.get(items.get(position).getTime());
        if(timeTableModels!=null){
            if(timeTableModels.size()!=0){
                if(timeTableModels.get(0).getTeacherName()!=null){
                    holder.viewElectiveButton.setVisibility(View.VISIBLE);
                    holder.viewElectiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The final position captured at bind time selects which time's
                            // electives the dialog lists.
                            alert_display(items.get(position).getTime());
                        }
                    });
                }
            }
        }
        holder.start_time.setTypeface(semiBoldTypeface);
        holder.subject.setTypeface(semiBoldTypeface);
        holder.end_time.setTypeface(semiBoldTypeface);
    }

    @Override
    public viewholder onCreateViewHolder(ViewGroup parent,int viewType) {

        // Inflating with the parent but without attaching lets the row take the parent's layout
        // parameters while RecyclerView adds it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.timetable_item, parent, false);
        viewholder vh = new viewholder(view);
        return vh;
    }

    @Override
    public int getItemCount() {

        return items.size();
    }

    /**
     * The message built here replaces the earlier R.string.elective text; if the time has no list,
     * the dialog shows an empty message. An exception while building or showing the dialog is
     * caught and printed, so no dialog appears.
     */
    public void alert_display(String time) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
        mBuilder.setMessage(activity.getResources().getString(R.string.elective));
        try {
            mBuilder.setPositiveButton(activity.getResources().getString(R.string.ok), null);
            String message="";
            ArrayList<TimeTableModel> timeTableModels=elective_hashmap.get(time);
            if(timeTableModels!=null){
                message="\n"+activity.getResources().getString(R.string.elective_subjects)+" : \n";
                for(int i=0;i<timeTableModels.size();i++) {
                    TimeTableModel timeTableModel=new TimeTableModel();
                    timeTableModel=timeTableModels.get(i);
                    // Each entry adds one line as teacher name, two spaces, a dash, two spaces,
                    // then subject name.
                    message += "\n" + timeTableModel.getTeacherName() + "  -  " + timeTableModel.getSubjectName();
                 }
            }
            mBuilder.setMessage(message);
            mBuilder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
