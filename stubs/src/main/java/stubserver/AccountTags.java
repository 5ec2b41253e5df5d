// Part of the stand-in school server: signing in and the password-reset request.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

class AccountTags implements SchoolServer.Area {

    @Override
    public void register(SchoolServer server) {
        server.onOpen("login", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                return login(call);
            }
        });
        server.onOpen("lostPassword", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                return lostPassword(call);
            }
        });
    }

    private JSONObject login(Call call) throws Exception {
        String login = call.param("email", "");
        JSONObject user = findByLogin(call.store, login);
        JSONObject errors = new JSONObject();
        if (user == null) {
            errors.put("email", new JSONArray().put("Incorrect username or e-mail."));
        } else if (!user.getString("password").equals(call.param("password", ""))) {
            errors.put("password", new JSONArray().put("Incorrect password."));
        }
        if (errors.length() > 0) {
            return new JSONObject().put("error", "true").put("errors", errors.toString());
        }
        user.put("auth_key", UUID.randomUUID().toString());
        JSONObject answer = new JSONObject()
                .put("name", user.getString("name"))
                .put("email", user.getString("email"))
                .put("created_at", user.getString("created_at"))
                .put("type", user.getString("type"))
                .put("auth_key", user.getString("auth_key"))
                .put("language", user.optString("language", "en_us"));
        if (user.has("profile_id")) {
            answer.put("id", user.getString("profile_id"));
        }
        if ("6".equals(user.getString("type"))) {
            answer.put("superuser", user.optString("profile_id", user.getString("uid")));
        }
        return new JSONObject().put("error", "false").put("uid", user.getString("uid"))
                .put("has_multiple_role", call.store.where("user_roles", "uid", user.getString("uid")).size() > 1 ? 1 : 0)
                .put("user", answer);
    }

    private JSONObject lostPassword(Call call) throws Exception {
        String login = call.param("login_or_email", "");
        JSONObject user = findByLogin(call.store, login);
        if (user == null) {
            return new JSONObject().put("status", "error").put("errors", new JSONObject()
                    .put("login_or_email", new JSONArray().put("No user is registered with this username or e-mail.")));
        }
        call.store.insert("password_resets", new JSONObject().put("uid", user.getString("uid"))
                .put("email", user.getString("email")));
        return new JSONObject().put("status", "success");
    }

    static JSONObject findByLogin(Store store, String login) {
        JSONObject user = store.find("users", "email", login);
        return user != null ? user : store.find("users", "username", login);
    }
}
