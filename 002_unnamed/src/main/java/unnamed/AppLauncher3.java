package unnamed;

/**
 * Opens the mission dialog on a new mission of the current session.
 */
class AppLauncher3 implements Runnable {

    @Override
    public void run() {
        try {
            MissionDialog dialog = new MissionDialog(Session.getCurrent(), null);
            dialog.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
