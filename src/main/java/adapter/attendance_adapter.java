/*
 * Binds student attendance entries to rows showing name, photo, time stamp, present and late
 * choices and an optional leave block. The state of each row comes only from its
 * FeedItem_attendance: the radio buttons reflect present_ and late_, and the reason and leave-type
 * rows show only when the reason is non-empty. Callers reach the backing list through the public
 * field, or by position through getItem, getid and setpresent.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import dorlenix.appcontroller;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.bumptech.glide.Glide;
import com.jaltetor.iqss.R;

import data.FeedItem_attendance;

import java.util.List;

import support.FontTypeface;

public class attendance_adapter extends BaseAdapter implements View.OnClickListener {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * This is the caller's list, not a copy, so changes on either side reach the rows once the
     * list is redrawn.
     */
    public List<FeedItem_attendance> feedItemAttendances;
    ListView listView;
    /**
     * Holds the row bound most recently by getView and is reassigned on every call.
     */
    FeedItem_attendance item;
    public int position_parent;
    ViewGroup parent;
    String auth_key;

    private final FontTypeface typefaces;
    private final Typeface headerTypeface, subheaderTypeface, descriptionTypeface;


    public attendance_adapter(Activity activity, List<FeedItem_attendance> feedItemAttendances, String auth_key) {
        this.activity = activity;
        this.feedItemAttendances = feedItemAttendances;
        this.auth_key = auth_key;
        this.typefaces = new FontTypeface(this.activity);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();

    }

    @Override
    public int getCount() {
        return feedItemAttendances.size();
    }

    @Override
    public FeedItem_attendance getItem(int location) {
        return feedItemAttendances.get(location);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids change when items are inserted or removed.
        return position;
    }
    /**
     * Writes a fixed string into the name of the entry at that position; the row shows it the next
     * time getView binds that entry.
     */
    public void setpresent(int position)
    {
        feedItemAttendances.get(position).setName("okok");
    }
    /**
     * Returns the entry's own id, unlike getItemId, which returns the position.
     */
    public int getid(int position)
    {

          return  feedItemAttendances.get(position).getId();

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflated once, on first use. Because convertView is reused, every view below is rebound
        // for each row.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null)
            convertView = inflater.inflate(R.layout.student_attendance_feed, null);
        final TextView name=(TextView)convertView.findViewById(R.id.name);
        final LinearLayout layout1=(LinearLayout)convertView.findViewById(R.id.layout_1);
        final LinearLayout layout2=(LinearLayout)convertView.findViewById(R.id.layout_2);
        final TextView rollno =(TextView)convertView.findViewById(R.id.rollno);
        final ImageView stampImage=(ImageView)convertView.findViewById(R.id.stampImage);
        final TextView leaveType=(TextView)convertView.findViewById(R.id.leaveTypeLabel);
        final TextView leaveType_note=(TextView)convertView.findViewById(R.id.leaveType_note);
        final TextView reason=(TextView)convertView.findViewById(R.id.reasonLabel);
        final TextView reason_note=(TextView)convertView.findViewById(R.id.reason_note);
       final RadioButton present=(RadioButton)convertView.findViewById(R.id.present);
        final RadioButton late=(RadioButton)convertView.findViewById(R.id.late);


        name.setTypeface(headerTypeface);
        rollno.setTypeface(subheaderTypeface);
        reason_note.setTypeface(subheaderTypeface);
        leaveType_note.setTypeface(subheaderTypeface);
        present.setTypeface(subheaderTypeface);
        late.setTypeface(subheaderTypeface);
        item = feedItemAttendances.get(position);
        Log.e("Id=",""+item.getId());
        appcontroller.getInstance().getLruBitmapCache().getBitmap(""+feedItemAttendances.get(position).getId());
        name.setText(item.getName());

        // MATERIAL picks a colour from a fixed palette by the key's hash, so the same first letter
        // always gets the same colour.
        ColorGenerator delicateGenerator = ColorGenerator.MATERIAL;

        // The try covers a null name, or one that is empty after trimming, where substring(0, 1)
        // throws; any exception is ignored and binding goes on.
        try

        {
            Log.e("data", item.getName().substring(0, 1).toString().toUpperCase());
            int delicateColor = delicateGenerator.getColor(item.getName().trim().substring(0, 1).toString().toUpperCase());
            TextDrawable.builder()
                    .beginConfig()
                    .bold()
                    .toUpperCase()
                    .endConfig()
                    .buildRound(item.getName().trim().substring(0, 1).toString(), delicateColor);

        }

            catch(Exception e){}
        // Glide shows profile_head while the image URL loads and sets the result without a
        // crossfade.
        Glide.with(activity).load(item.getImage()).placeholder(R.drawable.profile_head).dontAnimate().into(stampImage);
        rollno.setText(item.getTimeStamp());
        // Both buttons are set from the item on each bind, so a recycled row never keeps the
        // previous row's choice.
        present.setChecked(item.present_);
        late.setChecked(item.late_);
        // getReason must not return null here; an empty reason hides both the reason and
        // leave-type rows.
        if(item.getReason().isEmpty() )
        {
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.GONE);
        }
        else
        {
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.VISIBLE);
        }
        // Both note texts get a ': ' prefix even when their rows are hidden.
        reason_note.setText(": "+item.getReason());
        leaveType_note.setText(": "+item.late_note);

        return convertView;
    }

    @Override
    public void onClick(View view)
    {

    }


}
