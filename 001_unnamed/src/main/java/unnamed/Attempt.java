package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

/**
 * The reading of one source by a {@link BatchPipeline}: each call of {@link #consume} fills one free buffer of the
 * pipeline with the source's next records (in the format the pipeline reads) and hands it to the pipeline's workers.
 * It counts the bytes of the records read and of those that were missing (null records), and the records read.
 */
class Attempt {

    private final BatchPipeline pipeline;
    private final Queryable source;
    /** The name of the source. */
    final String label;
    /** Bytes of the records read so far. */
    long totalBytes;
    /** Bytes of the records read that were missing. */
    long unusedBytes;
    private long recordsRead;
    private final long expected;
    private boolean first = true;

    Attempt(BatchPipeline pipeline, Queryable source) {
        this.pipeline = pipeline;
        this.source = source;
        this.label = source.getName();
        this.expected = source.getCount();
    }

    /**
     * Reads the next records into a free buffer of the pipeline and hands it to the workers.
     *
     * @return true when the records are all read
     * @throws AppRuntimeException if the pipeline has no free buffer now: the caller tries again later
     * @throws IOException         if a record can't be written in the pipeline's format
     */
    boolean consume(Iterator<PositionedColor> records) throws IOException {
        SegmentBuffer segment;
        // The free list is shared, so a buffer is taken under its lock and no two readers get the
        // same one.
        synchronized (pipeline.inputs) {
            if (pipeline.inputs.isEmpty()) {
                throw new AppRuntimeException();
            }
            segment = pipeline.inputs.remove(0);
        }
        segment.clear();
        PointFormat format = pipeline.config.reader;
        int recordSize = format.getRecordSize();
        ByteBuffer buffer = segment.buffer;
        // Each record is written into this scratch stream, which is reset for every record. Then
        // recordSize bytes of it are copied into the buffer.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(recordSize);
        DataOutputStream out = new DataOutputStream(bytes);
        long count = 0;
        // Stops when the buffer can't hold one more record or the source runs out. Null records
        // still count in totalBytes and unusedBytes but take no space.
        while (buffer.remaining() >= recordSize && records.hasNext()) {
            PositionedColor point = records.next();
            recordsRead++;
            totalBytes += recordSize;
            if (point == null) {
                unusedBytes += recordSize;
                continue;
            }
            bytes.reset();
            format.writeRecord(out, point);
            out.flush();
            buffer.put(bytes.toByteArray(), 0, recordSize);
            count++;
        }
        // A buffer that filled just as the source ran out still reports done.
        boolean done = !records.hasNext();
        segment.name = label;
        // Only the source's first buffer is marked ready, and only its last is locked.
        segment.ready = first;
        segment.locked = done;
        first = false;
        pipeline.pointCount.addAndGet(count);
        // A buffer left empty, for example because every record was null, goes back to the free
        // list instead of to the workers.
        if (buffer.position() > 0) {
            pipeline.pending.offer(segment);
        } else {
            synchronized (pipeline.inputs) {
                pipeline.inputs.add(segment);
            }
        }
        return done;
    }

    /** The part of the source read so far, from 0 to 1. */
    float getProgress() {
        // With no known count the progress stays 0. It is capped at 1 in case more records come
        // than were counted; 250 of 1000 gives 0.25.
        return expected > 0 ? Math.min(1f, (float) recordsRead / expected) : 0f;
    }
}
