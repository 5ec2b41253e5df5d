/*
 * Declares the class exam_teacher_pageAdapter, which has no fields or methods.
 */
package exams;

public class exam_teacher_pageAdapter {
}
