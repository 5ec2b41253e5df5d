/*
 * Pairs a leave type's id with its name through setters and getters; both stay null until set.
 */
package data;

public class LeaveTypeModel {
    private String leave_type_id;
    private String leave_type_name;

    public void setLeave_type_id(String leave_type_id) {
        this.leave_type_id = leave_type_id;
    }

    public void setLeave_type_name(String leave_type_name) {
        this.leave_type_name = leave_type_name;
    }

    public String getLeave_type_id() {
        return leave_type_id;
    }

    public String getLeave_type_name() {
        return leave_type_name;
    }
}
