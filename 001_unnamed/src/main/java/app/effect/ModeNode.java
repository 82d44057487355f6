/*
 * Scene element that holds a CachePolicy mode and applies the inverse of the parent filter. Its
 * mode is written to and read from a data stream as one int, the enum ordinal. Copies made by
 * withTarget and the copy constructor keep the scene and the mode. getProperty turns a project
 * index into that project's state for this node, and isEditable compares the mode with the active
 * transform mode.
 */
package app.effect;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.function.Predicate;

import app.graphics.CachePolicy;
import unnamed.SceneTarget;
import unnamed.PositionedColor;
import unnamed.Projector3;
import unnamed.SceneElement;

public class ModeNode
    extends SceneElement
{
    /**
     * Delegates to the three-argument constructor, so the copy shares the source's target, scene
     * and mode.
     */
    public ModeNode(ModeNode entity)
    {
        this(entity.getTarget(), entity.getScene(), entity.mode);
    }

    private static final String title;

    static
    {
        char[] chars = "".toCharArray();
        // a string of one character is decoded before the bounds check
        boolean checkBounds = chars.length > 1;
        int index = 0;
        while (!checkBounds || index < chars.length)
        {
            int key;
            switch (index % 7)
            {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 44;
                    break;
                case 4:
                    key = 19;
                    break;
                case 5:
                    key = 67;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (4 ^ key));
            index++;
            checkBounds = true;
        }
        title = new String(chars).intern();
    }

    /**
     * AS_IS holds only until a constructor runs: one assigns the given mode, the other reads it
     * from the stream.
     */
    protected CachePolicy mode = CachePolicy.AS_IS;

    public ModeNode(SceneTarget entity, Projector3 projector, CachePolicy mode)
    {
        super(entity, projector);
        this.mode = mode;
    }

    public ModeNode(SceneTarget entity, Projector3 projector, DataInputStream in) throws IOException
    {
        super(entity, projector);
        // The stream must be positioned at the int written by writeState.
        readState(in);
    }

    @Override
    public SceneElement withTarget(SceneTarget entity)
    {
        return new ModeNode(entity, this.scene, mode);
    }

    public void readState(DataInputStream in) throws IOException
    {
        // An int outside the range of CachePolicy ordinals throws ArrayIndexOutOfBoundsException.
        mode = CachePolicy.values()[in.readInt()];
    }

    public void writeState(DataOutputStream out) throws IOException
    {
        // Stored data depends on the order of the CachePolicy constants, because the ordinal is
        // what gets written.
        out.writeInt(getMode().ordinal());
    }

    @Override
    protected String describe(boolean serialize)
    {
        return " ";
    }

    @Override
    public String getName()
    {
        return title;
    }

    public CachePolicy getMode()
    {
        return mode;
    }

    public void setMode(CachePolicy mode)
    {
        this.mode = mode;
    }

    @Override
    public Predicate<PositionedColor> getFilter()
    {
        // Colors that the base filter accepts are rejected here, and the reverse.
        return super.getFilter().negate();
    }

    @Override
    public String getProperty(String selected)
    {
        // selected must be a decimal integer, or Integer.parseInt throws NumberFormatException;
        // "2" looks up the project at index 2.
        return resolveMode(Integer.parseInt(selected)).toString();
    }

    public CachePolicy resolveMode(int projectIndex)
    {
        AppState appState = AppState.getInstance();
        // Any index outside 0 to size minus one gives NONE; with three projects, both -1 and 3
        // give NONE.
        if (projectIndex < 0 || projectIndex >= appState.getProjects().size())
        {
            return CachePolicy.NONE;
        }
        Project project = appState.getProjects().get(projectIndex);
        return project.getStateOf(ModeNode.this);
    }

    @Override
    public void updateProperty(boolean update, boolean serialize)
    {

    }

    @Override
    public boolean isEditable()
    {
        // If both the active transform mode and this node's mode are NONE, the result is still
        // false.
        return (AppState.getInstance().getActive().getTransformMode() == getMode() && getMode() != CachePolicy.NONE);
    }

    /**
     * Copy intrinsic state from source.
     * 
     * Returns true only if successful.
     */
    @Override
    protected boolean copyStateFrom(SceneElement source) {
        if (!super.copyStateFrom(source)) {
            return false;
        }

        if (!(source instanceof ModeNode)) {
            return false;
        }

        ModeNode sa = (ModeNode) source;
        // Only the mode is copied at this level.
        mode = sa.mode;

        return true;
    }
}
