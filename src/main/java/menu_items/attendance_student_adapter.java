/*
 * Adapts attendance_student_model entries into rows showing a type, a date and a reason, each with
 * a round initial badge. When a push id is given, the row whose slno matches it gets a highlighted
 * background and the ListView scrolls to it if it lies off screen. All other rows get a white
 * background. Fonts are loaded once in the constructor from FontTypeface and applied to every row.
 */
package menu_items;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.jaltetor.iqss.R;

import java.util.List;

import support.FontTypeface;

public class attendance_student_adapter extends BaseAdapter {
    LayoutInflater inflater;
    Activity activity;
    List<attendance_student_model> models;
    /**
     * Serial number of the entry to highlight, or null to highlight none.
     */
    String push_id = null;
private final FontTypeface typefaces;
    private final Typeface headerTypeface;
    private final Typeface subheaderTypeface;
    private final Typeface descriptionTypeface;
    private final Typeface tagTypeface;
    /**
     * Held so that getView can scroll the list to the highlighted row.
     */
    ListView lv;
    private final int sdk;

    public attendance_student_adapter(Activity activity, List<attendance_student_model> models, String id, ListView lv) {
        this.activity = activity;
        this.models = models;
        this.push_id = id;
        this.lv=lv;
        sdk = Build.VERSION.SDK_INT;
        typefaces=new FontTypeface(activity);
        headerTypeface = typefaces.getHeaderTypeface();
        subheaderTypeface = typefaces.getSubheaderTypeface();
        descriptionTypeface = typefaces.getDescriptionTypeface();
        tagTypeface = typefaces.getTagTypeface();
    }

    @Override
    public int getCount() {
        return models.size();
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
    public View getView(int position, View view, ViewGroup parent) {
        if (inflater == null) {
            inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        }
        // Rows are recycled, which is why each branch below sets the background explicitly, so a
        // reused highlighted row does not keep its colour.
        if(view==null) {
            view = inflater.inflate(R.layout.atttendance_student_item, null);
        }
        TextView ltype = (TextView) view.findViewById(R.id.leave_type);
        TextView ldate = (TextView) view.findViewById(R.id.leave_date);
        TextView lreason = (TextView) view.findViewById(R.id.reason);
        ImageView stamp=(ImageView)view.findViewById(R.id.stamp);
        LinearLayout layout=(LinearLayout)view.findViewById(R.id.linearLayout);
        attendance_student_model m = models.get(position);
        ltype.setTypeface(headerTypeface);
        ldate.setTypeface(descriptionTypeface);
        lreason.setTypeface(descriptionTypeface);

        // For example, push_id "12" highlights only the row whose slno is "12"; slno must not be
        // null when a push id is set.
        if(push_id != null) {
            if(models.get(position).slno.equals(push_id)) {
                Log.e("id", push_id);
                // The code checks for versions below 16 and from 16 up separately, but the
                // highlight calls setBackgroundDrawable in both cases.
                if(sdk<16){
                    layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.log_backgrd_new));
                }
                else if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.log_backgrd_new));
                }
                try {
                    // Scrolls only when the row lies outside the visible range, so binding a row
                    // that is already visible does not move the list.
                    if (lv.getFirstVisiblePosition() > position || lv.getLastVisiblePosition() < position)
                        lv.setSelection(position);
                }
                catch (NullPointerException ex) {

                }
            }
            else
            {
                if(sdk<16){
                    layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.log_backgrd_white));
                }
                else if(android.os.Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    layout.setBackground(activity.getResources().getDrawable(R.drawable.log_backgrd_white));
                }
            }
        }
        else
        {

            if(sdk<16){
                layout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.log_backgrd_white));
            }
            else if(android.os.Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                layout.setBackground(activity.getResources().getDrawable(R.drawable.log_backgrd_white));
            }
        }
        ColorGenerator generator = ColorGenerator.MATERIAL;
        // A random material colour is picked on each bind, so a badge can change colour whenever
        // its row is redrawn.
        int color2 = generator.getRandomColor();
        // The badge shows the first character of the trimmed type in upper case; type must contain
        // a non-space character, or substring throws.
        stamp.setImageDrawable(TextDrawable.builder().beginConfig().bold().toUpperCase().endConfig().buildRound(m.type.trim().substring(0,1).toString(),color2));
        ltype.setText(m.type);
        ldate.setText(m.date);
        lreason.setText(m.reason);
        return view;
    }
}
