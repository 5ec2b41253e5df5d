/*
 * Binds the activity's student list to rows showing a photo, a name and a circular progress button
 * that toggles presence. The adapter holds the activity's own list object and writes status
 * changes straight into its models, which the activity later serializes. A second list filled by
 * set_items keeps the full load, and filiter rebuilds the shown list from it by name substring.
 */
package transport;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.jaltetor.iqss.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import progressbutton.CircularProgressButton;

import support.FontTypeface;

public class bus_student_list_adapter extends RecyclerView.Adapter<bus_student_list_adapter.ViewHolder> implements View.OnClickListener{
    private List<bus_attendance_model> feedItemInboxes;
    private Activity activity;
    /**
     * Full set of loaded rows; filiter copies from it, so until set_items fills it any filter
     * empties the shown list.
     */
    private List<bus_attendance_model> temp_array;
    private final FontTypeface typeface;
    private final Typeface headerTypeface;
    private final Typeface subheaderTypeface;
    private String auth_key;
    private LayoutInflater inflater;

public bus_student_list_adapter(Activity activity,List<bus_attendance_model> feedItems){
this.feedItemInboxes=feedItems;
this.activity=activity;
temp_array=new ArrayList<>();
    typeface=new FontTypeface(activity);
    headerTypeface=typeface.getHeaderTypeface();
    subheaderTypeface=typeface.getSubheaderTypeface();
    SharedPreferences prefs = activity.getSharedPreferences("SHARE_KEY", Activity.MODE_PRIVATE);
    auth_key = prefs.getString("AUTH_KEY", "");
}
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.transport_attendance_feed, parent, false);
        // The whole row clicks through to this adapter's onClick, and the holder is stored as the
        // view's tag so it can be recovered there.
        v.setOnClickListener(this);
        ViewHolder vh = new ViewHolder(v);
        v.setTag(vh);
        return vh;
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        bus_attendance_model s=feedItemInboxes.get(position);
        holder.name.setText(s.getName());
        Glide.with(activity).load(s.image).placeholder(R.drawable.profile_head).dontAnimate().into(holder.pic);
        // Status "1" draws the button at 100; any other value draws it at 0.
        if(s.status.equals("1")){
            holder.present.setProgress(100);
        }
        else {
            holder.present.setProgress(0);}
        holder.present.setIndeterminateProgressMode(true);
        holder.present.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Present rows turn absent at once. Absent rows show 50 first and only become "1"
                // when the runnable runs, 600 ms after the tap.
                if(feedItemInboxes.get(position).status.equals("1")){
                    holder.present.setProgress(0);
                    feedItemInboxes.get(position).status="0";
                }
                else {
                    holder.present.setProgress(50);
                    new Handler().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    holder.present.setProgress(100);
                                    feedItemInboxes.get(position).status="1";
                                }
                            }, 600);
               }}
        });
    }

    @Override
    public int getItemCount() {return feedItemInboxes.size();}

    @Override
    public void onClick(View v) {
try {
    ViewHolder vh = (ViewHolder) v.getTag();
    bus_attendance_model s = feedItemInboxes.get(vh.getLayoutPosition());
}
catch (Exception e){
    e.printStackTrace();
}
    }

    /**
     * Lowercases the query and each name with the default locale, which the activity sets from the
     * session language. An empty query restores every row. Example: with names "Ali" and "Sara",
     * query "a" keeps both, "al" keeps Ali, and "x" keeps none and returns true.
     */
    public boolean filiter(String s){
        String cha=s.toString().toLowerCase(Locale.getDefault());
        Log.e("list",cha);
        // This clears the activity's own list, since both hold the same object.
        feedItemInboxes.clear();
        if(cha.length()==0) {
            feedItemInboxes.addAll(temp_array);
        }
        else {
            for(bus_attendance_model c:temp_array){
                if(c.getName().toLowerCase(Locale.getDefault()).contains(cha)){
                    feedItemInboxes.add(c);
                }}}
        boolean isempty=feedItemInboxes.size()==0;
        notifyDataSetChanged();
        return isempty;
    }

    public void set_items(List<bus_attendance_model> feedItemInboxes){
     // Appends to the backup list rather than replacing it.
     temp_array.addAll(feedItemInboxes);
    }


    /**
     * Fonts are applied once when a holder is created, not on each bind.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        CircularImageView pic;
        TextView name;
        CircularProgressButton present;

       public ViewHolder(View itemView) {
            super(itemView);
            pic= (CircularImageView) itemView.findViewById(R.id.user_pic);
            name= (TextView) itemView.findViewById(R.id.name);
            present= (CircularProgressButton) itemView.findViewById(R.id.present);
            name.setTypeface(subheaderTypeface);
            present.setTypeface(headerTypeface);
        }
    }
}
