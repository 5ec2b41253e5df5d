/*
 * Holds one card-PIN request as plain strings: who asked, their role, when, why, and its status
 * both as display text and as a code. It is Serializable so CardPinPaginationAdapter can put a
 * whole row into an Intent extra for CardPinDialog. The adapter compares status_value with "0" to
 * decide whether the row's edit button shows.
 */
package ixlevia;

public class CardPinModel implements java.io.Serializable {
    private String id;
    private String requested_by;
    private String role;
    private String requested_date;
    private String reason;
    private String status;
    private String status_value;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setRequested_by(String requested_by) {
        this.requested_by = requested_by;
    }

    public String getRequested_by() {
        return requested_by;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getRole() {
        return role;
    }

    public void setRequested_date(String requested_date) {
        this.requested_date = requested_date;
    }

    public String getRequested_date() {
        return requested_date;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus_value(String status_value) {
        this.status_value = status_value;
    }

    public String getStatus_value() {
        return status_value;
    }
}
