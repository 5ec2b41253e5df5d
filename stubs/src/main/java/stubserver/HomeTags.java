// Part of the stand-in school server: what the home screen's module grids ask for, and the legacy library list.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class HomeTags implements SchoolServer.Area {

    @Override
    public void register(SchoolServer server) {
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
}
