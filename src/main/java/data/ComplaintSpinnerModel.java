/*
 * Pairs a category id with its display name; build it with both values, or with the empty
 * constructor followed by the setters.
 */
package data;

/** A complaint category in the category spinner of menu_items.complaint_submit. */
public class ComplaintSpinnerModel {
    private String complaintId;
    private String complaintName;

    /**
     * Leaves both fields null until setComplaintId and setComplaintName are called.
     */
    public ComplaintSpinnerModel() {
    }

    public ComplaintSpinnerModel(String complaintId, String complaintName) {
        this.complaintId = complaintId;
        this.complaintName = complaintName;
    }

    public void setComplaintId(String complaintId) {
        this.complaintId = complaintId;
    }

    public void setComplaintName(String complaintName) {
        this.complaintName = complaintName;
    }

    public String getComplaintId() {
        return complaintId;
    }

    public String getComplaintName() {
        return complaintName;
    }
}
