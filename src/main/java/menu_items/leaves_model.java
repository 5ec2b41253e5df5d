/*
 * Holds one leave record; set_values fills every field in one call, and leaves_adapter reads the
 * package-private fields directly. In the parameter order, reason comes before startdate and
 * enddate.
 */
package menu_items;

public class leaves_model {

    String leave_type, is_half_day, status, startdate, enddate,reason,status_id , remarks;

    void set_values(String leave_type, String is_half_day, String status, String reason, String startdate,
                    String enddate, String status_id, String remarks){

        this.leave_type = leave_type;
        this.is_half_day = is_half_day;
        this.status = status;
        this.startdate = startdate;
        this.enddate = enddate;
        this.reason = reason;
        this.status_id = status_id;
        this.remarks = remarks;
    }
}
