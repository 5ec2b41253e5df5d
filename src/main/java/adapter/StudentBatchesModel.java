/*
 * A plain bean for one batch entry. Every field, acedamic included, is a string kept as given and
 * null until set; nothing is validated or converted.
 */
package adapter;

public class StudentBatchesModel {
    private String id;
    private String name;
    private String course;
    private String acedamic;
    private String status;
    private String semester;
    private String exam_type;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getCourse() {
        return course;
    }

    /**
     * The setter and getter names follow the field's spelling.
     */
    public void setAcedamic(String acedamic) {
        this.acedamic = acedamic;
    }

    public String getAcedamic() {
        return acedamic;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setSemester(String semester) {
        this.semester = semester;
    }

    public String getSemester() {
        return semester;
    }

    public void setExam_type(String exam_type) {
        this.exam_type = exam_type;
    }

    public String getExam_type() {
        return exam_type;
    }
}
