/*
 * Builds an undecorated, centered splash frame. It shows a survey profile's title, version, build,
 * newest-file time and project folder, plus the licence label, the current language and the app
 * version, with a status line and progress bar below. Loading code drives it through setStatus and
 * setProgress, then calls hideWindow. Layout constraints, font names and fixed texts are read by
 * index from a static table that the class initializer fills before any constructor runs.
 */
package unnamed;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Acts as both the loading view and a key filter; its filter accepts every key event.
 */
public class SplashWindow extends JFrame implements LoadingView, KeyFilter {
    private static final long serialVersionUID = 1L;

    private AppConfig controller;
    static ResourceLocator2 resources;
    static boolean ready = false;
    private ProgressPanel progress;
    private JLabel statusLabel;
    /**
     * Static, so all instances share one value; the constructor resets it to null before attaching
     * the drag listeners.
     */
    static Point dragOrigin = null;

    @Override
    public void setStatus(String msg) {
        // Replaces the label text rather than appending to it, and adds a trailing space after the
        // message.
        this.statusLabel.setText(msg + " ");
    }

    @Override
    public void setProgress(double value) {
        // Maps a fraction onto the bar's range: with minimum 10 and maximum 110 the span is 100,
        // so 0.5 gives 10 + 50 = 60. The int cast truncates, so 0.999 gives 109, not 110.
        int max = this.progress.getProgressBar().getMaximum()
                - this.progress.getProgressBar().getMinimum();

        int progVal = (int) (this.progress.getProgressBar().getMinimum() + (max * value));

        this.progress.getProgressBar().setValue(progVal);
    }

    @Override
    public void hideWindow() {
        // Only hides the frame; it is not disposed, so setVisible can show it again.
        this.setVisible(false);
    }

    /**
     * The profile must be non-null, or the process exits with status 1. The controller supplies
     * the licence label, the resolved project folder and the config path.
     */
    public SplashWindow(AppConfig controller, String appName, SurveyProfile profile) {
        try {
            Image ico = Toolkit.getDefaultToolkit().getImage(ResourceLocator2.getLogoUrl());
            this.setIconImage(ico);

            this.controller = controller;

            Container contentPane = this.getContentPane();
            // Closing this window ends the whole JVM, not just the splash.
            this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);

            this.setTitle(appName);
            // With no title bar, the window can only be moved through the press and drag listeners
            // added below.
            setUndecorated(true);

            dragOrigin = null;

            this.addMouseListener(new DragPressListener(this));
            this.addMouseMotionListener(new WindowDragListener(this));

            this.getContentPane().setLayout(new MigLayout("", texts[0], texts[35]));
            JPanel centerPanel = new JPanel();
            centerPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
            centerPanel.setBackground(UIManager.getColor(texts[4]));
            contentPane.add(centerPanel, texts[29]);
            centerPanel.setLayout(new MigLayout("", texts[25], texts[10]));

            JPanel northPanel = new JPanel();
            centerPanel.add(northPanel, texts[2]);
            northPanel.setLayout(new MigLayout("", texts[44], texts[38]));

            // This check comes before the first profile access, so a null profile exits here
            // instead of failing at getTitle.
            if (profile == null) {
                Logs.log.error(texts[23]);
                System.exit(1);
            }

            JLabel lblNewLabel = new JLabel(profile.getTitle());
            northPanel.add(lblNewLabel, texts[36]);
            lblNewLabel.setHorizontalAlignment(SwingConstants.CENTER);
            lblNewLabel.setFont(new Font(texts[27], Font.BOLD, 14));

            JLabel SurVersion = new JLabel(profile.getVersion() + texts[32] + profile.getBuildNumber());
            northPanel.add(SurVersion, texts[48]);
            SurVersion.setHorizontalAlignment(SwingConstants.CENTER);
            SurVersion.setFont(new Font(texts[17], Font.BOLD, 14));

            JLabel SurFormat = new JLabel(LocalizedString.getMessage(texts[5]) + texts[46] + profile.getBuildNumber());
            northPanel.add(SurFormat, texts[41]);
            SurFormat.setHorizontalAlignment(SwingConstants.CENTER);
            SurFormat.setFont(new Font(texts[17], Font.BOLD, 14));

            JPanel centerMidPanel = new JPanel();
            centerPanel.add(centerMidPanel, texts[26]);
            centerMidPanel.setLayout(new MigLayout("", texts[42], texts[45]));

            JLabel lblWorkingDirectory = new JLabel(LocalizedString.getMessage(texts[19]));
            centerMidPanel.add(lblWorkingDirectory, texts[31]);
            lblWorkingDirectory.setFont(new Font(texts[28], Font.PLAIN, 10));
            JLabel lblLic = new JLabel(controller.getLicenceLabel());
            centerMidPanel.add(lblLic, texts[7]);
            lblLic.setFont(new Font(texts[18], Font.PLAIN, 10));

            JLabel lblLastSaved = new JLabel(LocalizedString.getMessage(texts[43]));
            centerMidPanel.add(lblLastSaved, texts[15]);
            lblLastSaved.setFont(new Font(texts[18], Font.PLAIN, 10));
            JLabel lblNewestFile = new JLabel(profile.lastModified());
            centerMidPanel.add(lblNewestFile, texts[40]);
            // The tooltip repeats the full text because the 430-pixel maximum width can cut it
            // off.
            lblNewestFile.setToolTipText(lblNewestFile.getText());
            lblNewestFile.setFont(new Font(texts[18], Font.PLAIN, 10));
            lblNewestFile.setMaximumSize(new Dimension(430, 20));
            SwingStyles.bindPathOnClick(this, lblNewestFile, profile.baseDirectory());

            JLabel lblProjectPath = new JLabel(LocalizedString.getMessage(texts[14]));
            centerMidPanel.add(lblProjectPath, texts[34]);
            lblProjectPath.setFont(new Font(texts[18], Font.PLAIN, 10));

            // The resolved path is shown as text and also bound to the label's click handling
            // below.
            Path projectPath = controller.resolveFolder(profile, false);
            JLabel lblPathString = new JLabel(projectPath.toString());
            centerMidPanel.add(lblPathString, texts[49]);
            lblPathString.setToolTipText(lblPathString.getText());
            lblPathString.setFont(new Font(texts[18], Font.PLAIN, 10));
            lblPathString.setMaximumSize(new Dimension(430, 20));
            SwingStyles.bindPathOnClick(this, lblPathString, projectPath);

            JPanel panel = new JPanel();
            panel.setBorder(null);
            getContentPane().add(panel, texts[37]);
            panel.setLayout(new MigLayout("", texts[9], texts[47]));

            JLabel label = new JLabel("");
            label.setIcon(ResourceLocator2.getThemeLogoIcon(false));
            panel.add(label, texts[11]);

            Locale inLanguage = LocalizedString.currentLocale();
            // The language name is rendered in its own language, for example a German locale
            // yields "Deutsch".
            String locale = inLanguage.getDisplayLanguage(inLanguage);
            JLabel label_Locale = new JLabel();
            label_Locale.setText(locale);
            label_Locale.setHorizontalAlignment(SwingConstants.LEFT);
            label_Locale.setFont(new Font(texts[17], Font.ITALIC, 9));
            panel.add(label_Locale, texts[20]);

            JLabel label_Version = new JLabel();
            // Only the last element of the config path, its file name, is shown, followed by the
            // version label and build date.
            String ver = Messages.format(texts[33], new Object[0]) + controller.getConfigPath().getFileName()
                    + texts[6] + BuildInfo.getVersionLabel() + texts[6] + BuildInfo.getBuildDate();

            // Safe mode appends an extra localized note to the same version line.
            if (FeatureFlags2.SafeMode.isEnabled()) {
                ver += texts[21] + Messages.format(texts[1], new Object[0]);
            }

            label_Version.setText(ver);
            label_Version.setHorizontalAlignment(SwingConstants.RIGHT);
            label_Version.setFont(new Font(texts[17], Font.ITALIC, 9));
            panel.add(label_Version, texts[3]);

            JPanel southPanel = new JPanel();
            getContentPane().add(southPanel, texts[16]);
            southPanel.setLayout(new MigLayout(texts[22], texts[24], texts[12]));

            statusLabel = new JLabel(texts[8]);
            statusLabel.setFont(new Font(texts[18], Font.ITALIC, 10));
            southPanel.add(statusLabel, texts[30]);

            progress = new ProgressPanel();
            progress.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // These bounds are replaced once the MigLayout panel lays the bar out.
            progress.getProgressBar().setBounds(10, 260, 348, 18);
            southPanel.add(progress.getProgressBar(), texts[13]);

            this.setSize(508, 375);
            // pack resizes the frame to its preferred size, overriding the setSize call just
            // above.
            this.pack();
            // A null reference centers the frame on the screen.
            this.setLocationRelativeTo(null);

            // On touch screens the splash is kept above other windows and brought forward.
            if (FeatureFlags2.TOUCH_SCREEN.isEnabled()) {
                this.setAlwaysOnTop(true);
                this.toFront();
            }

        } catch (IllegalArgumentException | SecurityException e) {
            Logs.log.error(e.getMessage());
            Logs.log.info(texts[39]);
            System.exit(0);
        }
    }

    @Override
    public boolean matchesKey(KeyEvent evt) {
        return true;
    }

    /**
     * Indexed directly by the constructor; the initializer sizes it for 50 entries.
     */
    private static final String[] texts;
    // Decodes the packed UI strings: two packed parts, each a run of length-prefixed XOR-masked segments.
    static {
        String[] decoded = new String[50];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Initial length and key apply to the first part; the second part switches to length 22
        // and key 46.
        char segmentLength = 14;
        // Starts at -1 because the loop increments before reading, which puts the first segment at
        // offset 0.
        int position = -1;
        int key = 108;
        boolean secondPart = false;
        for (;;) {
            // After the first segment, this increment steps past the length character read at the
            // end of the previous pass.
            position++;
            String segment = packed.substring(position, position + segmentLength);
            char[] chars = segment.toCharArray();
            int index = 0;
            do {
                int mask;
                // The mask cycles with period 7, so characters 0 and 7 share a mask. Each
                // character is XORed with the key combined with that mask.
                switch (index % 7) {
                case 0:
                    mask = 108;
                    break;
                case 1:
                    mask = 36;
                    break;
                case 2:
                    mask = 121;
                    break;
                case 3:
                    mask = 73;
                    break;
                case 4:
                    mask = 112;
                    break;
                case 5:
                    mask = 71;
                    break;
                default:
                    mask = 115;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            // Interning lets equal decoded strings share one instance.
            decoded[count++] = new String(chars).intern();
            // A character after a segment gives the length of the next segment; reaching the end
            // finishes the current part.
            if ((position += segmentLength) < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            // The second part's end terminates decoding; the first part's end switches to the
            // second part instead.
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            segmentLength = 22;
            position = -1;
            key = 46;
            secondPart = true;
        }
        texts = decoded;
        // The shared resource locator is created only after the string table is assigned.
        resources = new ResourceLocator2();
    }
}
