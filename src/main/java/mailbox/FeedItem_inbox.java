/*
 * Carries one inbox entry as a plain holder: an int id plus string fields named imge, name,
 * status, timeStamp, senderemail, con_id and url. Nothing is checked or derived. Each setter
 * stores its argument and each getter returns it, so unset strings stay null and an unset id stays
 * 0. Callers must use the senderemail and con_id accessors with their lower-case names as written.
 */
package mailbox;

public class FeedItem_inbox {
    private int id;
    private String imge;
    private String name;
    private String status;
    private String timeStamp;
    private String senderemail;
    private String con_id;
    private String url;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImge(String imge) {
        this.imge = imge;
    }

    public String getImge() {
        return imge;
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

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setsenderemail(String senderemail) {
        this.senderemail = senderemail;
    }

    public String getsenderemail() {
        return senderemail;
    }

    public void setcon_id(String con_id) {
        this.con_id = con_id;
    }

    public String getcon_id() {
        return con_id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
