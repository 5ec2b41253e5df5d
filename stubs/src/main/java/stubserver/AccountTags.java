// Part of the stand-in school server: signing in and the password-reset request.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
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
        server.on("register_device", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                return registerDevice(call);
            }
        });
        server.on("switch_role", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                return switchRole(call);
            }
        });
        server.onOpen("lostPassword", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                return lostPassword(call);
            }
        });
    }

    private JSONObject registerDevice(Call call) throws Exception {
        call.store.delete("devices", "device_id", call.param("device_id"));
        call.store.insert("devices", new JSONObject().put("uid", call.param("uid")).put("device_id", call.param("device_id")));
        return new JSONObject().put("status", "success");
    }

    /** Level 1: the user's schools; level 2: the user's roles in a school; level 3: take on a role. */
    private JSONObject switchRole(Call call) throws Exception {
        JSONObject user = call.user();
        List<JSONObject> roles = call.store.where("user_roles", "uid", user.getString("uid"));
        String level = call.param("level", "");
        if (level.equals("1")) {
            JSONArray schools = new JSONArray();
            for (JSONObject school : call.store.table("schools")) {
                for (JSONObject role : roles) {
                    if (role.getString("school_id").equals(school.getString("id"))) {
                        schools.put(new JSONObject().put("id", school.getString("id")).put("name", school.getString("name")));
                        break;
                    }
                }
            }
            return new JSONObject().put("schools", schools);
        }
        if (level.equals("2")) {
            JSONArray found = new JSONArray();
            for (JSONObject role : roles) {
                if (role.getString("school_id").equals(call.param("school_id"))) {
                    found.put(new JSONObject().put("id", role.getString("id")).put("role", role.getString("role")));
                }
            }
            return new JSONObject().put("roles", found);
        }
        for (JSONObject role : roles) {
            if (role.getString("id").equals(call.param("role_id"))) {
                user.put("type", role.getString("user_type"));
                return new JSONObject().put("status", "success").put("user_type", role.getString("user_type"));
            }
        }
        return new JSONObject().put("status", "error");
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
