/*
 * Holds one person row for the list screens. student_list fills id, name, admission_no and an
 * optional image path, and teacher_list reuses the class with employee_no instead of admission_no.
 * Each setter stores its value unchanged, and fields that are never set stay null.
 */
package menu_items;

public class list_student_model {
    private String admission_no;
    private String employee_no;
    /**
     * Public, so it can be read or set directly as well as through getId and setId.
     */
    public int id;
    private String imagePath;
    private String name;
    private String course_name;
    private String is_class_teacher;

    public String getAdmission_no() {
        return admission_no;
    }

    public String getEmployee_no() {
        return employee_no;
    }

    public int getId() {
        return id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getName() {
        return name;
    }

    public void setAdmission_no(String admission_no) {
        this.admission_no = admission_no;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setIs_class_teacher(String is_class_teacher) {
        this.is_class_teacher = is_class_teacher;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCourse_name() {
        return course_name;
    }

    public String getIs_class_teacher() {
        return is_class_teacher;
    }

    public void setEmployee_no(String employee_no) {
        this.employee_no = employee_no;
    }
}
