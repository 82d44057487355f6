package unnamed;

import geometry.Point3dExt;

import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;

/**
 * One worker of a {@link BatchPipeline}: it takes the pipeline's pending buffers, decodes their records, maps and
 * filters the points, names the node each kept point goes to and hands the buffer on as converted. It keeps the time
 * it spends (in milliseconds) and how many points it kept (hits) and dropped (misses).
 */
class Worker implements Runnable {

    /** Deepest level a point is sent down to. */
    static final int MAX_DEPTH = 20;

    private final BatchPipeline pipeline;
    /**
     * Counted down exactly once per worker, on every way out of run().
     */
    private final CountDownLatch finished;

    long fetchTime = 0;
    long processTime = 0;
    long filterTime = 0;
    int hits = 0;
    int misses = 0;

    Worker(BatchPipeline pipeline, CountDownLatch finished) {
        this.pipeline = pipeline;
        this.finished = finished;
    }

    @Override
    public void run() {
        try {
            // After an error the worker stops at the next buffer, but it finishes and hands on the
            // buffer it already holds.
            while (!pipeline.hasError()) {
                long start = System.currentTimeMillis();
                // poll does not block; null means nothing is pending right now.
                SegmentBuffer segment = pipeline.pending.poll();
                fetchTime += System.currentTimeMillis() - start;
                if (segment == null) {
                    // Quits only when nothing is pending and the pipeline is done or draining.
                    // Otherwise it waits 10 ms and tries again.
                    if (pipeline.isDone() || pipeline.draining) {
                        return;
                    }
                    Thread.sleep(10);
                    continue;
                }
                start = System.currentTimeMillis();
                process(segment);
                processTime += System.currentTimeMillis() - start;
                // converted: the pipeline's owner distributes the records and gives the buffer back as free
                pipeline.source.offer(segment);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the owner of the thread can still see it.
            Thread.currentThread().interrupt();
        } finally {
            // In finally so anyone waiting on the latch is released even if process() throws.
            finished.countDown();
        }
    }

    private void process(SegmentBuffer segment) {
        // A duplicate, so that flip() moves only its own position and limit. It reads from 0 up to
        // where writing stopped.
        ByteBuffer data = segment.buffer.duplicate();
        data.flip();
        Iterator<PositionedColor> points = pipeline.config.reader.iterate(1, data);
        int record = 0;
        int count = segment.getRecordCount();
        // Stops at the record count even if the reader yields more. A null from the mapper drops
        // the point.
        while (record < count && points.hasNext()) {
            PositionedColor point = pipeline.mapper.apply(points.next());
            long start = System.currentTimeMillis();
            boolean keep = point != null && pipeline.filter.test(point);
            filterTime += System.currentTimeMillis() - start;
            DiskCachedNode node = keep ? locate(pipeline.scheduler, point) : null;
            segment.setTarget(record, node);
            if (node != null) {
                hits++;
            } else {
                misses++;
            }
            record++;
        }
        // Records the reader did not yield get a null target and count as misses, so every record
        // below the count gets a target.
        for (; record < count; record++) {
            segment.setTarget(record, null);
            misses++;
        }
    }

    /**
     * The node a point goes to: from the root down through the octant that holds it (bit 0 for the upper half in x,
     * bit 1 in y, bit 2 in z) while a child can be had; null for a point outside the root.
     */
    static DiskCachedNode locate(DiskCachedNode root, PositionedColor point) {
        if (root == null) {
            return null;
        }
        BoundingBox2 box = root.getBounds(false);
        // A point outside the root's box gets no node and is counted as a miss by process().
        if (box == null || !box.contains(point.getX(), point.getY(), point.getZ())) {
            return null;
        }
        DiskCachedNode node = root;
        // At most MAX_DEPTH steps, so the node is at most 20 levels below the root.
        for (int depth = 0; depth < MAX_DEPTH; depth++) {
            BoundingBox2 bounds = node.getBounds(false);
            Point3dExt center = bounds.getCenter();
            // Ties go to the upper half. Example: center (0,0,0) and point (1,-1,1) give 1|0|4 =
            // octant 5.
            byte octant = (byte) ((point.getX() >= center.x ? 1 : 0) | (point.getY() >= center.y ? 2 : 0)
                    | (point.getZ() >= center.z ? 4 : 0));
            DiskCachedNode child = node.getOrCreateChild(octant);
            // With no child to be had, the point stays at the current node.
            if (child == null) {
                break;
            }
            node = child;
        }
        return node;
    }
}
