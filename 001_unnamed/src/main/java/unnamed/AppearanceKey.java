/*
 * Wraps a Java 3D Appearance so that two wrappers compare equal by attribute values rather than by
 * identity, which makes it usable as a hash-map key. The compared values are the coloring color,
 * the four material colors, shininess and Material class, the transparency value, and the level-0
 * texture image reference. equals and hashCode read the same attributes, so equal keys always hash
 * alike.
 */
package unnamed;

import geometry.Color3f2;
import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.TransparencyAttributes;

class AppearanceKey {

	/**
	 * Attributes are read on every equals and hashCode call, so changing them after the key is
	 * stored in a hash structure changes its hash.
	 */
	private Appearance appearance;

	public AppearanceKey(Appearance appearance) {
        this.appearance = appearance;
    }
	
	public Appearance getAppearance() {
		return appearance;
	}
	
	 @Override
	    public boolean equals(Object obj) {
	        // Also returns false for a null argument, since instanceof is false for null.
	        if (!(obj instanceof AppearanceKey)) return false;
	        Appearance a1 = this.appearance;
	        Appearance a2 = ((AppearanceKey) obj).appearance;

	        // Compare ColoringAttributes
	        ColoringAttributes ca1 = a1.getColoringAttributes();
	        ColoringAttributes ca2 = a2.getColoringAttributes();
	        // XOR is true when exactly one side is null. After it, both are null (then ca1 == ca2
	        // and the block is skipped) or both are non-null, so getColor never runs on null.
	        if (ca1 == null ^ ca2 == null) return false;
	        // The same instance on both sides needs no value comparison.
	        if (ca1 != ca2) {
	            Color3f2 c1 = new Color3f2();
	            Color3f2 c2 = new Color3f2();
	            ca1.getColor(c1);
	            ca2.getColor(c2);
	            if (!c1.equals(c2)) return false;
	        }

	        // Compare Material
	        Material m1 = a1.getMaterial();
	        Material m2 = a2.getMaterial();
	        if (m1 == null ^ m2 == null) return false;
			if (m1 != m2) {
				Color3f2 c1 = new Color3f2();
				Color3f2 c2 = new Color3f2();
				m1.getAmbientColor(c1);
				m2.getAmbientColor(c2);
				if (!c1.equals(c2)) return false;
				m1.getDiffuseColor(c1);
				m2.getDiffuseColor(c2);
				if (!c1.equals(c2)) return false;
				m1.getEmissiveColor(c1);
				m2.getEmissiveColor(c2);
				if (!c1.equals(c2)) return false;
				m1.getSpecularColor(c1);
				m2.getSpecularColor(c2);
				if (!c1.equals(c2)) return false;
				if (m1.getShininess() != m2.getShininess()) return false;
				// The class check makes Material subclasses with equal colors unequal; hashCode
				// leaves it out, which still keeps equal keys hashing alike.
				if (m1.getClass() != m2.getClass()) return false;
			}

	        // Compare TransparencyAttributes
	        TransparencyAttributes ta1 = a1.getTransparencyAttributes();
	        TransparencyAttributes ta2 = a2.getTransparencyAttributes();
	        if (ta1 == null ^ ta2 == null) return false;
	        // Through short-circuiting, the value comparison runs only when both are non-null and
	        // distinct.
	        if (ta1 != ta2 && ta1.getTransparency() != ta2.getTransparency()) return false;

	        // Compare Texture (at least by reference)
	        Texture t1 = a1.getTexture();
	        Texture t2 = a2.getTexture();
	        if (t1 == null ^ t2 == null) return false;
	        // The level-0 images are compared by reference, not by pixel content.
	        if (t1 != t2 && t1.getImage(0) != t2.getImage(0)) return false;

	        return true;
	    }

	    @Override
	    public int hashCode() {
	        // Components are summed, so their order does not matter and overflow simply wraps.
	        int hash = 0;
	        ColoringAttributes ca = appearance.getColoringAttributes();
	        if (ca != null) {
	            Color3f2 c = new Color3f2();
	            ca.getColor(c);
	            hash += c.hashCode();
	        }
	        Material m = appearance.getMaterial();
	        if (m != null) {
	            Color3f2 c = new Color3f2();
	            m.getAmbientColor(c);
	            hash += c.hashCode();
	            m.getDiffuseColor(c);
	            hash += c.hashCode();
	            m.getEmissiveColor(c);
	            hash += c.hashCode();
	            m.getSpecularColor(c);
	            hash += c.hashCode();
	            hash += java.lang.Float.floatToIntBits(m.getShininess());
	        }
	        TransparencyAttributes ta = appearance.getTransparencyAttributes();
	        if (ta != null) {
	            hash += java.lang.Float.floatToIntBits(ta.getTransparency());
	        }
	        Texture tex = appearance.getTexture();
	        if (tex != null) {
	            hash += tex.getImage(0).hashCode();
	        }
	        return hash;
	    }
	}
