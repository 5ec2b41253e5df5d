/*
 * Bundles one event's id, title, start date, end date and description. The constructor sets them
 * together, and they stay public fields that callers may reassign.
 */
package data;

public class event_model {
    public String id;
    public String title;
    public String date;
    public String end_date;
    public String description;

    public event_model(String id, String title, String date, String end_date, String description) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.end_date = end_date;
        this.description = description;
    }
}
