package adapter;

import android.app.Activity;

import java.util.List;

/** The books issued to the user: the same rows as the exam list (title, issue date, due date). */
public class library_adapter extends exam_adapter {

	public library_adapter(Activity activity, List<FeedItem> feedItems) {
		super(activity, feedItems);
	}
}
