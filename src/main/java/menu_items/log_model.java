/*
 * Plain holder for one log entry's string fields, filled in a single setvalues call from a parsed
 * server object.
 */
package menu_items;

public class log_model {

    public String category;
    public String id, created_by, date, comment;
    public String flag;

    public void setvalues(String id, String created_by, String comment, String date, String category, String flag) {
        this.id = id;
        this.created_by = created_by;
        this.comment = comment;
        this.date = date;
        this.category = category;
        this.flag = flag;
    }
}
