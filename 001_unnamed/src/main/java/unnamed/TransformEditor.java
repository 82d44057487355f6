/*
 * Edits the m03, m13 and m23 entries of a Transform through three text fields and reports how far
 * each typed value is from a base value. setBaseTransform fills the fields and stores the base.
 * bindListeners then turns each field edit into an entry of delta and, when showDelta is set,
 * writes that difference into this editor's delta labels. An editor may be linked to a parent
 * editor, and each edit then also rewrites the parent's matching delta label with the gap between
 * the parent's field and this one. The Swing components are public and must be assigned by the
 * caller before bindListeners or the enable and visibility setters are called.
 */
package unnamed;

import geometry.Transform;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

public class TransformEditor {
	public JLabel captionLabel = null;
	public JTextField xField = null;
	public JTextField yField = null;
	public JTextField zField = null;
	
	public JLabel xDeltaLabel = null;
	public JLabel yDeltaLabel = null;
	public JLabel zDeltaLabel = null;

	/**
	 * The listeners write only the m03, m13 and m23 entries; the constructor sets the rest to
	 * identity.
	 */
	public Transform delta = new Transform();
	/**
	 * setBaseTransform replaces this by reference without copying it, and each listener subtracts
	 * its entry from the parsed field value.
	 */
	public Transform base = new Transform();
    
	/**
	 * Put at the front of every delta label text this editor writes, and also of the text a child
	 * editor writes into this editor's labels.
	 */
	public String prefix = "";
    
	public boolean showDelta = false; // whether to update delta labels
    
	/**
	 * When set, edits in this editor write into the parent's delta labels, so those labels must be
	 * non-null.
	 */
	private TransformEditor parent = null;
    
	public void setParent( TransformEditor parent ) { this.parent = parent; }
	public TransformEditor getParent() { return parent; }
    
    
	/**
	 * Filled once by the static block below; the listeners pick entries by fixed index to build
	 * label texts.
	 */
	private static final String[] labelTexts;

	// the label texts are stored encoded as length-prefixed segments in two passes;
	// each char is XORed with the pass key and a value picked by its position
	static {
		String[] decoded = new String[8];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		int segmentLength = 3;
		int pos = -1;
		passes:
		while( true ) {
			int key = 112;
			pos++;
			String segment = encoded.substring( pos, pos + segmentLength );
			int pass = -1;
			while( true ) {
				char[] chars = segment.toCharArray();
				int index = 0;
				do {
					int mask;
					switch( index % 7 ) {
						case 0: mask = 97; break;
						case 1: mask = 113; break;
						case 2: mask = 22; break;
						case 3: mask = 118; break;
						case 4: mask = 7; break;
						case 5: mask = 46; break;
						default: mask = 66; break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ mask));
					index++;
				} while( index < chars.length );
				String text = new String( chars ).intern();

				// pass is -1 for the first input and 0 for the second, which uses key 122 and ends
				// the whole block once its segments run out.
				if( pass == 0 ) {
					decoded[count++] = text;
					if( (pos += segmentLength) >= encodedLength ) {
						break passes;
					}
					segmentLength = encoded.charAt( pos );
				} else {
					decoded[count++] = text;
					if( (pos += segmentLength) < encodedLength ) {
						segmentLength = encoded.charAt( pos );
						continue passes;
					}
					encoded = "";
					encodedLength = encoded.length();
					segmentLength = 3;
					pos = -1;
				}

				key = 122;
				pos++;
				segment = encoded.substring( pos, pos + segmentLength );
				pass = 0;
			}
		}
		labelTexts = decoded;
	}
    
	public TransformEditor() {
		delta.setIdentity();
	}

    
	// binds value change listeners for all three text fields to handle
	// both text editing and the showing of delta labels
	public void bindListeners() {
		// Float.parseFloat throws NumberFormatException for empty or non-numeric text, so the
		// listener stops there and delta keeps its previous value. Example: base.m03 = 2 and typed
		// "5" give delta.m03 = 3, and labelTexts[2] goes before the number because 3 >= 0.
		SwingStyles.addTextListener( xField, (ChangeEvent e) -> {
                float val = Float.parseFloat( xField.getText() );
                delta.m03 = val - base.m03;
                if( showDelta ) {
                    xDeltaLabel.setText( prefix + labelTexts[5] + (delta.m03 >= 0.0f ? labelTexts[2] : "") + Dialogs.formatValue( delta.m03 ) + "" );
                }
                
                // The parent's label shows the parent's field value minus this one, so parent x 10
                // and this x 4 give 6; a parent field that fails to parse throws the same way.
                if( parent != null ) {
                    float parentVal = Float.parseFloat( parent.xField.getText() );
                    getParent().xDeltaLabel.setText( parent.prefix + labelTexts[6] +
                                                     (parentVal - val >= 0.0f ? labelTexts[2] : "") +
                                                     Dialogs.formatValue( parentVal - val ) + "" );
                }
            } );
        
		// Same steps as the x listener, reading m13 and using labelTexts[0] and [4] for this
		// editor and [1] for the parent.
		SwingStyles.addTextListener( yField, (ChangeEvent e) -> {
                float val = Float.parseFloat( yField.getText() );
                delta.m13 = val - base.m13;
                if( showDelta ) {
                    yDeltaLabel.setText( prefix + labelTexts[0] + (delta.m13 >= 0.0f ? labelTexts[4] : "") + Dialogs.formatValue( delta.m13 ) + "" );
                }
                
                if( parent != null ) {
                    float parentVal = Float.parseFloat( parent.yField.getText() );
                    parent.yDeltaLabel.setText( parent.prefix + labelTexts[1] +
                                                 (parentVal - val >= 0.0f ? labelTexts[2] : "") +
                                                 Dialogs.formatValue( parentVal - val ) + "" );
                }
            } );
        
		// Same steps again for m23, with labelTexts[3] and [2] here and [7] for the parent.
		SwingStyles.addTextListener( zField, (ChangeEvent e) -> {
                float val = Float.parseFloat( zField.getText() );
                delta.m23 = val - base.m23;
                if( showDelta ) {
                    zDeltaLabel.setText( prefix + labelTexts[3] + (delta.m23 >= 0.0f ? labelTexts[2] : "") + Dialogs.formatValue( delta.m23 ) + "" );
                }

                if( parent != null ) {
                    float parentVal = Float.parseFloat( parent.zField.getText() );
                    parent.zDeltaLabel.setText( parent.prefix + labelTexts[7] +
                                                 (parentVal - val >= 0.0f ? labelTexts[2] : "") +
                                                 Dialogs.formatValue( parentVal - val ) + "" );
                }
            } );
	}
    
	/**
	 * captionLabel and the three fields must be set; the delta labels are optional and skipped
	 * when null.
	 */
	public void setFieldsEnabled( boolean enabled ) {
		captionLabel.setEnabled( enabled );
		xField.setEnabled( enabled );
		yField.setEnabled( enabled );
		zField.setEnabled( enabled );
        
		if( xDeltaLabel != null ) xDeltaLabel.setEnabled( enabled );
		if( yDeltaLabel != null ) yDeltaLabel.setEnabled( enabled );
		if( zDeltaLabel != null ) zDeltaLabel.setEnabled( enabled );
	}

	/**
	 * Same null rule as setFieldsEnabled: only the delta labels may be absent.
	 */
	public void setFieldsVisible( boolean visible ) {
		captionLabel.setVisible( visible );
		xField.setVisible( visible );
		yField.setVisible( visible );
		zField.setVisible( visible );
        
		if( xDeltaLabel != null ) xDeltaLabel.setVisible( visible );
		if( yDeltaLabel != null ) yDeltaLabel.setVisible( visible );
		if( zDeltaLabel != null ) zDeltaLabel.setVisible( visible );
	}
    
	/**
	 * A null transform clears all three fields and leaves base null; the fields are filled before
	 * base is replaced.
	 */
	public void setBaseTransform( Transform baseTransform, String prefix ) {
		xField.setText( baseTransform != null ? ""+baseTransform.m03 : "" );
		yField.setText( baseTransform != null ? ""+baseTransform.m13 : "" );
		zField.setText( baseTransform != null ? ""+baseTransform.m23 : "" );
        
		this.base = baseTransform;
	}
}
