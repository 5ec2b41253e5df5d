// Part of the stand-in school server: news, the mailbox and the events calendar.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Locale;

class NewsTags implements SchoolServer.Area {
    /** The calendar's date format (fragments.event_calender parses it). */
    static final String EVENT_DATE = "yyyy MMM dd hh mm a";

    @Override
    public void register(SchoolServer server) {
        server.on("news", this::news);
        server.on("add_news", this::addNews);
        server.on("inbox", this::inbox);
        server.on("add_mail", this::addMail);
        server.on("events", this::events);
        server.on("add_event", this::addEvent);
    }

    static boolean isStaff(JSONObject user) {
        String type = user.optString("type");
        return type.equals("3") || type.equals("4") || type.equals("6");
    }

    private JSONObject news(Call call) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject row : Store.newestFirst(call.store.table("news"))) {
            list.put(new JSONObject().put("id", row.getInt("id")).put("title", row.getString("title"))
                    .put("created_by", row.getString("created_by")).put("text", row.getString("text"))
                    .put("date", row.getString("date")));
        }
        return new JSONObject().put("news", list);
    }

    /** Plain-text answer: "success" or the reason it was refused. */
    private String addNews(Call call) throws Exception {
        JSONObject user = call.user();
        String topic = call.param("topic", "").trim();
        String message = call.param("message", "").trim();
        if (!isStaff(user)) {
            return "Only staff can publish news";
        }
        if (topic.isEmpty() || message.isEmpty()) {
            return "Topic and message are required";
        }
        call.store.insert("news", new JSONObject().put("title", topic).put("text", message)
                .put("created_by", user.getString("name")).put("uid", user.getString("uid"))
                .put("date", Store.now("yyyy-MM-dd")));
        return "success";
    }

    private JSONObject inbox(Call call) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject mail : Store.newestFirst(call.store.where("mails", "to_uid", call.user().getString("uid")))) {
            JSONObject sender = call.store.find("users", "uid", mail.getString("from_uid"));
            list.put(new JSONObject().put("user_id", mail.getInt("from_uid")).put("subject", mail.getString("subject"))
                    .put("message", mail.getString("message")).put("date", mail.getString("date"))
                    .put("sender_email", sender.getString("email")).put("sender", sender.getString("name"))
                    .put("conversation_id", mail.getString("conversation_id")));
        }
        return new JSONObject().put("inbox", list);
    }

    private JSONObject addMail(Call call) throws Exception {
        JSONObject user = call.user();
        String to = call.param("to", "").trim();
        JSONObject recipient = AccountTags.findByLogin(call.store, to);
        if (recipient == null) {
            return new JSONObject().put("status", "error").put("response", "No user has the address " + to);
        }
        String subject = call.param("subject", "").trim();
        String message = call.param("compose", "").trim();
        if (subject.isEmpty() || message.isEmpty()) {
            return new JSONObject().put("status", "error").put("response", "Subject and message are required");
        }
        String conversation = call.param("conversation_id");
        if (conversation != null && call.store.find("mails", "conversation_id", conversation) == null) {
            return new JSONObject().put("status", "error").put("response", "No such conversation");
        }
        JSONObject mail = call.store.insert("mails", new JSONObject().put("from_uid", user.getString("uid"))
                .put("to_uid", recipient.getString("uid")).put("subject", subject).put("message", message)
                .put("date", Store.now("yyyy-MM-dd HH:mm")));
        mail.put("conversation_id", conversation != null ? conversation : mail.getString("id"));
        return new JSONObject().put("status", "success");
    }

    private JSONObject events(Call call) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject row : call.store.table("events")) {
            list.put(new JSONObject().put("id", row.getInt("id")).put("title", row.getString("title"))
                    .put("startdate", row.getString("startdate")).put("enddate", row.getString("enddate"))
                    .put("description", row.getString("description")));
        }
        return new JSONObject().put("events", list);
    }

    /** Plain-text answer like add_news: "success" or the reason it was refused. */
    private String addEvent(Call call) throws Exception {
        JSONObject user = call.user();
        if (!"4".equals(user.getString("type"))) {
            return "Only an admin can add events";
        }
        String title = call.param("title", "").trim();
        String start = call.param("startdate", "");
        String end = call.param("enddate", "");
        SimpleDateFormat format = new SimpleDateFormat(EVENT_DATE, Locale.US);
        format.setLenient(false);
        try {
            if (title.isEmpty() || format.parse(end).before(format.parse(start))) {
                return "A title and an end after the start are required";
            }
        } catch (java.text.ParseException e) {
            return "Dates must read like 2026 Dec 24 09 00 AM";
        }
        call.store.insert("events", new JSONObject().put("title", title).put("startdate", start).put("enddate", end)
                .put("description", call.param("description", "")).put("uid", user.getString("uid")));
        return "success";
    }
}
