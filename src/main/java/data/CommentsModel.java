/*
 * Every field is a String and starts null, so getters return null for anything a caller never set.
 * Because all fields are Strings, default Java serialization covers the whole object.
 */
package data;

/** A complaint, or one message of a complaint's chat; passed between screens as an extra. */
public class CommentsModel implements java.io.Serializable {
    private String id;
    private String name;
    private String subject;
    private String complaint;
    private String category;
    private String date;
    /**
     * status_id and status are set separately; nothing here keeps them consistent with each other.
     */
    private String status_id;
    private String status;
    /**
     * Stored as a string like every other field, so it must be parsed before use as an index.
     */
    private String chat_position;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setComplaint(String complaint) {
        this.complaint = complaint;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setStatus_id(String status_id) {
        this.status_id = status_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setChat_position(String chat_position) {
        this.chat_position = chat_position;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSubject() {
        return subject;
    }

    public String getComplaint() {
        return complaint;
    }

    public String getDate() {
        return date;
    }

    public String getStatus_id() {
        return status_id;
    }

    public String getChat_position() {
        return chat_position;
    }
}
