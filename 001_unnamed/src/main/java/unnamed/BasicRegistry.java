/*
 * Subclass of SceneRegistry that adds nothing; it passes its owner straight to the base
 * constructor.
 */
package unnamed;

public class BasicRegistry extends SceneRegistry
{
    public BasicRegistry(SessionHolder owner) {
        super(owner);
    }
}
