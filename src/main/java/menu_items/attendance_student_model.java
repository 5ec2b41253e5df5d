/*
 * Holds one attendance entry's serial number, type, date and reason, all set together by
 * set_values.
 */
package menu_items;

public class attendance_student_model {

    String slno,type,date,reason;
    public void set_values(String slno,String type,String date,String reason){
        this.slno=slno;this.type=type;this.date=date;this.reason=reason;
    }
}
