/*
 * Keeps OpenCL buffers for a list of scene items. One float buffer holds a block of
 * FLOATS_PER_ITEM floats for every item and projector pair, and one byte buffer plus a boolean
 * selection mask is built from the active items. Two flags gate the work: layoutStale makes
 * prepareBuffers rebuild the selection buffer, and bufferStale makes upload refill the float
 * buffer. prepare marks both stale and then runs collectAndUpload, which rebuilds the layout and
 * uploads only the selected items. A separate owner and busy protocol lets one caller claim the
 * renderer, and awaitOwner polls until the current owner is released or a timeout passes.
 */
package unnamed;

import com.jogamp.opencl.CLMemory;

import annotations.Nullable2;

import app.bench.ClBufferView;
import app.bench.ClType;
import app.bench.ClUtil;

import geometry.Matrix4dExt;
import geometry.Transform;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BufferedRenderer extends AbstractItemController {
    protected boolean bufferStale = true;
    protected boolean layoutStale = true;
    protected ClBufferView<FloatBuffer> floatBuffer;
    /**
     * Floats written per item for each projector, and fillBuffer checks this count after every
     * fill: 3 items and 2 projectors must produce exactly 3 × 2 × 33 = 198 floats.
     */
    public static final int FLOATS_PER_ITEM = 33;
    protected ClBufferView<ByteBuffer> byteBuffer;
    /**
     * items2 is the active-item snapshot taken by prepareBuffers, and selection is index-aligned
     * with it, so selection[i] true puts items2.get(i) into the next collectAndUpload.
     */
    protected List<SceneElement> items2;
    protected boolean[] selection;

    public void markBufferStale() {
        bufferStale = true;
    }

    public void markLayoutStale() {
        layoutStale = true;
    }

    public void markAllStale() {
        markLayoutStale();
        markBufferStale();
    }

    public ClBufferView<FloatBuffer> getFloatBuffer() {
        return floatBuffer;
    }

    public ClBufferView<ByteBuffer> getByteBuffer() {
        return byteBuffer;
    }

    /**
     * Set to true by markBusy only while an owner is held, and cleared by releaseOwner.
     */
    protected AtomicBoolean busy = new AtomicBoolean(false);
    protected Object owner = null;

    /**
     * Assigned only in activate, and prepareBuffers and upload dereference it directly, so
     * activate must run before any buffer work.
     */
    protected ClUtil context;
    /**
     * Log texts filled once by the static initializer and picked by index in the logging calls
     * below.
     */
    private static final String[] messages5;

    static {
        // decodes the obfuscated string constants, stored as length-prefixed pieces in two parts
        String[] decoded = new String[11];
        int count = 0;
        String packed = "";
        int pieceLength = 'a';
        int key = 112;
        boolean lastPart = false;
        int index = -1;
        while (true) {
            index++;
            char[] chars = packed.substring(index, index + pieceLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 2;
                        break;
                    case 1:
                        mask = 65;
                        break;
                    case 2:
                        mask = 6;
                        break;
                    case 3:
                        mask = 49;
                        break;
                    case 4:
                        mask = 65;
                        break;
                    case 5:
                        mask = 68;
                        break;
                    default:
                        mask = 14;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((index += pieceLength) < packed.length()) {
                pieceLength = packed.charAt(index);
                continue;
            }
            if (lastPart) {
                break;
            }
            packed = "";
            pieceLength = '#';
            index = -1;
            key = 5;
            lastPart = true;
        }
        messages5 = decoded;
    }

    public Object getOwner() {
        return owner;
    }

    protected boolean initWith(List<SceneElement> items) {
        this.items = items;
        return prepare();
    }

    /**
     * Uploads the current active items only when the float data is stale. It does not rebuild the
     * selection layout, so layout changes need prepare or collectAndUpload.
     */
    public boolean ensureReady() {
        if (!bufferStale) {
            return true;
        }
        return upload(getActiveItems());
    }

    /**
     * @param items items to paint
     */
    public boolean upload(List<SceneElement> items) {
            if (!context.isReady()) {
                return false;
            }
            // An empty list counts as one item so the size stays positive, but fillBuffer still
            // rejects the empty list, so upload then returns false.
            var itemCount = CollectionUtil.isEmpty(items) ? 1 : items.size();
            var contextCount = App.getInstance().getProjectors().size();
            if (contextCount == 0) {
                Log.Logs.debug(messages5[9]);
            }
            // With no projectors the product is 0, so the buffer is clamped to a single float and
            // fillBuffer then writes nothing.
            var requiredFloats = Math.max(1, FLOATS_PER_ITEM * itemCount * contextCount);

            try {
                // The buffer is reused only when its capacity matches exactly; otherwise the old
                // one is released and a new read-only buffer is created. On reuse it is rewound so
                // writing starts at 0.
                if (floatBuffer == null
                        || floatBuffer.getCapacity() != requiredFloats) {
                    floatBuffer = this.uploadBuffer(floatBuffer);
                    floatBuffer = context.createBuffer(requiredFloats, ClType.CL_FLOAT, 1, CLMemory.Mem.READ_ONLY);
                }
                else {
                    floatBuffer.getBuffer().rewind();
                }
            } catch (Exception ex) {
                // On failure the held buffer is released, but the field keeps its reference.
                Log.Logs.error(messages5[5] + ex.getMessage()  + "\n" + Log.getStackTrace(ex));
                this.uploadBuffer(floatBuffer);
                return false;
            }
            var floatData = floatBuffer.getBuffer();
            if(!fillBuffer(items, floatData)) {
                return false;
            }
            if(!context.writeBuffer(floatBuffer, false)) {
                return false;
            }
            // The flag is cleared only after a successful write, so any earlier failure leaves it
            // stale and the next ensureReady retries.
            bufferStale = false;

        return true;
    }

    private boolean fillBuffer(List<SceneElement> items, FloatBuffer floatBuffer) {
        if (CollectionUtil.isEmpty(items)) return false;
        var start = floatBuffer.position();
        var entities = App.getInstance().getProjectors();

        // The layout is projector-major: every item's block for the first projector comes first,
        // then every item's block for the next projector.
        for(var entity : entities) {
            var entity2 = entity;
            for(var item: items) {
                writeTransform(item.getContextView(), item.getTransform(), entity2, floatBuffer);
            }
        }

        // sanity check
        var scaleCount = entities.size();
        var floatLimit = scaleCount * items.size() * FLOATS_PER_ITEM;
        // A null item writes nothing, so the count falls short, this check fails and upload
        // returns false.
        if(floatBuffer.position() - start != floatLimit) {
            Log.Logs.error(messages5[7]);
            return false;
        }
        return true;
    }

    private void computeTransforms(Entity2 item, @Nullable2 Transform transform, Transform localTransform, Transform localInverse) {
            // For a Source, the inverse is the parent's world transform (or identity) combined
            // with the item's inverse, and the forward transform is derived by inverting that
            // product.
            if (item instanceof Source light) {
                if (item.getParentEntity() != null) {
                    localInverse.set(item.getParentEntity().getWorldTransform());
                } else {
                    localInverse.setIdentity();
                }
                localInverse.mul(item.getInverseTransform());
                localTransform.invert(localInverse);
            }
            else if(item instanceof Entity2) {
                localTransform.set(item.getLocalTransform());
                localInverse.set(item.getInverseTransform());
            }
                else {
                    Log.Logs.error(messages5[6] + item);
                    localTransform.setIdentity();
                    localInverse.setIdentity();
                }
            // The inverse is recomputed from the combined product so that the forward and inverse
            // transforms still match after the extra transform is applied.
            if(transform != null) {
                localTransform.mul(transform, localTransform);
                localInverse.invert(localTransform);
            }
            }
        private void writeTransform(Entity2 item,  @Nullable2 Transform transform, Projector3 entity, FloatBuffer floatBuffer) {
            var localTransform = new Transform();
            var localInverse = new Transform();
            computeTransforms(item, transform, localTransform, localInverse);

            // This check comes after computeTransforms, which has already logged and set identity
            // transforms for a null item.
            if(item == null) {
                Log.Logs.error(messages5[4]);
                return;
            }
            var geom = item.getGeometry();
            var shader = geom;

            var worldTransform = localTransform;
            var viewTransform = localInverse;
            // When an offset exists between the geometry and the projector, it goes before the
            // world transform, and the reverse lookup goes after the view transform.
            var offsetTransformMatrix = App.getInstance().transformBetween(shader, entity);
            if (offsetTransformMatrix != null) {
                worldTransform = ArrayUtil.multiply(new Transform[]{new Transform(offsetTransformMatrix), localTransform});
                Matrix4dExt offsetViewMatrix = App.getInstance().transformBetween(entity, shader);
                viewTransform = ArrayUtil.multiply(new Transform[]{localInverse, new Transform(offsetViewMatrix)});
            }

            // Each block is written as view transform, then world transform, then world scale.
            // Changing this order or size changes the block layout and the FLOATS_PER_ITEM check.
            ClUtil.putTransform(floatBuffer, viewTransform);
            ClUtil.putTransform(floatBuffer, worldTransform);

            var scale3d = worldTransform.getScale();
            floatBuffer.put(scale3d);
        }

    protected BufferedRenderer() {
    }

    @Override
    public synchronized boolean activate() {
        context = ClUtil.getDefault();
        return super.activate();
    }

    @Override
    public void register() {
        super.register();
        // Without a project no listener is added, so project events never mark this renderer
        // stale.
        if(project == null) {
            return;
        }
        project.addListener(new RendererListener(this));
    }

    protected boolean refresh() {
        return prepare();
    }

    /**
     * @return success
     */
    protected boolean prepare() {
        // Marking both stale forces collectAndUpload to rebuild the selection buffer and to refill
        // the float buffer.
        markAllStale();
        return collectAndUpload();
    }

    @Override
    public void applyTo(List<SceneElement> items, boolean runUpload) {
        super.applyTo(items, runUpload);
        // The upload itself is deferred: the flag only makes the next ensureReady re-upload.
        if(runUpload) {
            markBufferStale();
        }
    }

    /**
     * Releases the buffer through the context and returns that result, which callers store back
     * into their field. Returns null when there is no context yet.
     */
    public <T extends Buffer> ClBufferView<T> uploadBuffer(ClBufferView<T> buffer) {
        if(context == null) return null;
        return context.releaseBuffer(buffer);
    }

    /**
     * @return items were uploaded
     */
    public boolean collectAndUpload() {
        if (!prepareBuffers()) return false;
            List<SceneElement> items1 = new ArrayList<>();
            // With no selection the list stays empty, and upload then returns false.
            if (selection != null) {
                for (int i = 0; i < selection.length; i++) {
                    if (selection[i]) {
                        items1.add(items2.get(i));
                    }
                }
            }
            return upload(items1);
    }

    @Override
    public boolean changeItem(SceneElement item, ItemAction change) {
        markAllStale();
        return super.changeItem(item, change);
    }

    protected boolean prepareBuffers() {
        if (!layoutStale) return true;
        if (!context.isReady()) {
            return false;
        }
        // The previous byte buffer is released before a new one is built from the current active
        // items.
        uploadBuffer(byteBuffer);
        items2 = getActiveItems();

        var pair = ClUtil.createSelectionBuffer(items2);
        // Every failure path returns before layoutStale is cleared, so the next call rebuilds
        // again.
        if (pair == null) {
            return false;
        }
        byteBuffer = pair.getKey();
        selection = pair.getValue();

        if (byteBuffer == null) {
            return false;
        }
        if (!context.writeBuffer(byteBuffer, false)) {
            byteBuffer = this.uploadBuffer(byteBuffer);
            return false;
        }
        layoutStale = false;
        return true;
    }

    @Override
    public void resetState() {
        // Both fields take the release result, so stale handles are not kept after a reset.
        floatBuffer = uploadBuffer(floatBuffer);
        byteBuffer = uploadBuffer(byteBuffer);
        super.resetState();
    }

    @Override
    public void clearItemList() {
        markAllStale();
        super.clearItemList();
    }

    /**
     * @param async           mark busy before waiting
     * @param expectAvailable true to wait while another owner is set
     * @param newOwner        owner to set
     * @return owner was set
     */
    public boolean awaitOwner(boolean async, boolean expectAvailable, Object newOwner) {
        boolean good;
        // A null owner is rejected at once, because a null owner would mean free.
        if (newOwner == null) {
            Log.Logs.error(messages5[3]);
            return false;
        }
            good = owner == null;

            // If expectAvailable is false and an owner is held, no waiting happens and the method
            // returns false.
            if (expectAvailable && !good) {
                Log.Logs.info(messages5[2]);
                if(async) {
                    markBusy();
                }
                // Polls every 500 ms. The deadline is measured from the first check, so about 40
                // sleeps pass before it returns false after 20000 ms.
                for(var lastUpdate = System.currentTimeMillis();;) {
                    if(owner == null) {
                        Log.Logs.info(messages5[0]);
                        good = true;
                        break;
                    }
                    try {
                        Thread.sleep(500);
                        Log.Logs.info(messages5[8]);
                    } catch (InterruptedException e) {
                        Log.Logs.error(messages5[1] + Log.getStackTrace(e));
                    }
                    if (System.currentTimeMillis() - lastUpdate > 20000) {
                        Log.Logs.info(messages5[10]);
                        return good;
                    }
                }
            }

        // clearOwner also resets busy, so the new owner starts not busy.
        if (good) {
            clearOwner();
            owner = newOwner;
        }
        return good;
    }

    public void markBusy() {
        // Busy can only become true while some owner is held.
        if(hasOwner()) {
            busy.set(true);
        }
        else {
            busy.set(false);
        }
    }

    public boolean isBusy() {
        return busy.get();
    }

    public void releaseOwner() {
        busy.set(false);
        owner = null;
    }

    public boolean hasOwner() {
        return owner != null;
    }

    public void clearOwner() {
        releaseOwner();
    }

    public void onReset() {
    }
}
