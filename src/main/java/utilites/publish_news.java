package utilites;

import com.jaltetor.iqss.add_news;

/** The news menu's "publish" button: publishes a news item through the same form as add_news. */
public class publish_news extends add_news {
}
