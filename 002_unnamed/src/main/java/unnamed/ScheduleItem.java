package unnamed;

import java.util.ArrayList;

/**
 * A row of the schedule that groups tasks (a phase of the project): only the tasks under it are linked to scenes,
 * not the row itself.
 */
public class ScheduleItem extends Task {

    public ScheduleItem(String name, ArrayList<Task> tasks) {
        this.name = name;
        // A null task list gives a row with no subtasks rather than failing.
        if (tasks != null) {
            for (Task task : tasks) {
                addSubtask(task);
            }
        }
    }
}
