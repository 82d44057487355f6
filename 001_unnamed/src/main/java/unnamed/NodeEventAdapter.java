/*
 * Empty NodeListener3, so subclasses override onNodeEvent only when they need it.
 */
package unnamed;

public abstract class NodeEventAdapter implements NodeListener3 {
    @Override
    public void onNodeEvent(NodeEvent e) {

    }
}
