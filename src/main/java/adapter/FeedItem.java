/*
 * Holds one server record for list screens as plain fields with getters and setters. It is
 * Serializable, so whole items can be put into Intent extras. news_adapter shows name as the
 * header, status as the body, plus timeStamp and createdBy, and passes the same four values to the
 * detail screen.
 */
package adapter;

public class FeedItem implements java.io.Serializable {
    private String batch;
    private String course;
    private String createdBy;
    private String description;
    /**
     * The only numeric field. All the others are strings kept as received, and null until set.
     */
    private int id;
    private String name;
    private String placeholder;
    /**
     * In the news list this holds the body text, not a state flag.
     */
    private String status;
    private String timeStamp;
    private String title;
    private String url;
    private String con_id;
    private String senderemail;
    /**
     * category and students have setters but no getters in this class.
     */
    private String category;
    private String students;

    public String getBatch() {
        return batch;
    }

    public String getCourse() {
        return course;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public String getStatus() {
        return status;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * These accessors have lower-case names, and callers must use them as spelled.
     */
    public String getcon_id() {
        return con_id;
    }

    public String getsenderemail() {
        return senderemail;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCourse(String course) {
        this.course = course;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStudents(String students) {
        this.students = students;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setcon_id(String con_id) {
        this.con_id = con_id;
    }

    public void setsenderemail(String senderemail) {
        this.senderemail = senderemail;
    }
}
