/*
 * Binds a RecyclerView of event_model items, each shown in one event_item_1 row with title, day,
 * start and end time and description. onCreateViewHolder inflates the same layout whatever the
 * view type, and onBindViewHolder cuts the date strings at fixed character positions to separate
 * the day from the time.
 */
package adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import data.event_model;

import java.util.List;

public class event_recycle_adapter extends RecyclerView.Adapter<event_recycle_adapter.ViewHolder> {
	private LayoutInflater inflater;

	LinearLayout layout;
	TextView no_resultTextView;
	private List<event_model> feedItemInboxes;
	private Activity activity;
	String auth_key;

	public event_recycle_adapter(Activity activity,
			List<event_model> feedItemInboxes) {
		this.feedItemInboxes = feedItemInboxes;
		this.activity = activity;
		this.auth_key = auth_key;
	}


	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View v;

			v = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.event_item_1, parent, false);
			ViewHolder vhItem = new ViewHolder(v);

			// Storing the holder as the view's tag lets code that holds only the row view get its
			// holder back.
			v.setTag(vhItem);

			return vhItem;


	}

	@Override
	public void onBindViewHolder( ViewHolder holder, int
			position) {

		final event_model item = feedItemInboxes.get(position);

		holder.name.setText(item.title);

		// Expects date and end_date each to be at least 12 characters, with end_date non-null
		// whenever date is set. For a 16-character value, characters 0 to 10 become the day,
		// character 11 is skipped and characters 12 to 15 become the time. When date is null the
		// day and both times are left untouched.
		if(item.date!=null){

		// Logs the start time part under the tag "time ".
		Log.e("time ",item.date.substring(12,item.date.length()));

		holder.date.setText(item.date.substring(0,11));
		holder.endstamp.setText(item.end_date.substring(12,item.end_date.length()));
		holder.startstamp.setText(item.date.substring(12,item.date.length()));}

		holder.statusMsg.setText(item.description);


	}

	@Override
	public int getItemCount() {
		return feedItemInboxes.size();
	}

	/**
	 * Holds the row's five text views, looked up once so binds only set text.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {


		private final TextView
		statusMsg ;

		private final TextView	name;

		private final TextView	startstamp;

		private final TextView	date;
		private final TextView	endstamp;






		public ViewHolder( View view) {
			super(view);

			name = (TextView) view.findViewById(R.id.title);

			startstamp = (TextView) view.findViewById(R.id.startdate);
			date=(TextView)view.findViewById(R.id.date) ;
			endstamp = (TextView) view.findViewById(R.id.enddate);

			statusMsg =(TextView) view.findViewById(R.id.description);

		}



	}

}
