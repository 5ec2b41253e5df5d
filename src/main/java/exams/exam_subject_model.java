/*
 * One subject scheduled within an exam: id, title, start and end time, and maximum and minimum
 * marks. All are plain strings, stored and returned unchanged, so unset fields read null.
 */
package exams;

public class exam_subject_model {
    private String id;
    private String title;
    private String start_time;
    private String end_time;
    /**
     * Both limits are text. A caller comparing a mark must parse them, as ExamScore does with its
     * own max, and nothing checks that min is below max.
     */
    private String max_mark;
    private String min_mark;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setMax_mark(String max_mark) {
        this.max_mark = max_mark;
    }

    public String getMax_mark() {
        return max_mark;
    }

    public void setMin_mark(String min_mark) {
        this.min_mark = min_mark;
    }

    public String getMin_mark() {
        return min_mark;
    }
}
