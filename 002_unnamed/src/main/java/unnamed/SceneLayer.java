package unnamed;

import app.layer.ClipMode;

import annotations.NonNull;
import annotations.Nullable2;

import geometry.Point3fExt;
import geometry.Transform;

import java.io.DataInputStream;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public class SceneLayer extends WrapperNode {
    public static final int TYPE_ID = 3427;
    protected ClipMode clipMode = ClipMode.NONE;
    private boolean clipFlag = false;
    protected List<Binding2> items;
    private static final String[] strings;

    @Override
    public Stream<PropertyKey> propertyKeys() {
        return Stream.concat(super.propertyKeys(), Stream.of(ClipKind.values()));
    }

    public SceneLayer() {
    }

    public SceneLayer(@Deprecated @Nullable2 AppContext2 ctx, @Nullable2 Item5 item) {
        super(ctx, item == null ? null : item.getMaterial());
        if (item != null) {
            setChild(item);
            BaseTask task = item == null ? null : item.getMaterial().getTask();
            this.loadItems(task != null && task.getRule() != null ? task.getRule().getBindings() : null);
        }
    }

    @Override
    public int getTypeId() {
        return TYPE_ID;
    }

    protected final void loadItems(List<Binding2> list) {
        this.items = null;
        if (!CollectionUtil.isEmpty(list)) {
            this.items = new ArrayList();
            Iterator iterator = list.iterator();

            while(iterator.hasNext()) {
                Binding2 oldItem = (Binding2)iterator.next();
                Item5 child = oldItem.getItem();
                if (child != null) {
                    Scope2 cs = (Scope2) ActionRunner.derive(child, child.getName());
                    Binding2 newItem = oldItem.withScope(cs);
                    this.items.add(newItem);
                }
            }

        }
    }

    @Override
    public void parse(List<String> list, Context2 ctx) {
        super.parse(list, ctx);
        this.child = null;
        Transform t = CoordTransform.create();

        List<String> partial = new ArrayList();
        boolean childFound = false;
        Iterator iterator = list.iterator();

        while(iterator.hasNext()) {
            String line = (String)iterator.next();
            String[] tokens = line.split(strings[13]);
            String token = tokens[0];
            if (childFound) {
                if (strings[16].equals(token)) {
                    childFound = false;
                    this.child = LayerFactory.create(partial, this.material);
                    if (this.child == null) {
                        Log.logger.error(strings[9]);
                    }
                } else {
                    partial.add(line);
                }
            } else if (strings[1].equals(token)) {
                childFound = true;
            } else if (strings[3].equals(token) || strings[5].equals(token) || strings[15].equals(token)
                    || strings[17].equals(token)) {
                CoordTransform.parse(tokens, t);
            }
        }

        this.setTransform(t);
        this.computeGeometry();
        this.refresh(true);
    }

    @Override
    public void refresh(boolean force) {
        super.refresh(force);
        if (force) {
            this.applyClipMode(this.getClipMode());
        }

    }

    @Override
    public boolean canManipulate(Manipulator nc, RenderContext ctx) {
        return false;
    }

    @Override
    public Point3fExt getControlPoint(int id, boolean inherited) {
        return null;
    }

    @Override
    public int getControlPointCount() {
        return 0;
    }

    @Override
    public String getTypeName() {
        return strings[11];
    }

    protected ClipMode getClipMode() {
        return this.clipMode;
    }

    @Override
    protected boolean hasOwnGeometry() {
        return this.clipFlag;
    }

    @Override
    public int getElementCountU() {
        return this.child == null ? 0 : this.child.getElementCountU();
    }

    @Override
    public int getElementCountV() {
        return this.child == null ? 0 : this.child.getElementCountV();
    }

    @Override
    public int getRenderElementCountU() {
        return this.child == null ? 0 : this.child.getRenderElementCountU();
    }

    @Override
    public int getRenderElementCountV() {
        return this.child == null ? 0 : this.child.getRenderElementCountV();
    }

    @Override
    public void write(@NonNull ExportOptions3 opts) {
        try {
            CoordTransform.write(this.getTransform(), opts.getOutput(), opts.getFormat(), opts.getPrefix());
            opts.getOutput().writeFloat(this.getScale());
            opts.getOutput().writeBoolean(this.child != null);
            if (this.child != null) {
                this.child.export(opts);
            }
        } catch (Exception e) {
            Log.logger.error(strings[4] + Log.stackTrace(e));
        }

    }

    @Override
    public boolean read(DataInputStream in, String folder, String filename) {
        try {
            Transform t = CoordTransform.read(in, false);

            if (t != null) {
                this.setTransform(t);
            }

            this.setScale(in.readFloat(), false);
            this.child = null;
            if (in.readBoolean()) {
                this.child = LayerFactory.create(in, this.material, folder, filename, null);
                this.child.handleDrawMode(this.getDrawMode(), false, false);
                this.child.computeGeometry();
            }

            this.computeGeometry();
            this.refresh(true);
            return true;
        } catch (Exception e) {
            Log.logger.error(strings[2] + e.toString());
            Log.logger.error(Log.stackTrace(e));
            return false;
        }
    }

    @Override
    public Mesh buildMesh(boolean addUVs, boolean is2D, double scale, int endsType, double rotation, boolean reverse, boolean flip) {
        return null;
    }

    @Override
    public boolean isEditable2() {
        return false;
    }

    @Nullable2
    public static <C extends SceneLayer> C createFor(@Nullable2 Item5 parent, @Nullable2 Class<C> clazz) {
        if (parent != null && clazz != null && parent.getScene() != null) {
            Element4 localRoot = parent.getScene().getActiveRoot(true);
            if (localRoot == null || localRoot.isReadOnly()) {
                localRoot = parent.getScene().getRoot();
            }

            if (localRoot == null) {
                return null;
            } else {
                Item5 cc = ActionRunner.derive(parent, parent.getName() + strings[12]);
                parent.getScene().add(cc, true);
                C layer = create(cc, clazz, parent.getDisplayName() + strings[7], localRoot);
                parent.invalidate();
                Registry2.getInstance().track(layer);
                return layer;
            }
        } else {
            return null;
        }
    }

    public static <C extends SceneLayer> C create(Item5 parent, Class<C> clazz, String filename, Element4 freshState) {
        C layer = instantiate(parent, clazz);
        if (layer == null) {
            return layer;
        } else {
            layer.setName(filename, false);
            layer.attach(freshState, null, true, false, false, true);
            layer.rebuild();
            layer.initialize();
            Log.logger.debug(strings[14] + parent.toString());
            Log.logger.debug(strings[10] + layer.toString());
            freshState.getDocument().getEvents().fire(ChangeType.ITEM_ADDED, freshState.getDocument(), false, layer);
            return layer;
        }
    }

    @Nullable2
    public static <C extends SceneLayer> C instantiate(Item5 parent, Class<C> clazz) {
        try {
            Constructor<C> ctor = clazz.getConstructor(AppContext2.class, Item5.class);
            C layer = ctor.newInstance(AppContext2.getCurrent(), parent);
            layer.rebuild();
            layer.initialize();
            return layer;
        } catch (Exception e) {
            Log.logger.error(Log.stackTrace(e));
            return null;
        }
    }

    @Override
    public void computeGeometry() {
        super.computeGeometry();
        if (this.child != null) {
            this.child.setDrawnIn3D(this.hasOwnGeometry() && this.isDrawnIn3D(), false);
            this.child.setDrawnInMap(this.hasOwnGeometry() && this.isDrawnInMap(), false);
            this.child.setDrawn(this.hasOwnGeometry() && this.isDrawn(), false);
        }

    }

    @Override
    public void handleDrawMode(@NonNull DrawMode m, boolean b1, boolean b2) {
        super.handleDrawMode(m, b1, b2);
        if (this.child != null) {
            switch(m) {
                case DRAWN:
                    this.child.setDrawn(this.hasOwnGeometry() && this.isDrawn(), b2);
                    break;
                case DRAWN_IN_3D:
                    this.child.setDrawnIn3D(this.hasOwnGeometry() && this.isDrawnIn3D(), b2);
                    break;
                case DRAWN_IN_MAP:
                    this.child.setDrawnInMap(this.hasOwnGeometry() && this.isDrawnInMap(), b2);
                    break;
            }
        }

    }

    @Override
    public void reset(boolean areaOnly) {
        this.applyClipMode(ClipMode.NONE);
        super.reset(areaOnly);
    }

    public boolean applyClipMode(ClipMode mode) {
        this.clipMode = mode;
        ClipRule rule = this.getClipRule();
        if (rule == null) {
            return false;
        } else {
            return rule.apply(this.child, this.clipMode);
        }
    }

    @Nullable2
    public ClipRule getClipRule() {
        BaseTask task = this.getMaterial() != null ? this.getMaterial().getTask() : null;
        return task != null ? task.getRule() : null;
    }

    @Override
    public ComponentState2 getPropertyState(PropertyKey key, Object ctx) {
        ClipKind kind = key.as(ClipKind.class);
        if (kind != null) {
            switch(kind) {
                default:
                    return !this.isEditable() ? ComponentState2.READ_ONLY : ComponentState2.ENABLED;
            }
        } else {
            return super.getPropertyState(key, ctx);
        }
    }

    @Override
    public boolean setProperty(PropertyKey key, Object ctx, boolean sideEffect) {
        ClipKind kind = key.as(ClipKind.class);
        if (kind == null) {
            return super.setProperty(key, ctx, sideEffect);
        } else {
            Object oldValue = this.getProperty(key);
            boolean processed = false;
            switch(kind) {
                case ISOLATE:
                    this.applyClipMode(ClipMode.ISOLATE);
                    processed = true;
                    break;
                case IGNORE:
                    this.applyClipMode(ClipMode.NONE);
                    processed = true;
                    break;
                case EXCLUDE:
                    this.applyClipMode(ClipMode.EXCLUDE);
                    processed = true;
                    break;
                default:
                    Log.logger.error(strings[8] + this.getClass().getSimpleName() + strings[18] + key + "");
            }

            if (processed) {
                this.firePropertyChange(key, oldValue, true, sideEffect, sideEffect);
            }

            return processed;
        }
    }

    @Override
    public Object getProperty(PropertyKey key) {
        ClipKind kind = key.as(ClipKind.class);
        if (kind == null) {
            return super.getProperty(key);
        } else {
            switch(kind) {

                case ISOLATE:
                    return this.getClipMode() == ClipMode.ISOLATE;
                case EXCLUDE:
                    return this.getClipMode() == ClipMode.EXCLUDE;
                case IGNORE:
                    return this.getClipMode() == ClipMode.NONE;
                default:
                    Log.logger.error(strings[0] + this.getClass().getSimpleName() + strings[6] + key + "");
                    return null;
            }
        }
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    public boolean isHidden() {
        return AppContext2.query((ctx) -> {
            return ctx.isHidingEnabled();
        }, false);
    }

    @Override
    public boolean isTransient() {
        return false;
    }

    @Override
    public int getLayerType() {
        return 3;
    }

    @Override
    public boolean writeTo(ByteBuffer buf) {
        buf.putFloat((float) AppContext.getViewWidth() / 2.0F).putFloat((float)AppContext.getViewHeight() / 2.0F).putFloat((float)AppContext.getDepth() / 2.0F);
        return true;
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    // Decodes the string table: two packed parts, each made of length-prefixed chunks.
    static {
        String[] table = new String[19];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\n';
        int offset = -1;
        int key = 5;
        boolean lastPart = false;

        while (true) {
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            char[] chars = chunk.toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 52;
                        break;
                    case 1:
                        mask = 108;
                        break;
                    case 2:
                        mask = 29;
                        break;
                    case 3:
                        mask = 40;
                        break;
                    case 4:
                        mask = 22;
                        break;
                    case 5:
                        mask = 8;
                        break;
                    default:
                        mask = 102;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();

            if ((offset += chunkLength) < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u0006';
            offset = -1;
            key = 44;
            lastPart = true;
        }
        strings = table;
    }
}
