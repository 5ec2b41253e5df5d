/*
 * Exposes a name and a course_batch string, each through a getter only.
 */
package data;

public class CustomSpinnerModel {
    private String name;
    private String course_batch;

    public String getName() {
        return name;
    }

    public String getCourse_batch() {
        return course_batch;
    }
}
