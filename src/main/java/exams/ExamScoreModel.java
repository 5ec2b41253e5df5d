/*
 * Holds one student's row of an exam's marks as strings, each returned exactly as stored. When
 * ExamScore builds a row, mark, grade and image stay null if the server row lacks them, while id,
 * name and remark are always set.
 */
package exams;

public class ExamScoreModel {
    private String id;
    private String name;
    /**
     * Kept as given. Nothing in this class reads status to decide anything.
     */
    private String status;
    private String remark;
    /**
     * Held as text, so a decimal such as "47.5" is kept exactly as entered. No range against a
     * maximum is checked here; ExamScore does that before posting.
     */
    private String mark;
    private String grade;
    private String split_1_name;
    private String split_1_mark;
    private String split_2_name;
    private String split_2_mark;
    /**
     * Stored as given; this class never loads or validates it.
     */
    private String image;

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

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getMark() {
        return mark;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getGrade() {
        return grade;
    }

    public String getSplit_1_name() {
        return split_1_name;
    }

    public String getSplit_1_mark() {
        return split_1_mark;
    }

    public String getSplit_2_name() {
        return split_2_name;
    }

    public String getSplit_2_mark() {
        return split_2_mark;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }
}
