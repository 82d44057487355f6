/*
 * Runs a callable on the JavaFX application thread while the caller waits inside an invisible,
 * undecorated modal Swing dialog, whose modal loop keeps Swing events flowing during the wait.
 * getWithTimeout posts the task with Platform.runLater and waits up to the timeout for it to
 * start. It then shows the dialog until the task's finally block hides it, and returns the
 * callable's result or rethrows its failure. Two latches set the order: started lets the caller
 * give up before the callable runs, and done keeps the hide request from being queued before the
 * dialog is shown.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

public class DialogBlockingTask<T> {
    private final Callable<T> callable;
    final FileChooserFactory owner;

    public DialogBlockingTask(FileChooserFactory owner, Callable callable) {
        this.owner = owner;
        this.callable = callable;
    }

    public T getWithTimeout(long timeout, TimeUnit unit) throws Exception {
        // The lock on started guards both started and cancelled, so either the task counts down
        // first or it sees cancelled and returns null without calling the callable.
        CountDownLatch started = new CountDownLatch(1);
        AtomicBoolean cancelled = new AtomicBoolean(false);
        JDialog dialog = new JDialog();
        dialog.setModal(true);
        boolean flag = EnvironmentFlags.isEnabled();
        dialog.setUndecorated(true);
        dialog.setOpacity(0);
        boolean productionFlag = flag;
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        CountDownLatch done = new CountDownLatch(1);
        FutureTask<T> task = new FutureTask<>(() -> {
            synchronized (started) {
                if (cancelled.get()) {
                    return null;
                }
                started.countDown();
            }
            try {
                return callable.call();
            } finally {
                // The hide is posted only after done is counted down on the Swing event thread;
                // when getWithTimeout runs on that thread, the countdown executes inside the
                // dialog's modal loop, so setVisible(false) cannot precede setVisible(true).
                done.await();
                SwingUtilities.invokeLater(() -> dialog.setVisible(false));
            }
        });
        Platform.runLater(task);
        if (!started.await(timeout, unit)) {
            synchronized (started) {
                // Re-check under the lock so the task cannot start after being cancelled
                if (!started.await(0, TimeUnit.MILLISECONDS)) {
                    cancelled.set(true);
                    // The queued task still runs later, but it returns null at once without
                    // calling the callable.
                    throw new IllegalStateException(messages[0]);
                }
            }
        }
        SwingUtilities.invokeLater(done::countDown); // Free the other thread and make it try to hide the dialog
        dialog.setVisible(true); // Dialog will stay until it is hidden by the other thread
        dialog.dispose();
        T result;
        try {
            // The callable has already returned before the dialog is hidden, so get only waits for
            // the task to record its outcome.
            result = task.get();
        } catch (ExecutionException ex) {
            Throwable cause = ex.getCause();
            // Exception: throw it
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            // Error: throw it
            else if (cause instanceof Error) {
                throw (Error) cause;
            }
            // The cause is neither an Exception nor an Error
            throw new AssertionError(messages[1], cause);
        }
        // Counter2 is bumped only when EnvironmentFlags.isEnabled() returned false at the start of
        // this call.
        if (!productionFlag) {
            Counter2.setCount(Counter2.getCount() + 1);
        }
        return result;
    }

    /**
     * Index 0 is the start-timeout message, and index 1 is the message for a cause that is neither
     * an Exception nor an Error.
     */
    private static final String[] messages;

    // XOR-decodes the packed message strings; each part is prefixed by its length
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '\'';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            int i = 0;
            do {
                int key;
                switch (i % 7) {
                    case 0: key = 85; break;
                    case 1: key = 52; break;
                    case 2: key = 47; break;
                    case 3: key = 89; break;
                    case 4: key = 114; break;
                    case 5: key = 84; break;
                    default: key = 47; break;
                }
                chars[i] = (char) (chars[i] ^ (75 ^ key));
                i++;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < packedLength) {
                partLength = packed.charAt(offset);
            } else {
                break;
            }
        }
        messages = decoded;
    }

}
