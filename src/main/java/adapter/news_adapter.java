/*
 * Binds FeedItem news entries to feed_news rows and opens news_intent when a row is tapped. The
 * detail screen receives the item's name, time stamp, creator and status text as the "header",
 * "date", "created_by" and "content" extras.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltetor.iqss.R;

import java.util.List;

import utilites.news_intent;

public class news_adapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<FeedItem> feedItems;

	public news_adapter(Activity activity, List<FeedItem> feedItems) {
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
		// The inflater is fetched on the first bind and reused afterwards.
		if (inflater == null)
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.feed_news, null);

		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
		TextView statusMsg = (TextView) convertView.findViewById(R.id.txtStatusMsg);
		TextView created_by = (TextView) convertView.findViewById(R.id.created_by);

		// Declared final so the click listener below captures this row's item.
		final FeedItem item = feedItems.get(position);
		name.setText(item.getName());
		timestamp.setText(item.getTimeStamp());
		statusMsg.setText(item.getStatus());
		created_by.setText(item.getCreatedBy());

		// open the news item
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, news_intent.class);
				intent.putExtra("header", item.getName());
				intent.putExtra("date", item.getTimeStamp());
				intent.putExtra("created_by", item.getCreatedBy());
				intent.putExtra("content", item.getStatus());
				activity.startActivity(intent);
			}
		});
		return convertView;
	}
}
