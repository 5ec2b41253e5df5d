/*
 * Holder for one course row, filled in a single set_values call by course_student.parse_data and
 * read via public fields.
 */
package menu_items;

public class courses_student_model {
    public String year,course,batch,status,semester;

    public void set_values(String year, String course, String batch, String status, String semester) {
        this.year=year;
        this.batch=batch;
        this.course=course;
        this.status=status;
        this.semester=semester;
    }
}
