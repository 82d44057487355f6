/*
 * Groups the AWT attributes used to draw a shape or text: a fill paint and an outline paint, two
 * strokes, two composites, and a table of text attributes. The class only stores these values. The
 * no-argument constructor leaves the paints, strokes and composites null and starts with an empty
 * hints table, while the full constructor sets all seven through the setters.
 */
package unnamed;

import java.awt.Composite;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.font.TextAttribute;
import java.util.Hashtable;

public class PaintStyle {

    private java.awt.Paint fillPaint = null;
    private java.awt.Paint outlinePaint = null;
    private java.awt.Stroke primaryStroke = null;
    private java.awt.Stroke secondaryStroke = null;
    private java.awt.Composite primaryComposite = null;
    private java.awt.Composite secondaryComposite = null;
    /**
     * As a Hashtable it rejects null keys and values, so an attribute is removed rather than set
     * to null.
     */
    private Hashtable<TextAttribute, Object> hints = new Hashtable<TextAttribute, Object>();

    public java.awt.Paint getFillPaint() {
        return fillPaint;
    }

    public java.awt.Paint getOutlinePaint() {
        return outlinePaint;
    }

    public java.awt.Stroke getPrimaryStroke() {
        return primaryStroke;
    }

    public java.awt.Stroke getSecondaryStroke() {
        return secondaryStroke;
    }

    public java.awt.Composite getPrimaryComposite() {
        return primaryComposite;
    }

    public java.awt.Composite getSecondaryComposite() {
        return secondaryComposite;
    }

    /**
     * Returns the live table, so changes made through it affect this style.
     */
    public Hashtable<TextAttribute, Object> getHints() {
        return hints;
    }

    public void setFillPaint(Paint fillPaint) {
        this.fillPaint = fillPaint;
    }

    public void setOutlinePaint(Paint outlinePaint) {
        this.outlinePaint = outlinePaint;
    }

    public void setPrimaryStroke(Stroke primaryStroke) {
        this.primaryStroke = primaryStroke;
    }

    public void setSecondaryStroke(Stroke secondaryStroke) {
        this.secondaryStroke = secondaryStroke;
    }

    public void setPrimaryComposite(Composite primaryComposite) {
        this.primaryComposite = primaryComposite;
    }

    public void setSecondaryComposite(Composite secondaryComposite) {
        this.secondaryComposite = secondaryComposite;
    }

    /**
     * Replaces the table itself; passing null, including through the full constructor, leaves
     * getHints returning null.
     */
    public void setHints(Hashtable<TextAttribute, Object> hints) {
        this.hints = hints;
    }

    public PaintStyle() {
    }

    /**
     * Arguments follow the field order and go through the setters, so any later logic added to a
     * setter also runs here.
     */
    public PaintStyle(Paint fillPaint, Paint outlinePaint, Stroke primaryStroke, Stroke secondaryStroke, Composite primaryComposite, Composite secondaryComposite, Hashtable<TextAttribute, Object> hints) {
        setFillPaint(fillPaint);
        setOutlinePaint(outlinePaint);
        setPrimaryStroke(primaryStroke);
        setSecondaryStroke(secondaryStroke);
        setPrimaryComposite(primaryComposite);
        setSecondaryComposite(secondaryComposite);
        setHints(hints);
    }

}
