package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Runs a batch of tasks on the event thread: shows a window with the batch's progress and
 * buttons that pause, resume and cancel its tasks, and starts the batch. The window closes when
 * every task is done.
 */
class ShowTask implements Runnable {

    final JobBatch batch;
    private JDialog dialog;
    private JProgressBar bar;

    ShowTask(JobBatch batch) {
        this.batch = batch;
    }

    @Override
    public void run() {
        List<ProgressTask> tasks = batch.getTasks();
        dialog = new JDialog();
        dialog.setTitle("Tasks");
        dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Math.max keeps the bar's range non-empty when the batch has no tasks.
        bar = new JProgressBar(0, Math.max(1, tasks.size()));
        bar.setStringPainted(true);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(new JButton(new PauseTasksAction(this, "Pause", batch)));
        buttons.add(new JButton(new ResumeTasksAction(this, "Resume", batch)));
        buttons.add(new JButton(new CancelTasksAction(this, "Cancel", batch)));

        dialog.getContentPane().add(bar, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.pack();
        dialog.setLocationRelativeTo(null);

        // Property changes may arrive off the event thread, so update is always queued onto it.
        PropertyChangeListener listener = e -> SwingUtilities.invokeLater(this::update);
        for (ProgressTask task : tasks) {
            task.addPropertyChangeListener(listener);
        }
        // The no-argument JDialog is modeless, so this returns at once and the batch starts while
        // the window is shown.
        dialog.setVisible(true);
        // Updating before start shows "0 / n". An empty batch gives done == size == 0 and closes
        // the window at once.
        update();
        // The batch starts only after every listener is attached, so no task change is missed.
        batch.start();
    }

    /** Counts the finished tasks into the bar and closes the window once all are finished. */
    private void update() {
        List<ProgressTask> tasks = batch.getTasks();
        // A batch without a task list closes the window.
        if (tasks == null) {
            dialog.dispose();
            return;
        }
        int done = 0;
        for (ProgressTask task : tasks) {
            if (task.isDone()) {
                done++;
            }
        }
        bar.setValue(done);
        bar.setString(done + " / " + tasks.size());
        // The window closes only when every task reports isDone.
        if (done == tasks.size()) {
            dialog.dispose();
        }
    }
}
