/*
 * Checks that a node built on a station takes the station's path object, and that the two become
 * each other's partner. registerWithParent restores that two-way link after the station's partner
 * was set to another station.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class BoundNodeTest {

    @Test
    void nodeAndParentArePartnersAndRegisteringRestoresTheLink() {
        Element2 parent = new Element2(Paths.get("st1"));
        BoundNode node = new BoundNode(parent);
        // Same instance, so the node holds the parent's path rather than a copy.
        assertSame(parent.getPath(), node.getPath());
        assertSame(parent, node.getPartner());
        assertSame(node, parent.getPartner());

        // the parent is taken by another station; registering takes it back, both ways
        Element2 other = new Element2(Paths.get("st2"));
        parent.setPartner(other);
        node.registerWithParent();
        assertSame(node, parent.getPartner());
        assertSame(parent, node.getPartner());
    }
}
