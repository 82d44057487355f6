package unnamed;

// Runnable to launch the main window
class MainWindowLauncher implements Runnable {

    // EFFECTS: creates and shows the MessageFrame
    public void run() {
        try {
            MessageFrame frame = new MessageFrame();
            frame.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
