package unnamed;

/**
 * Opens the reservation window of the main frame's session, with no customer chosen yet.
 */
class LauncherTask implements Runnable {

    @Override
    public void run() {
        try {
            ReservationFrame frame = new ReservationFrame("", MainFrame.getInstance(), null);
            frame.setVisible(true);
        } catch (Exception e) {
            // Any failure while opening the window is only logged at debug level; the caller never
            // sees it.
            Log.Logs.debug(Log.format(e));
        }
    }
}
