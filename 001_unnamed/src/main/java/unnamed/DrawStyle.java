/*
 * A mutable holder for the drawing settings of one style: text attributes, plus separate paint,
 * stroke and composite values for the fill and for the outline. It does no drawing of its own and
 * checks nothing, so callers read and write each setting through the plain getters and setters.
 * Either constructor can start it, with the no-argument form leaving every setting unset except an
 * empty attribute table.
 */
package unnamed;

import java.awt.Composite;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.font.TextAttribute;
import java.util.Hashtable;

public class DrawStyle {
    
    /**
     * Stored and handed out by reference and never copied, so one table can be shared by several
     * styles and by the caller.
     */
    private Hashtable<TextAttribute, Object> textAttributes;
    
    private Paint fillPaint;
    
    private Paint outlinePaint;
    
    private Stroke stroke;
    
    private Stroke outlineStroke;
    
    private Composite composite;
    
    private Composite outlineComposite;
    
    public Paint getFillPaint() {
        return fillPaint;
    }
    
    public Paint getOutlinePaint() {
        return outlinePaint;
    }
    
    public Stroke getStroke() {
        return stroke;
    }
    
    public Stroke getOutlineStroke() {
        return outlineStroke;
    }
    
    public Composite getComposite() {
        return composite;
    }
    
    public Composite getOutlineComposite() {
        return outlineComposite;
    }
    
    /**
     * Returns the live table, so attributes put into it change this style directly.
     */
    public Hashtable<TextAttribute, Object> getTextAttributes() {
        return textAttributes;
    }
    
    public void setFillPaint(Paint fillPaint) {
        this.fillPaint = fillPaint;
    }
    
    public void setOutlinePaint(Paint outlinePaint) {
        this.outlinePaint = outlinePaint;
    }
    
    public void setStroke(Stroke stroke) {
        this.stroke = stroke;
    }
    
    public void setOutlineStroke(Stroke outlineStroke) {
        this.outlineStroke = outlineStroke;
    }
    
    public void setComposite(Composite composite) {
        this.composite = composite;
    }
    
    public void setOutlineComposite(Composite outlineComposite) {
        this.outlineComposite = outlineComposite;
    }
    
    public void setTextAttributes(Hashtable<TextAttribute, Object> textAttributes) {
        this.textAttributes = textAttributes;
    }
    
    /**
     * The table starts empty rather than null, so callers can put attributes straight in, while
     * every paint, stroke and composite starts null.
     */
    public DrawStyle() {
        this.textAttributes =
          new Hashtable<>();
        this.fillPaint = null;
        this.outlinePaint = null;
        this.stroke = null;
        this.outlineStroke = null;
        this.composite = null;
        this.outlineComposite = null;
    }

    /**
     * Each argument goes through its setter as given, so a null table stays null here, unlike in
     * the no-argument constructor.
     */
    public DrawStyle(
      Paint fillPaint, 
      Paint outlinePaint, 
      Stroke stroke, 
      Stroke outlineStroke, 
      Composite composite, 
      Composite outlineComposite, 
      Hashtable<TextAttribute, Object> textAttributes) {
        this.setFillPaint(fillPaint);
        this.setOutlinePaint(outlinePaint);
        this.setStroke(stroke);
        this.setOutlineStroke(outlineStroke);
        this.setComposite(composite);
        this.setOutlineComposite(outlineComposite);
        this.setTextAttributes(textAttributes);
    }
}
