/*
 * Collects the fields of one file-upload form through getters and setters: a title, category,
 * placeholder, course and batch, plus an optional student and description.
 */
package data;

public class FileUploadModel {
    private String title;
    private String category;
    private String placeholder;
    private String course;
    private String batch;
    /**
     * These two start as empty strings rather than null, so reading them before any setter runs
     * gives "" while the other getters give null.
     */
    private String student = "";
    private String description = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getCourse() {
        return course;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public String getBatch() {
        return batch;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public String getStudent() {
        return student;
    }

    public void setStudent(String student) {
        this.student = student;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
