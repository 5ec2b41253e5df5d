// Part of the stand-in school server: what the home screen's module grids ask for, and the legacy library list.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class HomeTags implements SchoolServer.Area {

    @Override
    public void register(SchoolServer server) {
        server.on("dashboard", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                return dashboard(call);
            }
        });
        server.on("feature_settings", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                JSONObject settings = call.store.table("feature_settings").get(0);
                return new JSONObject().put("achievement_status", settings.getInt("achievement_status"))
                        .put("complaint_status", settings.getInt("complaint_status"));
            }
        });
        server.on("getModules", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                JSONArray modules = new JSONArray();
                for (JSONObject row : call.store.where("custom_modules", "uid", call.param("uid"))) {
                    modules.put(row.getInt("module"));
                }
                return new JSONObject().put("modules", modules);
            }
        });
        server.onOpen("library", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                JSONArray books = new JSONArray();
                for (JSONObject row : call.store.where("library_issues", "uid", call.param("uid"))) {
                    books.put(new JSONObject().put("bookname", row.getString("bookname"))
                            .put("issuedate", row.getString("issuedate")).put("duedate", row.getString("duedate")));
                }
                return new JSONObject().put("library", books);
            }
        });
    }

    /** The home feed: the news, the events and the signed-in user's mail, newest first within each. */
    private JSONObject dashboard(Call call) throws Exception {
        JSONArray feed = new JSONArray();
        for (JSONObject news : Store.newestFirst(call.store.table("news"))) {
            feed.put(new JSONObject().put("id", news.getString("id")).put("title", news.getString("title"))
                    .put("message", news.getString("text")).put("date", news.getString("date"))
                    .put("created_by", news.getString("created_by")).put("tag", "news"));
        }
        SimpleDateFormat stored = new SimpleDateFormat("yyyy MMM dd hh mm a", Locale.US);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        SimpleDateFormat time = new SimpleDateFormat("hh:mm a", Locale.US);
        for (JSONObject event : Store.newestFirst(call.store.table("events"))) {
            Date start = stored.parse(event.getString("startdate"));
            Date end = stored.parse(event.getString("enddate"));
            feed.put(new JSONObject().put("id", event.getString("id")).put("title", event.getString("title"))
                    .put("message", event.getString("description")).put("date", day.format(start))
                    .put("calendar_date", day.format(start)).put("time", time.format(start) + " - " + time.format(end))
                    .put("tag", "event"));
        }
        for (JSONObject mail : Store.newestFirst(call.store.where("mails", "to_uid", call.user().getString("uid")))) {
            JSONObject sender = call.store.find("users", "uid", mail.getString("from_uid"));
            feed.put(new JSONObject().put("id", mail.getString("conversation_id")).put("title", mail.getString("subject"))
                    .put("message", mail.getString("message")).put("date", mail.getString("date"))
                    .put("sender_name", sender.getString("name")).put("sender_email", sender.getString("email"))
                    .put("tag", "inbox"));
        }
        return new JSONObject().put("response", feed);
    }
}
