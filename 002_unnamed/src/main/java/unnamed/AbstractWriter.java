package unnamed;

import cadex.ModelData_Appearance;
import cadex.ModelData_Model$VoidElementVisitor;

import java.awt.Color;
import java.nio.file.Path;

/**
 * A writer of a CAD model's scene: it visits the model's elements (parts, assemblies, instances) and writes each
 * part's shapes, with the texture files of their appearances.
 */
public abstract class AbstractWriter extends ModelData_Model$VoidElementVisitor {

    /** The texture file of the appearance; null when it has none. */
    public abstract Path getTexturePath(ModelData_Appearance appearance);

    /** Whether the parts are written merged into one shape rather than one shape each. */
    protected abstract boolean isMerged();

    /** Writes a shape of the current part, in the colour given (when not null); currentInstance numbers the part's instances. */
    public abstract void writeShape(Item5 shape, Color color, int currentInstance);
}
