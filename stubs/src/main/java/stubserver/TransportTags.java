// Part of the stand-in school server: school-bus devices, their route's stations and students, and the marks
// a bus attendant submits (per student, station and trip: date, section 1 morning / 2 afternoon, and mode).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

class TransportTags implements SchoolServer.Area {

    @Override
    public void register(SchoolServer server) {
        server.on("add_device", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                return addDevice(call);
            }
        });
        server.on("station_list", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                return stationList(call);
            }
        });
        server.on("station_students_list", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                return stationStudents(call);
            }
        });
        server.on("add_route_attendance", new SchoolServer.Handler() {
            @Override
            public Object handle(Call call) throws Exception {
                return addAttendance(call);
            }
        });
    }

    /**
     * Registers the device of a transport user. approved: null while it has no route (routes lists the
     * school's routes to pick; route_id picks one), then false until the school approves it, then true.
     */
    private JSONObject addDevice(Call call) throws Exception {
        String deviceId = call.param("device_id", "");
        String routeId = call.param("route_id", "");
        JSONObject user = call.user();
        JSONObject device = call.store.find("transport_devices", "device_id", deviceId);
        if (!"5".equals(user.getString("type")) || deviceId.isEmpty()
                || device != null && !device.getString("uid").equals(user.getString("uid"))
                || !routeId.isEmpty() && call.store.find("transport_routes", "id", routeId) == null) {
            return new JSONObject().put("error", true).put("message", "This device can't be registered.");
        }
        if (device == null) {
            device = call.store.insert("transport_devices", new JSONObject().put("uid", user.getString("uid"))
                    .put("device_id", deviceId).put("route_id", "").put("approved", "0"));
        }
        if (device.getString("route_id").isEmpty() && !routeId.isEmpty()) {
            device.put("route_id", routeId);
        }
        Object approved = device.getString("route_id").isEmpty() ? JSONObject.NULL : "1".equals(device.getString("approved"));
        return new JSONObject().put("error", false).put("approved", approved)
                .put("routes", Store.idNames(call.store.table("transport_routes")));
    }

    /** The approved device's row, or null. */
    private static JSONObject device(Call call) throws Exception {
        JSONObject device = call.store.find("transport_devices", "device_id", call.param("device_id", ""));
        return device != null && "1".equals(device.getString("approved")) && !device.getString("route_id").isEmpty()
                && device.getString("uid").equals(call.user().getString("uid")) ? device : null;
    }

    private static JSONObject refused() throws Exception {
        return new JSONObject().put("error", true).put("message", "This device is not approved yet");
    }

    /** The route's stations, and its students as marked at the school end of the trip (no station). */
    private JSONObject stationList(Call call) throws Exception {
        JSONObject device = device(call);
        if (device == null) {
            return refused();
        }
        JSONArray stations = Store.idNames(call.store.where("transport_stations", "route_id", device.getString("route_id")));
        return new JSONObject().put("stations", stations).put("students", students(call, device, ""));
    }

    private JSONObject stationStudents(Call call) throws Exception {
        JSONObject device = device(call);
        if (device == null) {
            return refused();
        }
        return new JSONObject().put("students", students(call, device, call.param("station_id", "")));
    }

    /** The students of the route (station "") or of one of its stations, each with its mark on this trip. */
    private JSONArray students(Call call, JSONObject device, String stationId) throws Exception {
        JSONArray students = new JSONArray();
        for (JSONObject rider : call.store.where("transport_students", "route_id", device.getString("route_id"))) {
            if (!stationId.isEmpty() && !rider.getString("station_id").equals(stationId)) {
                continue;
            }
            JSONObject student = call.store.find("students", "id", rider.getString("student_id"));
            boolean present = false;
            for (JSONObject mark : call.store.where("transport_attendance", "student_id", student.getString("id"))) {
                present |= sameTrip(call, mark, device, stationId);
            }
            students.put(new JSONObject().put("id", student.getString("id")).put("uid", student.getString("uid"))
                    .put("name", Store.fullName(student))
                    .put("isPresent", present));
        }
        return students;
    }

    private static boolean sameTrip(Call call, JSONObject mark, JSONObject device, String stationId) throws Exception {
        return mark.getString("route_id").equals(device.getString("route_id")) && mark.getString("station_id").equals(stationId)
                && mark.getString("section_id").equals(call.param("section_id", "")) && mark.getString("mode").equals(call.param("mode", ""))
                && mark.getString("date").equals(Store.now("yyyy-MM-dd"));
    }

    /** Replaces this station's marks on this trip with the students sent (those of the station only). */
    private JSONObject addAttendance(Call call) throws Exception {
        JSONObject device = device(call);
        if (device == null) {
            return refused();
        }
        String stationId = call.param("station_id", "");
        for (Iterator<JSONObject> marks = call.store.table("transport_attendance").iterator(); marks.hasNext(); ) {
            if (sameTrip(call, marks.next(), device, stationId)) {
                marks.remove();
            }
        }
        JSONArray riders = students(call, device, stationId);
        JSONArray sent = new JSONObject(call.param("student_ids", "{}")).optJSONArray("students");
        int count = 0;
        for (int i = 0; sent != null && i < sent.length(); i++) {
            String studentId = sent.getJSONObject(i).getString("student_id");
            for (int j = 0; j < riders.length(); j++) {
                if (riders.getJSONObject(j).getString("id").equals(studentId)) {
                    call.store.insert("transport_attendance", new JSONObject().put("student_id", studentId)
                            .put("station_id", stationId).put("route_id", device.getString("route_id"))
                            .put("section_id", call.param("section_id", "")).put("mode", call.param("mode", ""))
                            .put("date", Store.now("yyyy-MM-dd")).put("device_id", device.getString("device_id")));
                    count++;
                }
            }
        }
        return new JSONObject().put("status", "success").put("count", count);
    }
}
