package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import geometry.Face;
import geometry.Transform;

import java.io.DataInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class ChildGroup extends EntityWrapperNode implements ItemKey
{
    private static final String[] strings;

    static
    {
        // decodes the string table used by this class
        String[] decoded = new String[19];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0006';
        int pos = -1;
        outer:
        while (true)
        {
            int key = 90;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do
                {
                    int mask;
                    switch (index % 7)
                    {
                        case 0:
                            mask = 16;
                            break;
                        case 1:
                            mask = 126;
                            break;
                        case 2:
                            mask = 8;
                            break;
                        case 3:
                            mask = 69;
                            break;
                        case 4:
                            mask = 113;
                            break;
                        case 5:
                            mask = 67;
                            break;
                        default:
                            mask = 54;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                switch (stage)
                {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength)
                        {
                            chunkLength = data.charAt(pos);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < dataLength)
                        {
                            chunkLength = data.charAt(pos);
                            continue outer;
                        }
                        data = "";
                        dataLength = "".length();
                        chunkLength = '\n';
                        pos = -1;
                        break;
                }
                key = 15;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
    }

    public static final int TYPE_ID = 3427;

    protected BoundaryMode isolation = BoundaryMode.NONE;
    protected List<SceneElement> children;

    private boolean locked = false;

    public ChildGroup()
    {
        super();
    }

    @Override
    public Stream<PropertyKey> getCapabilities()
    {
        return Stream.concat(super.getCapabilities(),  Stream.of(IsolationFlag.values()));
    }

    public ChildGroup(@Deprecated @Nullable2 AppContext3 appContext, @Nullable2 Entity2 entity) {
        super(appContext, entity == null ? null : entity.getContainer());
        if (entity == null) return;
        this.setEntity(entity);

        Palette2 palette = entity == null ? null : entity.getContainer().getPalette();
        copyChildren(palette != null && palette.getFilterSource() != null ? palette.getFilterSource().getFilters() : null);
    }

    @Override
    public int getTypeId()
    {
        return TYPE_ID;
    }

    protected final void copyChildren(List<SceneElement> list)
    {
        children = null;
        if (!CollectionUtil.isEmpty(list))
        {
            children = new ArrayList<>();
            for (SceneElement c : list)
            {
                Entity2 cenv = c.asContextView();
                if (cenv == null) continue;
                SceneElement copy = c.withTarget((SceneTarget) CellRef.derive(cenv, cenv.getName()));
                children.add(copy);
            }
        }
    }

    @Override
    public void loadFromLines(List<String> lines, Locator2 locator)
    {
        super.loadFromLines(lines, locator);

        child = null;
        Transform maxVec = ArrayUtil.newTransform();
        boolean childDef = false;
        List<String> childLines = new ArrayList();

        for (String line : lines)
        {
            String[] toks = line.split(strings[3]);
            String k = toks[0];
            // lines inside a child block are collected and decoded together when the block ends
            if (childDef)
            {
                if (strings[1].equals(k))
                {
                    childDef = false;
                    child = NodeCodec.decode(childLines, getContainer());
                    if (child == null)
                    {
                        Log.Logs.error(strings[11]);
                    }
                    continue;
                } else
                {
                    childLines.add(line);
                    continue;
                }

            }
            if (strings[6].equals(k))
            {
                childDef = true;
            } else if (strings[14].equals(k) || strings[18].equals(k) || strings[0].equals(k) || strings[12].equals(k))
            {
                ArrayUtil.applyTransform(toks, maxVec);
            }
        }
        setTransform(maxVec);

        updateBounds();
        refreshMode(true);
    }

    @Override
    public void refreshMode(boolean enable)
    {
        super.refreshMode(enable);
        if (enable)
        {
            setIsolation(getIsolation());
        }
    }


    public boolean accepts(DimensionOverlay child, Context dragData)
    {
        return false;
    }

    public Face getChildAt(int index, boolean skipDetached)
    {
        return null;
    }

    public int getDepth()
    {
        return 0;
    }

    @Override
    public String getTypeName()
    {
        return strings[13];
    }

    protected BoundaryMode getIsolation()
    {
        return this.isolation;
    }

    @Override
    protected boolean shouldRenderShape()
    {
        return this.locked;
    }

    @Override
    public int getFirstValue()
    {
        return this.child == null ? 0 : this.child.getFirstValue();
    }

    @Override
    public int getSecondValue()
    {
        return this.child == null ? 0 : this.child.getSecondValue();
    }

    @Override
    public int getThirdValue()
    {
        return this.child == null ? 0 : this.child.getThirdValue();
    }

    @Override
    public int getFourthValue()
    {
        return this.child == null ? 0 : this.child.getFourthValue();
    }


    @Override
    public void writeTo(@NonNull ExportSettings settings)
    {
        try
        {
            ArrayUtil.writeTransform(this.getTransform(), settings.getOutput(), settings.getFormatName(), settings.getPrefix());
            settings.getOutput().writeFloat(this.getScale());
            settings.getOutput().writeBoolean(child != null);
            if (child != null)
            {
                child.write(settings);
            }
        }
        catch(Exception ex)
        {
            Log.Logs.error(strings[10]+Log.stackTrace(ex));
            if (ex instanceof java.io.IOException io) throw new java.io.UncheckedIOException(io);
        }
    }



    @Override
    public boolean readFrom(DataInputStream dis, String sourcePath, String destPath)
    {
        Object result = null;
        try
        {
            Transform maxVec = ArrayUtil.readTransform(dis, false);
            if (maxVec!=null) { this.setTransform(maxVec);}
            setScale(dis.readFloat(), false);
            child = null;
            if(dis.readBoolean())
            {
                child = NodeCodec.read(dis, getContainer(), sourcePath, destPath, null);
                child.setPlacement(this.getPlacement(),false, false);
                child.updateBounds();
            }
            updateBounds();
            refreshMode(true);
            return true;
        }
        catch(Exception ex)
        {
            Log.Logs.error(strings[15]+ex.toString());
            Log.Logs.error(Log.stackTrace(ex));
        }
        return false;
    }

    public Placement createPlacement(boolean markers, boolean popDrop, double valueAlpha, int colorIndex, double xOffset, boolean showTemp, boolean showPermanent)
    {
        return null;
    }


    @Override
    public boolean isHidden() {
        return false;
    }

    @Nullable2
    public static <C extends ChildGroup> C createChild(@Nullable2 Entity2 parent, @Nullable2 Class<C> childClass)
    {
        if (parent == null || childClass == null || parent.getFileTree() == null) return null;

        FileNode metadataFolder = parent.getFileTree().findFolder(true);

        // fall back to the default folder when no usable folder is found
        if (metadataFolder == null || metadataFolder.isVirtual())
        {
            metadataFolder = parent.getFileTree().getDefaultFolder();
        }
        if (metadataFolder == null) return null;

        Entity2 childe = CellRef.derive(parent, parent.getName() + strings[7]);
        parent.getFileTree().add(childe, true);

        C output = createAndAttach(childe, childClass, parent.getLabel() + strings[5], metadataFolder);

        parent.refresh(false, true);
        SelectionManager.getInstance().selectItem(output);

        return output;
    }

    public static <C extends ChildGroup> C createAndAttach(Entity2 representedEntity, Class<C> childClass, String defaultColumn, FileNode nullOrParentNode)
    {
        C output = instantiate(representedEntity, childClass);
        if (output == null) return output;

        output.setLabel(defaultColumn, false);

        output.attachTo(nullOrParentNode, null, true, false, false, true);

        output.rebuild();
        output.initialize();
        Log.Logs.debug(strings[16] +representedEntity.getPath());
        Log.Logs.debug(strings[2] +output.describe());

        nullOrParentNode.getRoot().getEvents().fire(ChangeType.ITEM_ADDED, nullOrParentNode.getRoot(), false, output);

        return output;
    }

    // creates a child of the given class for the entity and initialises it
    @Nullable2
    public static <C extends ChildGroup> C instantiate(Entity2 representedEntity, Class<C> childClass)
    {
        try
        {
            C output = childClass.getConstructor(AppContext3.class, Entity2.class).newInstance(AppContext3.getDefault(), representedEntity);
            output.rebuild();
            output.initialize();
            return output;
        }
        catch (Exception ex)
        {
            Log.Logs.error(Log.stackTrace(ex));
        }
        return null;
    }

    @Override
    public void updateBounds()
    {
        super.updateBounds();
        if (child != null)
        {
            child.setDrawnIn3D(this.shouldRenderShape() && this.isDrawnIn3D(),false);
            child.setDrawnInMap(this.shouldRenderShape() && this.isDrawnInMap(), false);
            child.setDrawn(this.shouldRenderShape() && this.isDrawn(), false);
        }
    }

    @Override
    public void onFlagChanged(DrawMode mode, boolean enabled, boolean undo)
    {
        super.onFlagChanged(mode, enabled, undo);

        if ( this.child == null ) return;

        switch (mode)
        {
            case DRAWN:
                this.child.setDrawn(this.shouldRenderShape() && this.isDrawn(), undo);
                break;
            case DRAWN_IN_3D:
                this.child.setDrawnIn3D(this.shouldRenderShape() && this.isDrawnIn3D(), undo);
                break;
            case DRAWN_IN_MAP:
                this.child.setDrawnInMap(this.shouldRenderShape() && this.isDrawnInMap(), undo);
        }
    }

    @Override
    public void resetIsolation(boolean clearAll)
    {
        this.setIsolation(BoundaryMode.NONE);
        super.resetIsolation(clearAll);
    }

    public boolean setIsolation(BoundaryMode isolation)
    {
        this.isolation = isolation;
        FilterSource spec = getIsolationSpec();
        if (spec == null) return false;
        return spec.apply(this.child, this.isolation);
    }

    @Nullable2
    public FilterSource getIsolationSpec()
    {
        Palette2 palette = this.getContainer() != null ? this.getContainer().getPalette() : null;
        return palette != null ? palette.getFilterSource() : null;
    }

    @Override
    public AccessLevel getFlagState(PropertyKey key, Object context2A)
    {
        IsolationFlag gflag = key.unwrap(IsolationFlag.class);

        if (gflag != null)
        {
            switch (gflag)
            {
                default:
                    return this.isReadOnly() ? AccessLevel.READ_ONLY : AccessLevel.ENABLED;
            }
        }
        return super.getFlagState(key, context2A);
    }

    @Override
    public boolean setFlag(PropertyKey key, Object context2B, boolean isUndo)
    {
        IsolationFlag bmodeFlag = key.unwrap(IsolationFlag.class);
        if (bmodeFlag == null) return super.setFlag(key, context2B, isUndo);
        Object oldValue = this.getFlag(key);
        boolean handled = false;

        switch (bmodeFlag)
        {
            case ISOLATE:
                this.setIsolation(BoundaryMode.ISOLATE);
                handled = true;
                break;
            case EXCLUDE:
                this.setIsolation(BoundaryMode.EXCLUDE);
                handled = true;
                break;
            case IGNORE:
                this.setIsolation(BoundaryMode.NONE);
                handled = true;
                break;
            default:
                Log.Logs.error(strings[4] + this.getClass().getSimpleName() + strings[17]+key+"");
        }
        if (handled)
        {
            this.notifyFlagChanged(key, oldValue, true, isUndo, isUndo);
        }
        return handled;
    }

    @Override
    public Object getFlag(PropertyKey key)
    {
        IsolationFlag flag = key.unwrap(IsolationFlag.class);

        if (flag == null) return super.getFlag(key);

        switch (flag)
        {
            case ISOLATE:
                return this.getIsolation() == BoundaryMode.ISOLATE ? true : false;
            case EXCLUDE:
                return this.getIsolation() == BoundaryMode.EXCLUDE ? true : false;
            case IGNORE:
                return this.getIsolation() == BoundaryMode.NONE ? true : false;
            default:
                Log.Logs.error(strings[9] + this.getClass().getSimpleName() + strings[8] + key+"");
                return null;
        }
    }


    public boolean isGroup() {
        return false;
    }

    public boolean isTouchable() {
        return true;
    }

    public boolean isAutoExpand() {
        return AppContext3.query( (ac) -> ac.isAutoExpandEnabled(),false);
    }

    public boolean canDrag() {
        return false;
    }

    @Override
    public int getDimension() {
        return 3;
    }

    public boolean writeBounds(ByteBuffer buffer)
    {
        BoundingBox2 extent = getBounds();
        buffer.putFloat((float) extent.getWidth() /2).putFloat((float)extent.getHeight() /2).putFloat((float)extent.getLength() /2);
        return true;
    }

    public boolean isSerializable() {
        return true;
    }
}
