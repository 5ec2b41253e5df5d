/*
 * Single-method callback that receives a finished task's response as a String.
 */
package utilites;

public interface OnTaskCompleted {
    void onTaskCompleted(String response);
}
