package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import java.util.List;

public class library_adapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<FeedItem> feedItems;

	public library_adapter(Activity activity, List<FeedItem> feedItems) {
		this.activity = activity;
		this.feedItems = feedItems;
	}

	@Override
	public int getCount() {
		return feedItems.size();
	}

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
		if (inflater == null)
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.feed_exam, null);

		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView issued = (TextView) convertView.findViewById(R.id.txtStatusMsg);
		TextView due = (TextView) convertView.findViewById(R.id.timestamp);

		FeedItem item = feedItems.get(position);
		name.setText(item.getName());
		issued.setText(item.getStatus());
		due.setText(item.getTimeStamp());
		return convertView;
	}
}
