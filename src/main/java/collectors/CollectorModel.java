/*
 * Holds one pick-up collector's record as plain strings, set through setters and read through
 * getters. No setter checks or converts its value, so null or any text is kept as given. Being
 * serializable, a whole instance can travel inside an Intent; the list adapter puts it under the
 * "array" extra when it opens the details screen.
 */
package collectors;

/**
 * Serializable lets Intent.putExtra carry the object, and every field is a String, which Java
 * serializes, so the whole record goes across.
 */
public class CollectorModel implements java.io.Serializable {
    /**
     * The record's key: the list adapter sends this value alone, not the whole object, as
     * SELECTED_ID when it opens the edit screen.
     */
    private String id;
    private String collector_id;
    private String name;
    private String identifier;
    private String category;
    private String sex;
    private String phone;
    private String occupation;
    private String address;
    /**
     * Age, like the dates below, is kept as text, so nothing here parses or range-checks it; a
     * caller that needs a number must convert it and handle text that is not a number.
     */
    private String age;
    private String passport;
    private String created_by;
    private String created_date;
    private String status_value;
    /**
     * Kept apart from status_value as a separate string; the two setters are independent, so
     * setting one never changes the other.
     */
    private String status;
    private String shared_by;
    private String shared_date;
    private String bio_Data;
    private String email;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setCollector_id(String collector_id) {
        this.collector_id = collector_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSex() {
        return sex;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getAge() {
        return age;
    }

    public void setPassport(String passport) {
        this.passport = passport;
    }

    public void setCreated_by(String created_by) {
        this.created_by = created_by;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public void setStatus_value(String status_value) {
        this.status_value = status_value;
    }

    public String getStatus_value() {
        return status_value;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setShared_by(String shared_by) {
        this.shared_by = shared_by;
    }

    public String getShared_by() {
        return shared_by;
    }

    public void setShared_date(String shared_date) {
        this.shared_date = shared_date;
    }

    public void setBio_Data(String bio_Data) {
        this.bio_Data = bio_Data;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
