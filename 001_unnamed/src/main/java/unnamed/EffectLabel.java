/*
 * Swing label that paints its own text as a glyph outline, optionally slanted, stroked and filled
 * with a solid or gradient paint, instead of using the default label painting. showText and the
 * showMessage overloads set the text, colours, a padded line border and a bold font in one call.
 * When a duration is given, a java.util.Timer later runs LabelResetTask on the label. Several
 * branches in showText and paintComponent change with integer flags read from RuntimeFlags on
 * every call. Constructors take their default colours from UIManager, looked up with keys held in
 * encodedStrings.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.util.Timer;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class EffectLabel
    extends JLabel
{
    /**
     * Base font; showText derives a bold font one point larger from it, and keeps this base so
     * repeated calls do not keep growing the size.
     */
    Font labelFont = null;
    public void setLabelFont(Font value)
    { labelFont = value; setFont(labelFont); }
    public Font getLabelFont()
    { return labelFont; }

    Color defaultColor;
    public void setDefaultColor(Color value) { defaultColor = value; }
    public Color getDefaultColor() { return defaultColor; }

    Color accentColor;

    /**
     * Previous text as recorded by showText.
     */
    String lastText;
    /**
     * Read by paintComponent: MODE_GRADIENT fills with gradientPaint, MODE_SHADOW_OUTLINE fills
     * with the foreground after the switch, and every other value fills with the foreground in the
     * default branch.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_GRADIENT = 1;
    public static final int MODE_OUTLINE = 2;
    public static final int MODE_SHADOW = 3;
    public static final int MODE_SHADOW_OUTLINE = 4;
    protected int effectMode;

    /**
     * Horizontal shear for the text outline: x' = x + slant·y, so with 0.2 a point 10 units above
     * the baseline (y = −10) moves 2 units left.
     */
    protected double slant;

    protected Color outlineColor;
    protected Stroke outlineStroke;
    protected GradientPaint gradientPaint;
    protected Image backgroundImage;

    /**
     * startAnimation refuses a second start while this is non-null; stopAnimation clears it and
     * the animating flag.
     */
    protected Thread animator;
    protected boolean animating;
    protected int animationPeriod;
    protected int animationStep;

    /**
     * At most one pending hide; scheduleHide cancels the previous timer before creating a new one.
     */
    private Timer hideTimer;

    public EffectLabel() {
        defaultColor = UIManager.getColor(encodedStrings[3]);
        accentColor = UIManager.getColor(encodedStrings[1]);
        lastText = null;
        effectMode = MODE_NONE;
        slant = 0.0;
        animating = false;
    }

    /**
     * Unlike the other constructors, this one reads its two colours with keys 2 and 0 instead of 3
     * and 1.
     */
    public EffectLabel(String text) {
        super(text);
        defaultColor = UIManager.getColor(encodedStrings[2]);
        accentColor = UIManager.getColor(encodedStrings[0]);
        lastText = null;
        effectMode = MODE_NONE;
        slant = 0.0;
        animating = false;
    }

    public EffectLabel(String text, int alignment) {
        super(text, alignment);
        defaultColor = UIManager.getColor(encodedStrings[3]);
        accentColor = UIManager.getColor(encodedStrings[1]);
        lastText = null;
        effectMode = MODE_NONE;
        slant = 0.0;
        animating = false;
    }

    public EffectLabel(ImageIcon image) {
        super(image);
        defaultColor = UIManager.getColor(encodedStrings[3]);
        accentColor = UIManager.getColor(encodedStrings[1]);
        lastText = null;
        effectMode = MODE_NONE;
        slant = 0.0;
        animating = false;
    }

    /**
     * A duration of 0 means the text stays until it is replaced.
     */
    public void showMessage(LocalizedString message) {
        showText(message.toString(), 0, null, null, null, null);
    }

    public void showMessage(LocalizedString message, int secs, LocalizedString previousMessage) {
        showText(message.toString(), secs, previousMessage == null ? null : previousMessage.toString(), null, null, null);
    }

    public void showMessage(@NonNull LocalizedString message, int secs, @Nullable2 LocalizedString previousMessage, Color textColor, Color bgColor) {
        showText(message.toString(), secs, previousMessage == null ? null : previousMessage.toString(), textColor, bgColor, null);
    }

    @Deprecated
    public void showText(String text, int secs, String previousText, Color textColor, Color bgColor, Color outlineColor) {
        // A text flag of 0 makes the current text be recorded as lastText when no previous text is
        // passed; otherwise lastText keeps its earlier value.
        int flag = RuntimeFlags.getTextFlag();
        if (previousText == null) {
            previousText = getText();
            if (flag == 0) {
                lastText = previousText;
            }
        } else {
            lastText = previousText;
        }

        // If lastText is still empty, it falls back to the previous text used for this call.
        if (CollectionUtil.isEmpty(lastText)) {
            lastText = previousText;
        }

        // When only one of the two colours is given, the other is derived with
        // SwingStyles.contrastingTextColor; if both or neither are given, they are used as they
        // are.
        if (textColor != null && bgColor == null) {
            bgColor = SwingStyles.contrastingTextColor(textColor);
        } else if (textColor == null && bgColor != null) {
            textColor = SwingStyles.contrastingTextColor(bgColor);
        }

        setForeground(textColor != null ? textColor : defaultColor);

        Border spacer = new EmptyBorder(5, 5, 5, 5);
        Border border = new LineBorder(Color.black);
        Border border2 = new CompoundBorder(border, spacer);
        // Outer 5-pixel gap, a 1-pixel black line, then 5 more pixels, so the text area is inset
        // by 11 pixels on every side.
        setBorder(new CompoundBorder(spacer, border2));

        if (bgColor != null) {
            setBackground(bgColor);
            setOpaque(true);
            // The label stays opaque only when the text flag is non-zero.
            if (flag == 0) {
                setOpaque(false);
            }
        } else {
            setOpaque(false);
        }

        // A 5-pixel stroke is used only when an outline colour is given; a null colour also turns
        // the outline drawing off in paintComponent.
        setOutlineStroke(outlineColor != null ? new BasicStroke(5.0f) : null);
        setOutlineColor(outlineColor);

        setText(text != null ? text : "");
        if (labelFont == null) {
            labelFont = getFont();
        }
        // For example, a 12-point base font becomes 13-point bold.
        setFont(new Font(labelFont.getFontName(), Font.BOLD, labelFont.getSize() + 1));
        setVisible(true);
        // The long multiplication in scheduleHide keeps large second counts from overflowing int
        // milliseconds.
        if (secs > 0) {
            scheduleHide(secs);
        }
    }

    /**
     * A new Timer is created each time because a cancelled java.util.Timer cannot schedule further
     * tasks.
     */
    private void scheduleHide(int secs) {
        if (hideTimer != null) {
            hideTimer.cancel();
        }

        hideTimer = new Timer();
        LabelResetTask hide = new LabelResetTask(this, this);
        hideTimer.schedule(hide, secs * 1000L);
    }

    public void setEffectMode(int mode) {
        effectMode = mode;
        repaint();
    }

    public int getEffectMode() {
        return effectMode;
    }

    public void setSlant(double slant) {
        this.slant = slant;
        this.repaint();
    }

    public double getSlant() {
        return slant;
    }

    public void setOutlineColor(Color outlineColor) {
        this.outlineColor = outlineColor;
        this.repaint();
    }

    public Color getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineStroke(Stroke outlineStroke) {
        this.outlineStroke = outlineStroke;
        this.repaint();
    }

    public Stroke getOutlineStroke() {
        return outlineStroke;
    }

    public void setGradientPaint(GradientPaint gradientPaint) {
        this.gradientPaint = gradientPaint;
        this.repaint();
    }

    public GradientPaint getGradientPaint() {
        return gradientPaint;
    }

    public void setBackgroundImage(Image image) {
        this.backgroundImage = image;
        this.repaint();
    }

    public Image getBackgroundImage() {
        return backgroundImage;
    }

    /**
     * Ignored while an animator exists; the period and step are reset only on a real start.
     */
    public void startAnimation(int animationPeriod) {
        if (animator != null) {
            return;
        }
        this.animationPeriod = animationPeriod;
        this.animationStep = 0;
        this.animating = true;

        animator = new ColorCycleThread(this);
        animator.start();
    }

    public void stopAnimation() {
        this.animating = false;
        this.animator = null;
    }

    /**
     * Paints background, border and text outline by hand and does not call the superclass method,
     * so the label's icon is not drawn here.
     */
    @Override
    public void paintComponent(Graphics g) {
        Dimension d = getSize();

        int flag = RuntimeFlags.getPaintFlag();

        Insets insets = getInsets();
        int ix = insets.left;
        int iy = insets.top;
        int iw = d.width - insets.left - insets.right;
        int ih = d.height - insets.top - insets.bottom;

        if (isOpaque()) {
            g.setColor(getBackground());
            g.fillRect(0, 0, d.width, d.height);
        }
        paintBorder(g);

        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(
            RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(
            RenderingHints.KEY_RENDERING,
            RenderingHints.VALUE_RENDER_QUALITY);
        FontRenderContext frc = g2.getFontRenderContext();

        // Empty text leaves only the background and border.
        if (getText().equals("")) {
            return;
        }
        TextLayout textLayout = new TextLayout(getText(), getFont(), frc);
        Shape outline = textLayout.getOutline(AffineTransform.getShearInstance(slant, 0.0));
        Rectangle r2d = outline.getBounds();

        // The default case aligns the outline's left edge to the left inset, cancelling any left
        // bearing that the bounds report.
        float rx = ix - r2d.x;
        switch (getHorizontalAlignment()) {
            case SwingConstants.CENTER: {
                // Integer centring: with an inner width of 200 and outline width of 80, rx = ix +
                // 60; a non-zero paint flag uses the right-aligned position instead.
                rx = ix + (iw - r2d.width) / 2;
                if (flag != 0) {
                    rx = ix + (iw - r2d.width);
                }
                break;
            }
            case SwingConstants.RIGHT: {
                rx = ix + (iw - r2d.width);
                break;
            }
        }
        // Baseline at the vertical middle plus a quarter of the ascent; with an inner height of 30
        // and an ascent of 12, ry = iy + 15 + 3 = iy + 18.
        float ry = iy + ih / 2 + textLayout.getAscent() / 4;
        AffineTransform move = AffineTransform.getTranslateInstance(rx, ry);
        Shape movedOutline = move.createTransformedShape(outline);

        // The stroke is drawn before the fill, so the fill covers the inner half of a wide outline
        // stroke.
        if (outlineColor != null) {
            g2.setColor(outlineColor);
            if (outlineStroke != null) {
                g2.setStroke(outlineStroke);
            }
            g2.draw(movedOutline);
        }

        switch (effectMode) {
            case MODE_GRADIENT: {
                // With no gradient and a paint flag of 0, only the outline is left drawn.
                if (gradientPaint == null && flag == 0) {
                    return;
                }
                g2.setPaint(gradientPaint);
                g2.fill(movedOutline);
                // A non-zero paint flag lets the gradient case continue into the foreground fill
                // below, which paints over the gradient.
                if (flag != 0) {
                    break;
                }
                return;
            }
            case MODE_SHADOW_OUTLINE: {
                break;
            }
            default: {
                g2.setColor(getForeground());
                g2.fill(movedOutline);
                return;
            }
        }
        g2.setColor(getForeground());
        g2.fill(movedOutline);
        // With a non-zero paint flag, the foreground fill is drawn a second time.
        if (flag == 0) {
            return;
        }
        g2.setColor(getForeground());
        g2.fill(movedOutline);
    }

    /**
     * Four UIManager colour keys; the constructors read indices 0 to 3.
     */
    private static final String[] encodedStrings;

    static {
        // Fills the entries at class load from two character tables with different keys. Each
        // character is combined by XOR with the key and a mask picked by its position modulo 7.
        // The first segment is 16 characters long, and the length of each later segment is read
        // from the character just before it.
        String[] decodedStrings = new String[4];
        int idx = 0;
        String encStr = "";
        int len = encStr.length();
        char segLen = 16;
        int pos = -1;
        int key = 115;
        boolean secondPart = false;
        while (true) {
            pos++;
            char[] ca = encStr.substring(pos, pos + segLen).toCharArray();
            int k = 0;
            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 37;
                        break;
                    case 1:
                        mask = 29;
                        break;
                    case 2:
                        mask = 38;
                        break;
                    case 3:
                        mask = 100;
                        break;
                    case 4:
                        mask = 3;
                        break;
                    case 5:
                        mask = 55;
                        break;
                    default:
                        mask = 113;
                        break;
                }
                ca[k] = (char) (ca[k] ^ (key ^ mask));
                k++;
            } while (k < ca.length);
            decodedStrings[idx++] = new String(ca).intern();
            pos += segLen;
            if (pos < len) {
                segLen = encStr.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            // the remaining entries come from a second table with its own key
            secondPart = true;
            encStr = "";
            len = encStr.length();
            segLen = 16;
            pos = -1;
            key = 29;
        }
        encodedStrings = decodedStrings;
    }
}
