package unnamed;

import javax.swing.JProgressBar;

/**
 * The progress bar a table row shows for a running job: 0 to 100 percent, the percentage painted on the bar.
 */
public class ProgressHandle {

    /**
     * The range 0..100 lets progress be set directly in percent.
     */
    private final JProgressBar progressBar = new JProgressBar(0, 100);

    public ProgressHandle() {
        progressBar.setStringPainted(true);
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }
}
