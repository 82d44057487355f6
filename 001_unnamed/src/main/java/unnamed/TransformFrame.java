/*
 * Builds an always-on-top window that moves and rotates a track's component with sliders bounded
 * by the track's limits, plus a time slider when the track has a timeline. The constructor lays
 * out nested MigLayout panels, creates one slider per enabled, editable limit, and finally calls
 * resetSliders, which centres every slider and calls refreshView. refreshView projects the stored
 * poster position through the active document's projector, builds a matrix, sets it on the track's
 * component and passes it to applyToTracks, which walks the child tracks recursively. sliderMoved
 * re-runs refreshView for same-package callers, and all UI text and layout constraints come from
 * the STRINGS table filled once in the static initializer.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import geometry.Matrix4;
import geometry.Point3;
import geometry.Shape2;
import geometry.Transform;
import net.miginfocom.swing.MigLayout;

/**
 * Window with sliders for positioning a track and its children.
 */
public class TransformFrame extends JFrame {

    /**
     * Labels, titles, layout constraints and dialog text, read by index; assigned exactly once, at
     * the end of the static initializer.
     */
    private static final String[] STRINGS;

    static {
        // decode the packed text table: two packed parts, chunks XORed with a per-part salt
        String[] decoded = new String[33];
        // Next free slot in decoded; each finished chunk becomes one entry.
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // Length of the first chunk (23); every later chunk length is read from the character just
        // before that chunk.
        int chunkLength = '\u0017';
        // Starts at -1 because the loop increments position before reading, so the first chunk
        // starts at 0.
        int position = -1;
        int salt = 4;
        boolean secondPart = false;

        // Each pass decodes one chunk into one string, then either reads the next length, switches
        // to the second part, or stops.
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;

            do {
                int key;

                // The mask cycles with period 7 over the character index and is combined with the
                // part's salt, so the same character decodes differently in the two parts.
                switch (index % 7) {
                    case 0:
                        key = 124;
                        break;
                    case 1:
                        key = 51;
                        break;
                    case 2:
                        key = 54;
                        break;
                    case 3:
                        key = 72;
                        break;
                    case 4:
                        key = 98;
                        break;
                    case 5:
                        key = 98;
                        break;
                    default:
                        key = 81;
                        break;
                }

                chars[index] = (char) (chars[index] ^ (salt ^ key));
                index++;
            } while (index < chars.length);

            // Interning makes identical decoded strings share one instance.
            decoded[count++] = new String(chars).intern();
            // Moves past the chunk; the character now at position, if any, holds the next chunk's
            // length.
            position += chunkLength;

            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }

            // Only after the second part runs out is the array published to STRINGS and the loop
            // left.
            if (secondPart) {
                STRINGS = decoded;
                break;
            }

            // Second part: its own packed text, a first chunk length of 30 and salt 60.
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u001e';
            position = -1;
            salt = 60;
            secondPart = true;
        }
    }

    private JPanel contentPane;
    private JPanel panel_1;
    private JPanel panel_2;
    private JPanel panel_3;
    private JPanel panel_4;
    /**
     * Point projected as the translation in refreshView; resetSliders puts it back at the origin.
     */
    Shape2 posterPosition = new Shape2();
    /**
     * Start values of the matching sliders, recorded by createSlider when a limit's name equals a
     * table entry.
     */
    double tiltX = 0;
    double tiltY = 0;
    double tiltZ = 0;
    /**
     * Camera position and Y rotation fed straight into buildTransform by refreshView.
     */
    Shape2 cameraPosition = VectorMath.origin();
    double cameraRotationY = 0;
    double panX = 0;
    double panY = 0;
    double zoom = 0;
    Project session;
    Item track;

    private JSlider _slider1;
    private JSlider _slider2;
    private JSlider _slider3;
    private JSlider _slider4;
    private JSlider _slider5;
    private JSlider _slider6;

    /**
     * Create the frame.
     *
     * @param lo the main frame providing the session
     * @param oiTrack the track to position
     */
    public TransformFrame(MainFrame lo, final Item oiTrack) {
        // With a null track the constructor returns before any layout, leaving the frame without
        // content.
        String[] w = STRINGS;

        if (oiTrack == null) {
            return;
        }

        final Item track = oiTrack;

        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.setBounds(100, 100, 700, 300);
        this.setPreferredSize(new Dimension(700, 700));
        contentPane = new JPanel();
        contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
        this.setContentPane(contentPane);
        contentPane.setLayout(new MigLayout("", w[29], w[5]));
        this.setAlwaysOnTop(true);

        // The session comes from the main frame; the track is stored so refreshView and
        // applyToTracks can reach it later.
        session = lo.getSession();
        this.track = track;

        // get the Component2 of interest
        Component2 ao = this.track.getComponent();

        // A track without a component leaves the frame with only an empty content pane.
        if (ao == null) {
            return;
        }

        if (this.track == null) {
            return;
        }

        // Outer panel holding three titled sub-panels: actions, sliders and time.
        panel_1 = new JPanel();
        panel_1.setLayout(new MigLayout("", w[15], w[2]));
        contentPane.add(panel_1, w[3]);

        {
            // panel for the action buttons
            panel_2 = new JPanel();
            panel_2.setLayout(new MigLayout("", w[15], w[25]));
            panel_2.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED,
                    Color.DARK_GRAY, null), w[18],
                    TitledBorder.CENTER, TitledBorder.TOP, null, null));
            panel_1.add(panel_2, w[10]);

            // media track's name label
            {
                JLabel label = new JLabel(w[27]);
                panel_2.add(label, w[24]);
            }

            {
                // create the non-modifiable name component
                JLabel nameLabel = new JLabel(ao.getName());
                panel_2.add(nameLabel, w[21]);
            }

            // create a button that resets the position of the track
            JButton button = new JButton(w[6]);

            // Sets an identity matrix on the component with its current view, then dispatches the
            // component so the change is picked up; the sliders keep their values.
            button.addActionListener((ActionEvent event) -> {
                // new orientation of origin. reset position
                Matrix4 origin = new Matrix4();
                origin.setIdentity();
                ao.setTransform(origin, ao.getView(), true, true, true);
                MainFrame.dispatchTarget(ao);
            });

            panel_2.add(button, w[4]);

            // button that resets the sliders
            JButton resetButton = new JButton(w[20]);

            // Recentres the sliders and redraws from the base view, unlike the button above, which
            // writes the matrix directly.
            resetButton.addActionListener((ActionEvent ae) -> {
                resetSliders();
            });
            panel_2.add(resetButton, w[30]);

            // panel of sliders with editable limits
            panel_3 = new JPanel();
            panel_3.setLayout(new MigLayout("", w[15], w[25]));
            panel_3.setBorder(new TitledBorder(
                    new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null),
                    w[19], TitledBorder.CENTER, TitledBorder.TOP, null,
                    null));
            panel_1.add(panel_3, w[22]);
        }

        Limit xPos = this.track.getLimits().translationX;
        Limit yPos = this.track.getLimits().translationY;
        Limit zPos = this.track.getLimits().translationZ;
        Limit xRot = this.track.getLimits().rotationX;
        Limit yRot = this.track.getLimits().rotationY;
        Limit zRot = this.track.getLimits().rotationZ;

        // x-translation
        Counter2 _counter = new Counter2(0);
        _slider1 = createSlider(xPos, _counter);

        // y-translation
        _slider2 = createSlider(yPos, _counter);

        // z-translation
        _slider3 = createSlider(zPos, _counter);

        // phi
        _slider4 = createSlider(xRot, _counter);

        // theta
        _slider5 = createSlider(yRot, _counter);

        // psi
        _slider6 = createSlider(zRot, _counter);

        // temporal transformation
        {
            panel_4 = new JPanel();
            panel_4.setLayout(new MigLayout("", w[15], w[25]));
            panel_4.setBorder(new TitledBorder(
                    new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null),
                    w[7], TitledBorder.CENTER, TitledBorder.TOP, null, null));
            panel_1.add(panel_4, w[17]);
        }

        // if there is temporal information, create the time slider
        if (this.track.getTimeline() != null) {
            ConfigMap opts = this.track.getBaseView();
            this.track.applyView(opts);
            timeSlider = createTimeSlider();
        }

        // prepare runs before prepareTimeline.
        this.track.prepare();

        if (this.track.getTimeline() != null) {
            this.track.prepareTimeline();
        }

        // Runs last so every slider already exists when it is centred and the first refresh
        // happens.
        resetSliders();
    }

    /**
     * Returns the poster to the origin, clears the camera rotation, moves each existing slider to
     * the integer midpoint of its range and the time slider to 0, then redraws animated from the
     * base view. Example: range -5 to 0 gives -5 / 2 = -2, since integer division truncates toward
     * zero. Swing's setValue fires change listeners when the value changes, so those run before
     * the final refresh.
     */
    @Deprecated
    private void resetSliders() {
        // reset
        posterPosition.set(0.0F, 0.0F, 0.0F);
        cameraRotationY = 0;

        if (_slider1 != null) {
            _slider1.setValue((_slider1.getMaximum() + _slider1.getMinimum()) / 2);
        }

        if (_slider2 != null) {
            _slider2.setValue((_slider2.getMaximum() + _slider2.getMinimum()) / 2);
        }

        if (_slider3 != null) {
            _slider3.setValue((_slider3.getMaximum() + _slider3.getMinimum()) / 2);
        }

        if (_slider4 != null) {
            _slider4.setValue((_slider4.getMaximum() + _slider4.getMinimum()) / 2);
        }

        if (_slider5 != null) {
            _slider5.setValue((_slider5.getMaximum() + _slider5.getMinimum()) / 2);
        }

        if (_slider6 != null) {
            _slider6.setValue((_slider6.getMaximum() + _slider6.getMinimum()) / 2);
        }

        if (timeSlider != null) {
            timeSlider.setValue(0);
        }

        refreshView(true, true);
    }

    private JSlider timeSlider;

    /**
     * The slider counts whole seconds from the track's start to its end. Example: start 1000 ms,
     * end 151500 ms gives (150500) / 1000 = 150 seconds, a range of 0 to 150 and major ticks every
     * 15.
     */
    private JSlider createTimeSlider() {
        JSlider timeSlider = null;
        String[] w = STRINGS;
        JLabel label = new JLabel(w[1]);
        panel_4.add(label, w[10]);
        long oiAtMsecs = 0;
        long framesDurationSeconds = 0;
        oiAtMsecs = track.getStartTime().getTimeInMillis();
        framesDurationSeconds = (track.getEndTime().getTimeInMillis() - oiAtMsecs) / 1000;
        timeSlider = new JSlider(JSlider.HORIZONTAL, 0, (int) framesDurationSeconds, 0);
        // The listener gets this frame and the start time in milliseconds.
        timeSlider.addChangeListener(new SliderChangeListener(this, oiAtMsecs));

        // The cast applies before the division, so durations under 10 seconds give a spacing of 0.
        timeSlider.setMajorTickSpacing((int) framesDurationSeconds / 10);
        timeSlider.setPaintTicks(true);
        timeSlider.setPaintLabels(true);
        panel_4.add(timeSlider, w[16]);
        return timeSlider;
    }

    /**
     * Creates a slider only for a limit that is both enabled and editable, returning null
     * otherwise; the label and slider use the same counter value in their constraints before the
     * counter is incremented.
     */
    @Deprecated
    private JSlider createSlider(Limit limit, Counter2 _counter) {
        JSlider _slider = null;
        Diagnostics[] keys = ReservationFrame.getKeys();

        if (limit.enabled && limit.editable) {
            JLabel label = new JLabel(limit.name);
            final String[] w = STRINGS;
            panel_3.add(label, w[23] + _counter.get() + w[32]);

            // The cast applies to the sum before halving. Example: min 0.0 and max 15.5 give (int)
            // 15.5 = 15, then 15 / 2 = 7.
            int now = (int) (limit.min + limit.max) / 2;
            _slider = new JSlider(JSlider.HORIZONTAL, (int) limit.min, (int) limit.max, now);

            // remember the start value of the matching axis
            assign: {
                if (limit.name.equals(w[11])) {
                    tiltX = now;

                    if (keys != null) {
                        break assign;
                    }
                }

                if (limit.name.equals(w[28])) {
                    tiltY = now;

                    if (keys != null) {
                        break assign;
                    }
                }

                if (limit.name.equals(w[9])) {
                    tiltZ = now;

                    if (keys != null) {
                        break assign;
                    }
                }

                if (limit.name.equals(w[12])) {
                    panX = now;

                    if (keys != null) {
                        break assign;
                    }
                }

                if (limit.name.equals(w[26])) {
                    panY = now;

                    if (keys != null) {
                        break assign;
                    }
                }

                if (limit.name.equals(w[14])) {
                    zoom = now;
                }
            }

            // The listener receives the start value and the limit.
            _slider.addChangeListener(new ValueSliderListener(this, now, limit));

            // The tick spacing is truncated to an int by the cast.
            _slider.setMajorTickSpacing((int) limit.tickSpacing);
            _slider.setPaintTicks(true);
            _slider.setPaintLabels(true);
            panel_3.add(_slider, w[8] + _counter.get() + w[13]);
            _counter.set(_counter.get() + 1);
        }

        return _slider;
    }

    /** Shows the track where the sliders put it; animated once the user lets go of the slider. */
    void sliderMoved(boolean adjusting) {
        // While the user is still dragging, the refresh is not animated and always uses the
        // component's current view, never the base view.
        refreshView(!adjusting, false);
    }

    /**
     * Projects posterPosition and a unit vector through the active projector, builds one matrix
     * from the projected translation, camera rotation and position, the translation entries of an
     * identity Transform, and the projected scale, then applies it to the track and its children.
     * useOWorldPos chooses the track's base view instead of the component's current view.
     */
    @Deprecated
    private void refreshView(boolean animate, boolean useOWorldPos) {
        Projector3 arg_v = SelectionManager.getActiveDocumentModel().getProjector();
        Shape2 screenCT = arg_v.project(posterPosition, true);
        Shape2 screenScale = arg_v.project(new Shape2(1.0, 1.0, 1.0), true);
        // Absolute values keep every scale factor non-negative even when the projector flips an
        // axis.
        screenScale.x = Math.abs(screenScale.x);
        screenScale.y = Math.abs(screenScale.y);
        screenScale.z = Math.abs(screenScale.z);
        Transform screenXYZ = new Transform();
        screenXYZ.setIdentity();
        Matrix4 mt = ArrayUtil.buildTransform(screenCT.x, screenCT.y, screenCT.z, cameraRotationY, cameraPosition.x, cameraPosition.y, cameraPosition.z, screenXYZ.m03, screenXYZ.m13, screenXYZ.m23, screenScale.x, screenScale.y, screenScale.z);
        // the view used for this transition
        Component2 o = track.getComponent();

        if (o == null) {
            return;
        }

        Object oi = null;
        ConfigMap v;

        if (useOWorldPos) {
            // use the track's base view
            v = track.getBaseView();
        } else {
            // default, use the current view
            v = o.getView();
        }

        // Applies the matrix to the track's component, animated only if requested.
        o.setTransform(mt, v, true, animate, true);

        // A copy of the chosen view's transform, used by applyToTracks to carry the change down to
        // the children.
        Matrix4 _tt = new Matrix4(Item.viewTransform(v, o));
        applyToTracks(track, mt, _tt, animate);
    }

    /**
     * For each child, multiplies an identity matrix in turn by _tt, the parent's matrix and the
     * inverse of _tt, recurses into the child's own children with that product, and then adds the
     * child's view transform before updating the child. Because the recursion happens before that
     * last multiplication, grandchildren receive the product without the child's own view
     * transform.
     */
    @Deprecated
    private void applyToTracks(Item Ph, Matrix4 effectProgress, Matrix4 _tt, boolean animate) {
        Diagnostics[] keys = ReservationFrame.getKeys();
        ArrayList<Item> children = Ph.getChildren();

        // A null or empty child list ends this branch of the recursion.
        if (children == null || children.size() <= 0) {
            return;
        }

        BoundingBox2 maxBbox = Ph.getComponent().getBoundingBox();
        Matrix4 scaleXform = new Matrix4();
        Iterator<Item> it = children.iterator();
        // When keys is null the first pass skips the hasNext test, which relies on the non-empty
        // check above.
        boolean skipCheck = keys == null;

        do {
            if (!skipCheck) {
                if (! it.hasNext()) {
                    return;
                }
            }

            skipCheck = false;
            Item child = it.next();
            // Only the first booking decides whether the child counts as flipped.
            Booking lo0 = child.getBookings().get(0);
            boolean rtl = lo0.isFlipped();
            Component2 cc = child.getComponent();

            if (rtl) {
                geometry.Point3dExt c = cc.getBoundingBox().getCenter();
                double minDist = maxBbox.distance(c.x, c.y, c.z);

                // With keys present, a flipped child whose centre lies more than 0.1 from the
                // parent's bounding box is skipped without being updated.
                if (minDist > 0.1 && keys != null) {
                    continue;
                }

                if (lo0.isFlipped()) {
                    String[] w = STRINGS;
                    // The dialog is modal, so the walk pauses until the user answers; only a yes
                    // clears the flip.
                    int ok = JOptionPane.showConfirmDialog(this, w[31], w[0], JOptionPane.YES_NO_OPTION);

                    if (ok == JOptionPane.YES_OPTION) {
                        lo0.setFlipped(false);
                    }
                }
            }

            scaleXform.setIdentity();

            ConfigMap ovv = cc.getView();
            Matrix4 childXform = new Matrix4(Item.viewTransform(ovv, cc));
            scaleXform.mul(_tt);
            scaleXform.mul(effectProgress);
            Matrix4 ttINVERTED = new Matrix4(_tt);
            ttINVERTED.invert();

            if (ttINVERTED != null) {
                scaleXform.mul(ttINVERTED);
            }

            // apply the same to the children
            applyToTracks(child, scaleXform, _tt, animate);

            // The child's own view transform is multiplied in last, then the result is applied
            // with the child's current view.
            scaleXform.mul(childXform);
            cc.updateTransform(scaleXform, ovv, animate, true);
        } while (true);
    }

}
