/*
 * Checks that AppearanceKey compares Java 3D appearances by the values of their attributes. Two
 * appearances built separately with the same colours, shininess and transparency give equal keys
 * and equal hash codes. One differing value, or an attribute set on only one side, makes the keys
 * differ.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.TransparencyAttributes;
import org.jogamp.vecmath.Color3f;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class AppearanceKeyTest {

    @BeforeAll
    static void headlessJava3d() {
        // scene graph objects only, nothing is drawn: the no-op pipeline works without a display
        System.setProperty("j3d.rend", "noop");
    }

    /**
     * Only the diffuse colour and the transparency vary; the colouring attributes and shininess
     * stay fixed, so each assertion changes exactly one value.
     */
    private static Appearance look(Color3f diffuse, float transparency) {
        Appearance a = new Appearance();
        a.setColoringAttributes(new ColoringAttributes(new Color3f(0.2f, 0.3f, 0.4f), ColoringAttributes.SHADE_FLAT));
        Material m = new Material();
        m.setDiffuseColor(diffuse);
        m.setShininess(40f);
        a.setMaterial(m);
        a.setTransparencyAttributes(new TransparencyAttributes(TransparencyAttributes.BLENDED, transparency));
        return a;
    }

    @Test
    void separatelyBuiltAppearancesThatLookAlikeShareOneKey() {
        AppearanceKey k1 = new AppearanceKey(look(new Color3f(1f, 0f, 0f), 0.5f));
        AppearanceKey k2 = new AppearanceKey(look(new Color3f(1f, 0f, 0f), 0.5f));
        assertEquals(k1, k2);
        // Equal keys need equal hash codes to find each other in hashed collections.
        assertEquals(k1.hashCode(), k2.hashCode());

        assertNotEquals(k1, new AppearanceKey(look(new Color3f(0f, 1f, 0f), 0.5f)));
        assertNotEquals(k1, new AppearanceKey(look(new Color3f(1f, 0f, 0f), 0.25f)));
    }

    @Test
    void anAttributeSetOnOnlyOneSideMakesThemDiffer() {
        Appearance plain = new Appearance();
        Appearance withMaterial = new Appearance();
        withMaterial.setMaterial(new Material());
        assertEquals(new AppearanceKey(new Appearance()), new AppearanceKey(plain));
        // Both orders are checked, since an equals that only walks its own attributes could miss
        // one set only on the other side.
        assertNotEquals(new AppearanceKey(plain), new AppearanceKey(withMaterial));
        assertNotEquals(new AppearanceKey(withMaterial), new AppearanceKey(plain));

        Appearance shiny = new Appearance();
        Material m = new Material();
        m.setShininess(100f);
        shiny.setMaterial(m);
        assertNotEquals(new AppearanceKey(withMaterial), new AppearanceKey(shiny));
    }
}
