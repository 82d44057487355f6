package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

public class BubbleSliderUI extends BasicSliderUI {
    public int leftOffset = 10;
    private BasicStroke dashedStroke = new BasicStroke(1, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0, new float[]{1, 4}, 0);
    private int trackThickness = 10;
    private int labelWidth = trackThickness + 6;
    private Color trackColor = new Color(145, 168, 172, 125);
    private boolean showValue = false;
    private boolean roundThumb = false;
    private JSlider jslider;
    private Function<Integer, String> valueFormatter = String::valueOf;
    private Font labelFont = new Font(strings[0], Font.BOLD, trackThickness -1);

    public BubbleSliderUI(JSlider slider) {
        super(slider);
        jslider = slider;
        jslider.setOpaque(false);
    }
    public void setValueFormatter(Function<Integer, String> valueFormatter) {
        int flag = Agent.flag();
        if (valueFormatter != null) {
            this.valueFormatter = valueFormatter;
            if (flag != 0) {
                return;
            }
        }
        this.valueFormatter = String::valueOf;
    }
    public void setMaxValue(int max) {
        jslider.setMaximum(max);
        jslider.repaint();
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        super.paint(g, c);
        c.setOpaque(false);
    }

    @Override
    public void paintFocus(Graphics g) {

    }

    @Override
    protected void paintHorizontalLabel(Graphics g, int v, Component c) {
        super.paintHorizontalLabel(g, v, c);
    }

    @Override
    public void paintTrack(Graphics g) {
        final Graphics2D g2d = (Graphics2D) g;

        int y = trackRect.y + (trackRect.height / 2) - trackThickness / 2;
        int leftToRight = thumbRect.x;
        Stroke used = g2d.getStroke();

        Rectangle mainTrack = new Rectangle(trackRect.x - leftOffset, y, trackRect.width, trackThickness);
        g2d.setPaint(jslider.isEnabled() ? Color.WHITE : Color.LIGHT_GRAY);
        g2d.fill(mainTrack);
        g2d.setStroke(new BasicStroke(1f));
        g2d.setPaint(trackColor);
        g2d.draw(mainTrack);

        Rectangle activeTrack = new Rectangle(trackRect.x - leftOffset, y, leftToRight, trackThickness);
        g2d.setPaint(jslider.isEnabled() ? trackColor : Color.GRAY);
        g2d.fill(activeTrack);
        g2d.setStroke(new BasicStroke(1f));
        g2d.setPaint(jslider.isEnabled() ? Color.DARK_GRAY : Color.LIGHT_GRAY);
        g2d.draw(activeTrack);

        g2d.setStroke(used);
        if (showValue) {
            if (roundThumb) {
                g2d.setFont(new Font(strings[1], Font.PLAIN, trackThickness - 1));
                String str = valueFormatter.apply(jslider.getValue());
                int strWidth = g2d.getFontMetrics(g2d.getFont()).stringWidth(str);
                int shift = 3;
                int x = thumbRect.x - (strWidth + shift);
                if (x < shift * 4) {
                    x = thumbRect.x + labelWidth + shift * 3;
                }
                g2d.drawString(str, x, y + trackThickness - 1);
            }
        }
    }

    public void paintCenterLine(Graphics2D graphics2D) {
        int flag = Agent.flag();
        Stroke used = graphics2D.getStroke();
        graphics2D.setStroke(dashedStroke);
        graphics2D.setPaint(Color.BLACK);
        if (jslider.getOrientation() == JSlider.HORIZONTAL) {
            graphics2D.drawLine(
                    trackRect.x, trackRect.y + (trackRect.height / 2),
                    trackRect.x + trackRect.width, trackRect.y + (trackRect.height / 2));
            if (flag != 0) {
                graphics2D.setStroke(used);
                return;
            }
        }
        graphics2D.drawLine(
                trackRect.x + (trackRect.width / 2), trackRect.y,
                trackRect.x + (trackRect.width / 2), trackRect.y + trackRect.height);
        graphics2D.setStroke(used);
    }


    @Override
    public void paintThumb(Graphics g) {
        int flag = Agent.flag();
        Graphics2D graphics2D = (Graphics2D) g;
        if (roundThumb) {
            paintCircularThumb(graphics2D);
            if (flag != 0) {
                return;
            }
        }
        paintLabelThumb(graphics2D);
    }

    public void paintCircularThumb(Graphics2D graphics2D) {
        int y = trackRect.y + (trackRect.height / 2) - thumbRect.width / 2;
        int width = thumbRect.width - 4;
        int x = thumbRect.x + 1;
        Ellipse2D.Double thumbEllipse = new Ellipse2D.Double(x, y + 2, width, width);
        graphics2D.setPaint(Color.WHITE);
        graphics2D.fill(thumbEllipse);
        Stroke used = graphics2D.getStroke();
        graphics2D.setStroke(new BasicStroke(2f));
        graphics2D.setPaint(Color.DARK_GRAY);
        graphics2D.draw(thumbEllipse);
        graphics2D.setStroke(used);
    }

    public void paintLabelThumb(Graphics2D graphics2D) {
        labelWidth = trackThickness + 6;
        int y = trackRect.y + (trackRect.height / 2) - thumbRect.width / 2;
        int width = thumbRect.width + 3;
        int height = trackThickness + 4;
        int x = thumbRect.x;
        graphics2D.setFont(labelFont);
        String text = valueFormatter.apply(jslider.getValue());
        int textWidth = graphics2D.getFontMetrics().stringWidth(text);
        int textHeight = graphics2D.getFontMetrics().getHeight();
        var shift = 5;
        if (text.length() < 2) {
            shift = 7;
        }
        if (text.length() > 2) {
            shift = 4;
        }
        int x1 = thumbRect.x + shift;
        RoundRectangle2D.Double bubbleLabel = new RoundRectangle2D.Double(x, thumbRect.y, textWidth + shift * 2, height, 8, 8);
        graphics2D.setPaint(Color.WHITE);
        graphics2D.fill(bubbleLabel);
        Stroke used = graphics2D.getStroke();
        graphics2D.setStroke(new BasicStroke(1f));
        graphics2D.setPaint(jslider.isEnabled() ? Color.DARK_GRAY : Color.LIGHT_GRAY);
        graphics2D.draw(bubbleLabel);
        graphics2D.setStroke(used);
        graphics2D.setColor(jslider.isEnabled() ? Color.DARK_GRAY : Color.LIGHT_GRAY);
        graphics2D.drawString(text, x1, thumbRect.y + textHeight - 2);
    }

    @Override
    protected Dimension getThumbSize() {
        String text = valueFormatter.apply(jslider.getValue());
        AffineTransform affinetransform = new AffineTransform();
        FontRenderContext frc = new FontRenderContext(affinetransform,true,true);
        var shift = 5;
        if (text.length() < 2) {
            shift = 8;
        }
        if (text.length() > 2) {
            shift = 5;
        }
        int textW = (int) (labelFont.getStringBounds(text, frc).getWidth()) + 2*shift;
        int textH = (int) (labelFont.getStringBounds(text, frc).getHeight());
        return new Dimension(textW, labelWidth + 5);
    }

    @Override
    protected void calculateThumbSize() {
        Dimension size = getThumbSize();
        thumbRect.setSize(size.width, size.height);
    }

    @Override
    protected void calculateThumbLocation() {
        calculateThumbSize();
        super.calculateThumbLocation();
        thumbRect.x -= 2;
        thumbRect.y += 2;
    }

    public void paintTriangleThumb(Graphics2D graphics2D) {
        int x = thumbRect.x + 2;
        int x2 = thumbRect.x + thumbRect.width - 2;
        int width = thumbRect.width - 4;
        int y = thumbRect.y + (thumbRect.height / 2) - (thumbRect.width / 3);
        GeneralPath triangle = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        triangle.moveTo(x, y);
        triangle.lineTo(x2, y);
        triangle.lineTo((x + x2) / 2, y + width);
        triangle.closePath();
        graphics2D.setPaint(new Color(81, 83, 186));
        graphics2D.fill(triangle);
        Stroke used = graphics2D.getStroke();
        graphics2D.setStroke(new BasicStroke(2f));
        graphics2D.setPaint(new Color(131, 127, 211));
        graphics2D.draw(triangle);
        graphics2D.setStroke(used);
    }

    public void setShowValue(boolean showValue) {
        this.showValue = showValue;
    }

    public boolean isShowValue() {
        return showValue;
    }

    public static void main(String[] args) {
        JFrame jFrame = new JFrame();
        JSlider jSlider = new JSlider(0, 100);
        jSlider.setPaintLabels(true);
        BubbleSliderUI bubbleSlider = new BubbleSliderUI(jSlider);
        bubbleSlider.setValueFormatter(i -> i + strings[2]);
        jSlider.setUI(bubbleSlider);
        jFrame.add(jSlider);
        jFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        jFrame.pack();
        jFrame.setVisible(true);
    }

    private static final String[] strings;
    static {
        final String[] array = new String[3];
        int n = 0;
        final String s = "";
        final int length = s.length();
        int i = -1;
        char c = '\u0005';
        while (true) {
            ++i;
            array[n++] = decode(s.substring(i, i + c));
            if ((i += c) < length) {
                c = s.charAt(i);
                continue;
            }
            break;
        }
        strings = array;
    }

    private static String decode(String segment) {
        final char[] charArray = segment.toCharArray();
        int n3 = 0;
        do {
            int n4;
            switch (n3 % 7) {
                case 0: {
                    n4 = 59;
                    break;
                }
                case 1: {
                    n4 = 25;
                    break;
                }
                case 2: {
                    n4 = 18;
                    break;
                }
                case 3: {
                    n4 = 107;
                    break;
                }
                case 4: {
                    n4 = 82;
                    break;
                }
                case 5: {
                    n4 = 47;
                    break;
                }
                default: {
                    n4 = 71;
                    break;
                }
            }
            charArray[n3] = (char)(charArray[n3] ^ (57 ^ n4));
        } while (++n3 < charArray.length);
        return new String(charArray).intern();
    }
}
