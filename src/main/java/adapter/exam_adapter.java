/*
 * Adapts FeedItem objects to feed_exam list rows showing a name, a timestamp and a status line.
 * getView reuses recycled rows, loads three font faces from assets whose file names come from
 * string resources, and shows the status only when it is non-empty, rewriting it as a readable
 * date when it holds one in yyyy-MM-dd form.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class exam_adapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<FeedItem> feedItems;
	
	public exam_adapter(Activity activity, List<FeedItem> feedItems) {
		this.activity = activity;
		this.feedItems = feedItems;
	}
	
	
	@Override
	public int getCount() {
		return feedItems.size();	}

	@Override
	public Object getItem(int location) {
		return feedItems.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// The inflater is created on the first call and cached; a recycled convertView skips
		// inflation but still has every field set again below.
		if (inflater == null)
			inflater = (LayoutInflater) activity
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null)
			convertView = inflater.inflate(R.layout.feed_exam, null);
			
			TextView name = (TextView) convertView.findViewById(R.id.name);
			TextView timestamp = (TextView) convertView
			.findViewById(R.id.timestamp);
			TextView statusMsg = (TextView) convertView
			.findViewById(R.id.txtStatusMsg);
			
			FeedItem item = feedItems.get(position);
			
			// All three faces are loaded from assets again on every getView call, using the asset
			// paths held in the string resources.
			Typeface semiBoldTypeface = Typeface.createFromAsset(activity.getAssets(),
					activity.getApplicationContext()
					.getResources().getString(R.string.semibold_opensan));

			Typeface regularTypeface = Typeface.createFromAsset(activity.getAssets(),
					activity.getApplicationContext()
					.getResources().getString(R.string.regular_opensan));

			Typeface italicTypeface = Typeface.createFromAsset(activity.getAssets(),
					activity.getApplicationContext()
					.getResources().getString(R.string.italic_opensan));
			
			name.setTypeface(semiBoldTypeface);
			statusMsg.setTypeface(regularTypeface);
			timestamp.setTypeface(italicTypeface);
			
			name.setText(item.getName());
			
			timestamp.setText(item.getTimeStamp());
			
			// Check for empty status message
			if (!TextUtils.isEmpty(item.getStatus())) {
				statusMsg.setText(item.getStatus());
				statusMsg.setVisibility(View.VISIBLE);
			} else {
				// status is empty, remove from view
				statusMsg.setVisibility(View.GONE);
			}
			
			
			// Reformat the status as a date when it holds one
			Date date;
			// Parses from the start of the status and shows it as day, short month and year;
			// "2016-03-07" becomes "7 Mar 2016" in an English locale. Trailing text after the date
			// is ignored by parse, so "2016-03-07 09:00" shows the same. A null or non-date status
			// throws, is caught, and keeps the text set above.
			try {
				date = new SimpleDateFormat("yyyy-MM-dd").parse(item.getStatus());
				statusMsg.setText(new SimpleDateFormat("d MMM yyyy").format(date));
			} catch (Exception e) {}
			return convertView;
	}

}
