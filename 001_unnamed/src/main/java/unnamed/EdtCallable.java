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
import javax.swing.WindowConstants;

public class EdtCallable<T> {

    private static final String[] messages;

    static {
        String[] decoded = new String[2];
        unpack("", '\'', 82, decoded, 0);
        messages = decoded;
    }

    private final Callable<T> task;

    final FileDialogs owner;

    public EdtCallable(FileDialogs owner, Callable task) {
        this.owner = owner;
        this.task = task;
    }

    public T getWithTimeout(long timeout, TimeUnit unit) throws Exception {
        String[] flags = Flags.current();
        // Acquire a latch :
        CountDownLatch startedLatch = new CountDownLatch(1);
        // Keep track of cancellation :
        AtomicBoolean cancelled = new AtomicBoolean(false);
        // The invisible modal dialog displayed while awaiting results from the dispatched JavaFX task :
        JDialog transferDialog =  new JDialog();
        transferDialog.setModal(true);
        transferDialog.setUndecorated(true);
        transferDialog.setOpacity(0.0f);
        transferDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE); // The dialog cannot be closed by the user.
        // Released once the dialog is showing; the task awaits it before hiding the dialog.
        CountDownLatch doneLatch = new CountDownLatch(1);
        // Wrap this callable in a FutureTask so it can be dispatched to the JavaFX thread.
        FutureTask<T> future = new FutureTask<>(() -> {
            synchronized (startedLatch) {
                if(cancelled.get()) {
                    return null;
                }
                startedLatch.countDown();
            }
            try {
                // Delegate call...
                return task.call();
            } finally {
                // Wait until the dialog is showing
                doneLatch.await();
                // Close dialog :
                SwingUtilities.invokeLater(()-> transferDialog.setVisible(false));
            }
        });
        // Dispatch to the JavaFX application thread :
        Platform.runLater(future);
        // Await for task execution to be properly started :
        boolean started = startedLatch.await(timeout, unit);
        if(!started) {
            synchronized (startedLatch) {
                // The task may have started in the meantime; while holding the lock, check once more without waiting.
                if(!startedLatch.await(0, TimeUnit.MILLISECONDS)) {
                    // Prevent the start of this task now :
                    cancelled.set(true);
                    // And throw the exception :
                    throw new IllegalStateException(messages[0]);
                }
            }
        }
        // If started, await task completion with a blocking dialog :
        try {
            SwingUtilities.invokeLater(doneLatch::countDown); // Counted down once the modal dialog is showing
            transferDialog.setVisible(true);
            transferDialog.dispose();
            try {
                Object value = future.get();
                if(flags != null){
                    FlagSink.accept(new String[3]);
                 }
                return (T) value;
            }
            catch (ExecutionException e) {
                // Extract original exception from e :
                Throwable cause = e.getCause();
                // Throw it :
                if(cause instanceof Exception) {
                    throw (Exception) cause;
                }
                else if(cause instanceof Error) {
                    throw (Error) cause;
                }
                else { // Neither an Exception nor an Error
                    throw new AssertionError(messages[1], cause);
                }
            }
        } catch (IllegalStateException e) {
            throw unwrap(e);
        }
    }

    private static Exception unwrap(Exception e) {
        return e;
    }

    // Splits a block of length-prefixed segments, decodes each one into target starting at count and returns the new count.
    private static int unpack(String packed, int firstLength, int key, String[] target, int count) {
        int segmentLength = firstLength;
        int position = 0;
        while(true) {
            target[count++] = decode(packed.substring(position, position + segmentLength), key);
            position += segmentLength;
            if(position >= packed.length()) {
                return count;
            }
            segmentLength = packed.charAt(position);
            position++;
        }
    }

    private static String decode(String encoded, int key) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            int mask;
            switch(index % 7) {
                case 0:
                    mask = 36;
                    break;
                case 1:
                    mask = 99;
                    break;
                case 2:
                    mask = 111;
                    break;
                case 3:
                    mask = 52;
                    break;
                case 4:
                    mask = 17;
                    break;
                case 5:
                    mask = 103;
                    break;
                default:
                    mask = 66;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while(index < chars.length);
        return new String(chars).intern();
    }

}
