/*
 * Carries one notification record as plain strings, set field by field and read back through
 * getters, and is Serializable so it can be passed as an extra. Most targeting fields are stored
 * twice, as a display value and its id, as with course and course_id, batch and batch_id, or
 * department and department_id. Counts and the completion flag are strings too, so any arithmetic
 * or test needs parsing first.
 */
package data;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding or removing a
 * field changes it, and copies serialized under the old shape then fail to load.
 */
public class NotifyModel implements java.io.Serializable {
    private String id;
    /**
     * user_type holds the shown value and user_type_id, further down, holds the matching id; the
     * two are set independently, so a caller must set both to keep them in step.
     */
    private String user_type;
    private String filter;
    private String course;
    private String batch;
    private String subject;
    /**
     * elective_group and elective are separate fields, each with its own id field below, so a
     * group can be stored without a chosen elective or the reverse.
     */
    private String elective_group;
    private String elective;
    private String category;
    private String department;
    private String position;
    private String grade;
    private String staff_type;
    /**
     * The notification text, stored as given with no trimming or length limit.
     */
    private String message;
    /**
     * type, like user_type, has a matching type_id set through its own setter.
     */
    private String type;
    /**
     * A string timestamp kept exactly as supplied; no date parsing happens here.
     */
    private String created_at;
    private String created_by;
    private String acamedic_year;
    /**
     * Both counts are strings, for example "12" and "10"; computing the remaining 2 needs
     * Integer.parseInt on each, which throws on null or non-numeric text.
     */
    private String total_count;
    private String send_count;
    private String email;
    /**
     * Each id field from here down matches one display field above by name, from user_type_id to
     * category_id, and all are strings.
     */
    private String user_type_id;
    private String type_id;
    private String filter_id;
    private String course_id;
    private String batch_id;
    private String subject_id;
    private String elective_group_id;
    private String elective_id;
    private String department_id;
    private String position_id;
    private String grade_id;
    private String staff_type_id;
    /**
     * A string rather than a boolean, so callers compare its text; it is null until setIs_complete
     * runs.
     */
    private String is_complete;
    private String category_id;

    /**
     * Every setter only assigns the given reference; none trims, validates or converts, and null
     * is stored as is.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setElective_group(String elective_group) {
        this.elective_group = elective_group;
    }

    public void setElective(String elective) {
        this.elective = elective;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setStaff_type(String staff_type) {
        this.staff_type = staff_type;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public void setAcamedic_year(String acamedic_year) {
        this.acamedic_year = acamedic_year;
    }

    public void setTotal_count(String total_count) {
        this.total_count = total_count;
    }

    public void setSend_count(String send_count) {
        this.send_count = send_count;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUser_type_id(String user_type_id) {
        this.user_type_id = user_type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public void setFilter_id(String filter_id) {
        this.filter_id = filter_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public void setBatch_id(String batch_id) {
        this.batch_id = batch_id;
    }

    public void setSubject_id(String subject_id) {
        this.subject_id = subject_id;
    }

    public void setElective_group_id(String elective_group_id) {
        this.elective_group_id = elective_group_id;
    }

    public void setElective_id(String elective_id) {
        this.elective_id = elective_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setDepartment_id(String department_id) {
        this.department_id = department_id;
    }

    public void setPosition_id(String position_id) {
        this.position_id = position_id;
    }

    public void setGrade_id(String grade_id) {
        this.grade_id = grade_id;
    }

    public void setStaff_type_id(String staff_type_id) {
        this.staff_type_id = staff_type_id;
    }

    public void setIs_complete(String is_complete) {
        this.is_complete = is_complete;
    }

    /**
     * Every getter returns the stored value unchanged, so fields that were never set read back as
     * null.
     */
    public String getId() {
        return id;
    }

    public String getUser_type() {
        return user_type;
    }

    public String getFilter() {
        return filter;
    }

    public String getCourse() {
        return course;
    }

    public String getBatch() {
        return batch;
    }

    public String getSubject() {
        return subject;
    }

    public String getElective_group() {
        return elective_group;
    }

    public String getElective() {
        return elective;
    }

    public String getCategory() {
        return category;
    }

    public String getDepartment() {
        return department;
    }

    public String getPosition() {
        return position;
    }

    public String getGrade() {
        return grade;
    }

    public String getStaff_type() {
        return staff_type;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getAcamedic_year() {
        return acamedic_year;
    }

    public String getTotal_count() {
        return total_count;
    }

    public String getSend_count() {
        return send_count;
    }

    public String getEmail() {
        return email;
    }

    public String getUser_type_id() {
        return user_type_id;
    }

    public String getType_id() {
        return type_id;
    }

    public String getFilter_id() {
        return filter_id;
    }

    public String getCourse_id() {
        return course_id;
    }

    public String getBatch_id() {
        return batch_id;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public String getElective_group_id() {
        return elective_group_id;
    }

    public String getElective_id() {
        return elective_id;
    }

    public String getCategory_id() {
        return category_id;
    }

    public String getDepartment_id() {
        return department_id;
    }

    public String getPosition_id() {
        return position_id;
    }

    public String getGrade_id() {
        return grade_id;
    }

    public String getStaff_type_id() {
        return staff_type_id;
    }

    public String getIs_complete() {
        return is_complete;
    }
}
