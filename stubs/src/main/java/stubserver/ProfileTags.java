// Part of the stand-in school server: profiles of students, parents and teachers, and users' profile pictures
// (a parent's children come from RecordTags' students_list).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class ProfileTags implements SchoolServer.Area {

    /** The teacher profile's keys (all answered, "" when unknown) and the teachers column each comes from. */
    private static final String[][] TEACHER_KEYS = {
            {"teacher_no", "employee_no"}, {"joining_date", "joining_date"}, {"gender", "gender"}, {"dob", "dob"},
            {"category", "category"}, {"grade", "grade"}, {"title", "title"}, {"qualification", "qualification"},
            {"experience", "experience"}, {"experience_details", "experience_details"}, {"position", "position"},
            {"marital_status", "marital_status"}, {"children_count", "children_count"}, {"father", "father"},
            {"mother", "mother"}, {"husband_name", "husband_name"}, {"blood_group", "blood_group"},
            {"nationality", "nationality"}, {"home_address_1", "home_address_1"}, {"home_address_2", "home_address_2"},
            {"home_city", "home_city"}, {"home_state", "home_state"}, {"home_country", "home_country"},
            {"home_pin_code", "home_pin_code"}, {"office_address_line1", "office_address_line1"},
            {"office_address_line2", "office_address_line2"}, {"office_city", "office_city"},
            {"office_state", "office_state"}, {"office_country", "office_country"},
            {"office_pin_code", "office_pin_code"}, {"office_phone1", "office_phone1"},
            {"office_phone2", "office_phone2"}, {"mobile_phone", "phone"}, {"home_phone", "home_phone"}, {"fax", "fax"}};

    @Override
    public void register(SchoolServer server) {
        server.on("profile", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                return profile(call);
            }
        });
        server.onOpen("get_profile_pic", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                JSONObject user = call.store.find("users", "uid", call.param("uid", ""));
                if (user == null || !user.has("photo")) {
                    return new JSONObject().put("status", "error");
                }
                return new JSONObject().put("status", "success").put("data", user.getString("photo"));
            }
        });
    }

    /** type 1: the signed-in user's own profile; 2 a student, 3 a parent, 4 a teacher, by id. */
    private JSONObject profile(Call call) throws Exception {
        String type = call.param("type", "1");
        String id = call.param("id", "");
        if (type.equals("1")) {
            JSONObject user = call.user();
            id = user.optString("profile_id");
            String userType = user.getString("type");
            type = userType.equals("2") ? "2" : userType.equals("1") ? "3" : "4";
        }
        String table = type.equals("2") ? "students" : type.equals("3") ? "parents" : "teachers";
        JSONObject row = call.store.find(table, "id", id);
        if (row == null) {
            return new JSONObject().put("error", true).put("message", "No such profile");
        }
        JSONObject answer = new JSONObject().put("name", Store.fullName(row))
                .put("email", row.optString("email"))
                .put("biometric_registration_status", row.optString("biometric_registration_status", "0"));
        if (type.equals("2")) {
            student(call.store, row, answer);
        } else if (type.equals("3")) {
            answer.put("personal_fields", fields("Relation", row.optString("relation"), "Occupation", row.optString("occupation")));
            answer.put("contact_fields", contact(row));
        } else {
            JSONObject department = call.store.find("departments", "id", row.optString("department_id"));
            answer.put("department", department == null ? "" : department.getString("name"));
            for (String[] key : TEACHER_KEYS) {
                answer.put(key[0], row.optString(key[1]));
            }
        }
        return answer;
    }

    private void student(Store store, JSONObject row, JSONObject answer) throws Exception {
        String batchName = NotifyTags.courseBatch(store, row.optString("batch_id"));
        answer.put("admission_no", row.getString("admission_no"));
        answer.put("personal_fields", fields("Admission no.", row.getString("admission_no"), "Class", batchName,
                "Date of birth", row.optString("date_of_birth"), "Gender", row.optString("gender"),
                "Blood group", row.optString("blood_group")));
        JSONArray contact = contact(row);
        if (row.has("address")) {
            contact.put(new JSONObject().put("title", "Address").put("value", row.getString("address")));
        }
        answer.put("contact_fields", contact);
        JSONArray emergency = new JSONArray();
        for (JSONObject person : store.where("emergency_contacts", "student_id", row.getString("id"))) {
            emergency.put(new JSONObject().put("title", person.getString("name") + " (" + person.getString("relation") + ")")
                    .put("value", person.getString("phone")));
        }
        answer.put("emergency_primary_fields", emergency);
        JSONArray parents = new JSONArray();
        for (JSONObject parent : store.where("parents", "id", row.optString("parent_id", "-"))) {
            parents.put(new JSONObject().put("id", parent.getString("id"))
                    .put("name", Store.fullName(parent))
                    .put("relation", parent.getString("relation")));
        }
        answer.put("parents", parents);
    }

    /** Title/value rows, leaving out the empty values. */
    private static JSONArray fields(String... pairs) throws Exception {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < pairs.length; i += 2) {
            if (!pairs[i + 1].isEmpty()) {
                rows.put(new JSONObject().put("title", pairs[i]).put("value", pairs[i + 1]));
            }
        }
        return rows;
    }

    private static JSONArray contact(JSONObject row) throws Exception {
        JSONArray rows = fields("Phone", row.optString("phone"), "E-mail", row.optString("email"));
        if (!row.optString("phone").isEmpty()) {
            rows.getJSONObject(0).put("is_phone", "1");
        }
        return rows;
    }
}
