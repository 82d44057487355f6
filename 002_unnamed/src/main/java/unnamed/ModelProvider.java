/*
 * Gives access to a RenderContext through a single getter.
 */
package unnamed;

public interface ModelProvider {
    RenderContext getModel();
}
