/*
 * Opens a MainFrame3 with a null timer and empty maps; any exception is formatted and logged at
 * debug level.
 */
package unnamed;

import java.util.HashMap;

class WindowLauncher implements Runnable {

    @Override
    public void run() {
        try {
            new MainFrame3(null, "", new HashMap<String, String>(),
                    new HashMap<String, String>()).setVisible(true);
        } catch (Exception e) {
            Log.Logs.debug(Log.format(e));
        }
    }
}
