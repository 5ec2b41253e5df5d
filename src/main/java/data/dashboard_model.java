/*
 * Carries one dashboard entry as eleven plain strings. They are filled through setters and read
 * through getters, with no checks, conversion or defaults, so any field never set reads back as
 * null.
 */
package data;

public class dashboard_model {
    /**
     * Kept apart from date and timing. Nothing here derives one from another or keeps them in
     * step, so a caller must fill each itself.
     */
    private String calendar_date;
    private String created_by;
    private String date;
    private String id;
    /**
     * Stored as given. Nothing in this class loads, checks or resolves it.
     */
    private String image;
    private String message;
    private String name;
    private String senderEmail;
    private String tag;
    private String timing;
    private String title;

    public String getCalendar_date() {
        return calendar_date;
    }

    public String getCreated_by() {
        return created_by;
    }

    public String getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public String getSenderEmail() {
        return senderEmail;
    }

    public String getTag() {
        return tag;
    }

    public String getTiming() {
        return timing;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Each setter stores the reference as passed, so an empty string and null stay distinct when
     * read back.
     */
    public void setCalendar_date(String calendar_date) {
        this.calendar_date = calendar_date;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSenderEmail(String senderEmail) {
        this.senderEmail = senderEmail;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTiming(String timing) {
        this.timing = timing;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
