package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The strip with the product logo across the top of a dialog or frame. Without an argument it
 * shows the plain logo; with one it shows the theme logo, in its active-theme form when the
 * argument is true.
 */
public class BannerPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    public BannerPanel() {
        this(ResourceLocator2.getLogoIcon());
    }

    public BannerPanel(boolean activeTheme) {
        this(ResourceLocator2.getThemeLogoIcon(activeTheme));
    }

    private BannerPanel(Icon logo) {
        super(new BorderLayout());
        setBackground(Color.WHITE);
        // A one-pixel light grey line along the bottom edge only separates the strip from what
        // lies below it.
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
        JLabel label = new JLabel(logo);
        // The label fills the centre of the strip, so the logo is pinned to the left as the strip
        // widens.
        label.setHorizontalAlignment(SwingConstants.LEFT);
        add(label, BorderLayout.CENTER);
    }
}
