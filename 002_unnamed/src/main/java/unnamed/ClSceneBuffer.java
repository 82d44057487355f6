package unnamed;

import com.jogamp.opencl.CLMemory;

import annotations.Nullable2;

import app.buffers.ClBufferView;
import app.buffers.ClContext;
import app.buffers.ClType;

import geometry.Matrix4dExt;
import geometry.Transform;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.util.Pair;

/**
 * Abstract base for item managers that keep their items in OpenCL device buffers.
 *
 * Per layer and item, the inverse model transform, the model transform and its scale are
 * written into a float buffer; a byte buffer of bindings is built from the visible items.
 * Callers can take exclusive use of the manager through {@link #tryAcquire(boolean, boolean,
 * Object)}.
 */
public abstract class ClSceneBuffer extends AbstractItemManager {
    // =========================================== INSTANCE STATE ===============================
    /** Marks the float buffer stale; {@link #refreshIfDirty()} uploads it again. */
    protected boolean bufferDirty = true;
    /** Marks the bindings table stale; {@link #loadBindings()} rebuilds it. */
    protected boolean bindingsDirty = true;
    /** Float buffer holding the transforms of every item and layer. */
    protected ClBufferView<FloatBuffer> floatBuffer;
    /** Float count written per item and layer (two transforms and a scale). */
    public static final int FLOATS_PER_ENTRY = 33;
    /** Byte buffer of bindings built by {@link #loadBindings()}. */
    protected ClBufferView<ByteBuffer> byteBuffer;
    /** Items the bindings were built from. */
    protected List<Binding2> selectedItems;
    /** Selection mask recorded by the binding loader, used to pick the items to upload. */
    protected boolean[] selectionMask;
    /**
     * Flags the float buffer as needing a fresh upload.
     */
    public void markBufferDirty() {
        bufferDirty = true;
    }

    /**
     * Flags the bindings as requiring recomputation.
     */
    public void markBindingsDirty() {
        this.bindingsDirty = true;
    }

    /**
     * Marks both buffer and bindings dirty in one step.
     */
    public void markAllDirty() {
        markBindingsDirty();
        markBufferDirty();
    }

    public ClBufferView<FloatBuffer> getFloatBuffer() {
        return floatBuffer;
    }

    public ClBufferView<ByteBuffer> getByteBuffer() {
        return byteBuffer;
    }

    /** Set while a caller waits for the current owner. */
    protected AtomicBoolean busy = new AtomicBoolean(false);
    /** Caller currently holding the manager, or {@code null}. */
    protected Object owner = null;
    /**
     * OpenCL context used to create, upload and release the buffers.
     */
    protected ClContext clContext;

    /** Log messages, decoded once when the class is loaded. */
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[11];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0019';
        int offset = -1;
        int key = 9;
        boolean lastPart = false;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 64;
                        break;
                    case 1:
                        mask = 11;
                        break;
                    case 2:
                        mask = 108;
                        break;
                    case 3:
                        mask = 36;
                        break;
                    case 4:
                        mask = 97;
                        break;
                    case 5:
                        mask = 79;
                        break;
                    default:
                        mask = 109;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            lastPart = true;
            packed = "";
            packedLength = packed.length();
            chunkLength = '\n';
            offset = -1;
            key = 27;
        }
        STRINGS = decoded;
    }

    /**
     * Returns the logical owner currently holding the manager lock.
     */
    public Object getOwner() {
        return owner;
    }

    /** Replaces the tracked items and rebuilds everything. */
    protected boolean setItemsAndRebuild(List<Binding2> newItems) {
        items = newItems;
        return resetAndBuild();
    }

    /**
     * Refreshes buffers when dirty markers have been raised.
     */
    public boolean refreshIfDirty() {
        return bufferDirty
                ? uploadItems(getVisibleItems())
                : true;
    }

    /**
     * Writes the given items into the float buffer and uploads it.
     */
    public boolean uploadItems(List<Binding2> activeItems) {
        if (!clContext.isReady()) return false;

        int selectedCount = CollectionUtil.isNullOrEmpty(activeItems)
                ? 1
                : activeItems.size();
        int numLayers = LayerRegistry.getInstance().getLayers().size();
        if (numLayers == 0) {
            AppLog.LOG.debug(STRINGS[3]);
        }

        int bufferCapacity = Math.max(1, FLOATS_PER_ENTRY * selectedCount * numLayers);

        try {
            if ((floatBuffer == null) || (floatBuffer.getCapacity() != bufferCapacity)) {
                floatBuffer = releaseBuffer(floatBuffer);
                floatBuffer = clContext.createBuffer(bufferCapacity, ClType.CL_FLOAT, 1, CLMemory.Mem.READ_ONLY);
            } else {
                floatBuffer.getBuffer().rewind();
            }
        } catch (Exception e) {
            AppLog.LOG.error(STRINGS[1] + e.getMessage() + "\n" + AppLog.stackTraceOf(e));
            releaseBuffer(floatBuffer);
            return false;
        }
        FloatBuffer targetFloats = floatBuffer.getBuffer();
        if (!fillBuffer(activeItems, targetFloats)) {
            return false;
        }
        if (!clContext.writeBuffer(floatBuffer, false)) {
            return false;
        }
        bufferDirty = false;
        return true;
    }

    /**
     * Writes float data into {@code floatData}, with layers as the outer loop and items as the
     * inner one. Each entry is written by {@link #writeEntry(Item5, Transform, AppConfig, FloatBuffer)};
     * fails when the number of written floats does not match.
     */
    private boolean fillBuffer(List<Binding2> activeItems, FloatBuffer floatData) {
        if (CollectionUtil.isNullOrEmpty(activeItems)) {
            return false;
        }

        int startPos = floatData.position();
        List<AppConfig> layers = LayerRegistry.getInstance().getLayers();
        for (AppConfig layer : layers) {
            for (Binding2 item : activeItems) {
                writeEntry(item.item(), item.transform(), layer, floatData);
            }
        }
        int totalFloats = floatData.position() - startPos;
        int layerCount = layers.size();
        if (totalFloats != activeItems.size() * layerCount * FLOATS_PER_ENTRY) {
            AppLog.LOG.error(STRINGS[0]);
            return false;
        }
        return true;
    }

    /**
     * Populates absolute and inverse transforms for the given item.
     *
     * @param item      model to sample
     * @param xfrm      optional transform to apply
     * @param absolute  output absolute transform
     * @param inverse   output inverse of absolute
     */
    private void computeTransforms(Item5 item, @Nullable2 Transform xfrm, Transform absolute, Transform inverse) {
        if (item instanceof Result3 inst) {
            if (inst.getBaseTransform() != null) {
                inverse.set(inst.getBaseTransform());
            } else {
                inverse.setIdentity();
            }
            inverse.mul(inst.getInverseTransform());
            absolute.invert(inverse);
        } else if (item instanceof Item5) {
            absolute.set(item.getTransform());
            inverse.set(item.getInverseTransform());
        } else {
            AppLog.LOG.error(STRINGS[2] + item);
            absolute.setIdentity();
            inverse.setIdentity();
        }
        // Apply the optional extra transform
        if (xfrm != null) {
            absolute.mul(xfrm, absolute);
            inverse.invert(absolute);
        }
    }

    /**
     * Writes one entry to {@code buffer}: the inverse model transform, the model transform
     * and the model's scale. With a layer transform for the item's material, both are
     * combined with it.
     */
    private void writeEntry(Item5 item,
                            @Nullable2 Transform xfrm,
                            AppConfig absLayer,
                            FloatBuffer buffer) {
        Transform absolute = new Transform();
        Transform aix = new Transform();
        computeTransforms(item, xfrm, absolute, aix);
        if (item == null) {
            AppLog.LOG.error(STRINGS[10]);
            return;
        }
        Material3 appMaterial = item.getMaterial();

        Transform model =  absolute;
        Transform invModel = aix;
        Matrix4dExt toEdt = LayerRegistry.getInstance().getMaterialToLayer(appMaterial, absLayer);
        if (toEdt != null) {
            model = CoordTransform.multiply(new Transform[]{new Transform(toEdt), absolute});
            Matrix4dExt fromEdt = LayerRegistry.getInstance().getLayerToMaterial(absLayer, appMaterial);
            invModel = CoordTransform.multiply(new Transform[]{aix, new Transform(fromEdt)});
        }

        ClContext.putTransform(buffer, invModel);
        ClContext.putTransform(buffer, model);
        buffer.put(model.getScale());
    }

    protected ClSceneBuffer() {
    }

    /**
     * Fetches the {@link ClContext} before activation.
     */
    @Override
    public synchronized boolean activate() {
        clContext = ClContext.getInstance();
        return super.activate();
    }

    /**
     * Registers a listener for this manager with the app state.
     */
    @Override
    public void register() {
        super.register();

        if (appState == null) return;
        appState.addListener(new Listener(this));
    }

    protected boolean rebuildAll() {
        return resetAndBuild();
    }

    /**
     * Marks everything dirty and rebuilds the selected items.
     */
    protected boolean resetAndBuild() {
        markAllDirty();
        return buildSelected();
    }

    /**
     * Replaces the tracked item list, then marks the float buffer dirty if requested.
     * @param items replacement selection
     * @param isActive true to mark the float buffer as needing rebuild
     */
    @Override
    public void updateItems(List<Binding2> items, boolean isActive) {
        super.updateItems(items, isActive);
        if (isActive) {
            markBufferDirty();
        }
    }

    /**
     * Releases the given buffer through the context; returns null without a context.
     */
    public <T extends Buffer> ClBufferView<T> releaseBuffer(ClBufferView<T> buffer) {
        if (clContext == null) return null;
        return clContext.release(buffer);
    }

    /**
     * Rebuilds bindings (when necessary) and pushes a fresh float buffer.
     */
    public boolean buildSelected() {
        if (!loadBindings()) {
            return false;
        }
        List<Binding2> items = new ArrayList<>();
        if (selectionMask != null) {
            for (int i = 0; i < selectionMask.length; i++) {
                if (selectionMask[i]) items.add(selectedItems.get(i));
            }
        }
        return uploadItems(items);
    }

    /**
     * Marks the manager dirty before the item change is applied.
     */
    @Override
    public boolean changeItem(Binding2 item, ListChange mode) {
        markAllDirty();
        return super.changeItem(item, mode);
    }

    /**
     * Rebuilds the bindings buffer from the visible items when the bindings are dirty.
     */
    protected boolean loadBindings() {
        if (!bindingsDirty) return true;
        if (!clContext.isReady()) return false;
        releaseBuffer(byteBuffer);
        selectedItems = getVisibleItems();
        Pair<ClBufferView<ByteBuffer>, boolean[]> pair = ClContext.buildBindings(selectedItems);
        if (pair == null) return false;
        byteBuffer = pair.getKey();
        selectionMask = pair.getValue();
        if (byteBuffer == null) return false;
        if (!clContext.writeBuffer(byteBuffer, false)) {
            byteBuffer = releaseBuffer(byteBuffer);
            return false;
        }
        bindingsDirty = false;
        return true;
    }

    /**
     * Releases both buffers before resetting.
     */
    @Override
    public void resetState() {
        floatBuffer = releaseBuffer(floatBuffer);
        byteBuffer = releaseBuffer(byteBuffer);
        super.resetState();
    }

    /**
     * Clears all tracked items and flags dependent buffers as dirty.
     */
    @Override
    public void clearItems() {
        markAllDirty();
        super.clearItems();
    }

    /**
     * Attempts to acquire the manager lock, optionally waiting for a busy owner.
     */
    public boolean tryAcquire(boolean newOwner, boolean await, Object escape) {
        if (escape == null) {
            AppLog.LOG.error(STRINGS[4]);
            return false;
        }
        boolean acquired = (owner == null);
        if (await && !acquired) {
            AppLog.LOG.info(STRINGS[6]);
            if (newOwner) updateBusy();
            long t0 = System.currentTimeMillis();
            while (true) {
                if (owner == null) {
                    acquired = true;
                    AppLog.LOG.info(STRINGS[5]);
                    break;
                }
                try {
                    Thread.sleep(500);
                    AppLog.LOG.info(STRINGS[9]);
                } catch (InterruptedException e) {
                    AppLog.LOG.error(STRINGS[8] + AppLog.stackTraceOf(e));
                }
                if (System.currentTimeMillis() - t0 > 20_000) {
                    AppLog.LOG.info(STRINGS[7]);
                    return acquired;
                }
            }
        }
        if (acquired) {
            // clear the previous owner before taking over
            releaseOwner();
            owner = escape;
        }
        return acquired;
    }

    /**
     * Sets the busy flag from whether an owner is set.
     */
    public void updateBusy() {
        if (hasOwner()) {
            busy.set(true);
        } else {
            busy.set(false);
        }
    }

    public boolean isBusy() {
        return busy.get();
    }

    public void clearBusyAndOwner() {
        busy.set(false);
        owner = null;
    }

    /**
     * @return true when an external caller currently owns the manager.
     */
    public boolean hasOwner() {
        return (owner != null);
    }

    /**
     * Same as {@link #clearBusyAndOwner()}.
     */
    public void releaseOwner() {
        clearBusyAndOwner();
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void onIdle() {
    }

    /**
     * Hears of the application's actions for a manager: items made or deleted make it rebuild its bindings and
     * buffers, changed graphical settings or views make it upload its transforms again. It answers no action.
     */
    static final class Listener implements java.util.function.BiFunction<ActionType, Object, Object> {
        private final ClSceneBuffer owner;

        Listener(ClSceneBuffer owner) {
            this.owner = owner;
        }

        @Override
        public Object apply(ActionType type, Object value) {
            switch (type) {
                case CREATE_ITEM:
                case DELETE_ITEMS:
                case DELETE_ITEM_GROUP:
                case AFTER_DELETE_ITEM_GROUP:
                case AFTER_DELETE_NODE:
                    owner.markAllDirty();
                    break;
                case ON_UPDATE_GRAPHICAl_SETTINGS:
                case UPDATE_3DVIEW:
                    owner.markBufferDirty();
                    break;
                default:
                    break;
            }
            return null;
        }
    }
}
