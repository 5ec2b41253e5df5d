/*
 * Holds one achievement's title, description, date, document title and file path as public
 * strings, filled by the five-argument constructor from parsed JSON.
 */
package menu_items;

public class achievements_model {
    public String title;
    public String description;
    public String date;
    public String doc_title;
    public String file_path;
public achievements_model(){
}
    public achievements_model(String title, String desc, String date, String doc_title, String file_path) {
        this.title=title;
        this.description=desc;
        this.date=date;
        this.doc_title=doc_title;
        this.file_path=file_path;
    }
}
