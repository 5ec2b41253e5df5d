/*
 * Holds one titled entry as three strings (title, value and phone). Each is stored by its setter
 * and returned unchanged by its getter, and any field never set reads back as null.
 */
package data;

public class ProfileModel {
    private String title;
    private String value;
    private String phone;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public String getPhone() {
        return phone;
    }
}
