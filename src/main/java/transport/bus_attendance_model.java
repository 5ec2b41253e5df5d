package transport;

/** A student on the bus list: status "1" when marked at this station (boarded or left), else "0". */
public class bus_attendance_model {
    public int id;
    public String uid;
    public String image;
    public String status;
    private String name;

    public void setId(int id) {
        this.id = id;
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
}
