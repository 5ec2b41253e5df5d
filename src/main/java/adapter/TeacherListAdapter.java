/*
 * Fills a ListView with rows of list_student_model items, each showing a photo, name and employee
 * number, and filters the rows by name. The displayed list is the caller's list, held by reference
 * and rewritten in place by filiter. set_items keeps a separate full copy that every filter pass
 * rebuilds from, so it has to be called before filtering or any query empties the list.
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaltetor.iqss.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import menu_items.list_student_model;

import support.FontTypeface;

public class TeacherListAdapter extends BaseAdapter {
    Activity activity;
    LayoutInflater inflater;
    List<list_student_model> models;
    private final ArrayList<list_student_model> temp_array;
    private final FontTypeface typeface;
    private  final Typeface headerTypeface;
    private final Typeface subheaderTypeface;
    String auth_key;
    public TeacherListAdapter(Activity activity, List<list_student_model> models,String auth_key) {
        this.activity = activity;
        this.models = models;
        this.auth_key=auth_key;
        temp_array=new ArrayList<>();
        typeface = new FontTypeface(activity);
        headerTypeface = typeface.getHeaderTypeface();
        subheaderTypeface = typeface.getSubheaderTypeface();
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // The inflater is fetched on the first getView call and reused afterwards. A recycled row
        // view skips inflation and has its fields overwritten below.
        if(inflater==null)
            inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(view==null)
            view=inflater.inflate(R.layout.teacher_listitem_new,null);

        final list_student_model m= models.get(i);
        ImageView mImageView =(ImageView) view.findViewById(R.id.stampImage);
        // Glide shows profile_head until the image at getImagePath loads; dontAnimate turns off
        // its transition.
        Glide
                .with(activity)
                .load(m.getImagePath())
                .placeholder(R.drawable.profile_head)
                .dontAnimate()
                .into(mImageView);
        TextView name=(TextView)view.findViewById(R.id.name);

        TextView reason=(TextView)view.findViewById(R.id.teacher_no_label);
        TextView teacher_no=(TextView)view.findViewById(R.id.teacher_no);
        // A null employee number is shown as "-", so a recycled row never keeps the previous
        // entry's number.
        if(models.get(i).getEmployee_no()!=null)
            teacher_no.setText(models.get(i).getEmployee_no());
        else
            teacher_no.setText("-");
        name.setTypeface(headerTypeface);
        name.setText(m.getName());
        return view;
    }

    public boolean filiter(String charText) {
        // The query and each name are lowercased with the default locale, so matching is a
        // case-insensitive substring test. For example, "AB" becomes "ab" and matches any name
        // containing "ab" in any case.
        charText = charText.toString().toLowerCase(Locale.getDefault());
        Log.e("list",charText);
        models.clear();
        // An empty query restores every item in temp_array. For a non-empty query, a null name in
        // temp_array throws NullPointerException.
        if (charText.length() == 0) {
            models.addAll(temp_array);
        }
        else
        {
            for (list_student_model mp : temp_array)
            {
                if (mp.getName().toLowerCase(Locale.getDefault()).contains(charText))
                {
                    models.add(mp);
                }
            }
        }
        // Returns true when nothing matched; it is computed before notifyDataSetChanged redraws
        // the list.
        boolean  flag=models.size()==0;
        notifyDataSetChanged();
        return flag;
    }

    public void set_items(List<list_student_model> list){
        // Replaces the snapshot rather than appending, so calling this twice with the same list
        // does not duplicate rows.
        temp_array.clear();
        temp_array.addAll(list);
    }
}
