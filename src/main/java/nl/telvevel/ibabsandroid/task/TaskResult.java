/*
 * An empty result type with only a no-argument constructor and no fields.
 */
package nl.telvevel.ibabsandroid.task;

public class TaskResult {
    public TaskResult() {
    }
}
