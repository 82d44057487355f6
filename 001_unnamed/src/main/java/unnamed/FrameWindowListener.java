/*
 * Keeps one lazily created 700x800 frame and acts as that frame's window and focus listener.
 * getFrame creates the singleton listener on first use, builds the frame if it is absent and shows
 * it. While the frame is opened, active or focused, a constant key filter is registered with the
 * current application context. Losing focus, deactivation or closing removes the filter. Closing
 * also disposes the frame and drops the reference, so the next getFrame builds a fresh one.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

public class FrameWindowListener extends WindowAdapter {
    private JFrame frame = null;
    /**
     * Created only by getFrame, so getInstance returns null until getFrame has run.
     */
    private static FrameWindowListener instance = null;
    /**
     * The same filter object is added and removed, so each removal matches what was added.
     */
    private KeyFilter focusFilter = KeyFilter.forConstant(true);
    public static JFrame getFrame() {
        if (instance == null) {
            instance = new FrameWindowListener();
        }
        return instance.buildFrame();
    }
    public static FrameWindowListener getInstance() {
        return instance;
    }
    private JFrame buildFrame() {
        if (frame == null) {
            // resources[0] is looked up as a localized message for the title, and resources[1] is
            // read as the icon's image file path.
            frame = new JFrame(SwingLocalizedString.getMessage(resources[0]));
            frame.setSize(700, 800);
            // Both registrations are needed because focus gain and loss arrive only through the
            // WindowFocusListener interface.
            frame.addWindowListener(this);
            frame.addWindowFocusListener(this);

            ImageIcon temp = new ImageIcon(resources[1]);
            frame.setIconImage(temp.getImage());
        }
        // This runs on every call, so getFrame also shows again a frame that was hidden.
        frame.setVisible(true);
        return frame;
    }
    public void windowGainedFocus(WindowEvent event){
        AppContext3.current().addKeyFilter(focusFilter);
    }
    public void windowOpened(WindowEvent event) {
        AppContext3.current().addKeyFilter(focusFilter);
    }
    public void windowActivated(WindowEvent event) {
        AppContext3.current().addKeyFilter(focusFilter);
    }
    public void windowLostFocus(WindowEvent event) {
        AppContext3.current().removeKeyFilter(focusFilter);
    }
    public void windowClosing(WindowEvent event) {
        AppContext3.current().removeKeyFilter(focusFilter);
        // Nulling the field makes the next buildFrame create a new frame instead of reusing the
        // disposed one.
        frame.dispose();
        frame = null;
    }
    public void windowDeactivated(WindowEvent event) {
        AppContext3.current().removeKeyFilter(focusFilter);
    }
    /**
     * Filled during class initialization with the title key and the icon path used by buildFrame.
     */
    private static final String[] resources;

    // the packed literal holds length-prefixed chunks, each decoded in place
    static {
        String[] array = new String[2];
        int n = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u001b';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 86;
                        break;
                    case 1:
                        key = 117;
                        break;
                    case 2:
                        key = 27;
                        break;
                    case 3:
                        key = 57;
                        break;
                    case 4:
                        key = 7;
                        break;
                    case 5:
                        key = 85;
                        break;
                    default:
                        key = 12;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (125 ^ key));
                index++;
            } while (index < chars.length);
            array[n++] = new String(chars).intern();
            if ((offset += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        resources = array;
        instance = null;
    }
}
