/*
 * Simulates a long-running job: doInBackground sleeps a random time under one second per step and
 * raises progress by a random 0 to 9 until it reaches 100. done then runs on the event thread,
 * beeps and logs.
 */
package unnamed;

import java.awt.Toolkit;
import java.util.Random;

import javax.swing.SwingWorker;

public class BeepingProgressTask extends SwingWorker<Void, Void> {

    private String title;
    private Object param;

    public BeepingProgressTask(String title, Object param) {

        this.title = title;
        this.param = param;
    }

    @Override
    public Void doInBackground() {
        @SuppressWarnings("unused")
        String title2 = BackgroundTask.getStatusText();
        int progress = 0;
        Random random = new Random();
        setProgress(0);
        while (progress < 100)
        {
            try
            {
                Thread.sleep(random.nextInt(1000)); //fake pause
            }
            catch (InterruptedException ignore)
            {
                // An interrupt is only logged, so the loop keeps going until progress reaches 100.
                Log.logger.debug(Log.stackTraceOf(ignore));
            }

            Log.logger.debug(messages[1]);
            int next = progress;
            next += random.nextInt(10);
            // setProgress accepts only 0 to 100, so the reported value is capped. For example, 95
            // + 8 = 103 is reported as 100 and ends the loop.
            setProgress(Math.min(next, 100));
            progress = next;
        }
        return null;
    }

    /*
     * Executed in event dispatching thread
     */
    @Override
    public void done() {
        Toolkit.getDefaultToolkit().beep();
        Log.logger.debug(messages[0]);
    }

    private static final String[] messages = new String[]{
            "".intern(),
            "".intern()};

}
