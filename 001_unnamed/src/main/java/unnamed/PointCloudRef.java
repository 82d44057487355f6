package unnamed;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/**
 * A point cloud stored as a tree of frame files: the source the sessions of its tree are read from, with the layout
 * of its files and the sizes of its frames.
 */
public interface PointCloudRef extends SceneSource {

    /** Number of frames (tree nodes) the cloud has. */
    int getFrameCount();

    /** Most points a frame holds. */
    int getMaxPointCount();

    /** How frames are spread over files. */
    FormatLayout getLayout();

    /** The file format of the frame files. */
    FileFormat2 getFormat();

    /** Point size ratio of the frames at this tree level. */
    double getRatio(int level);

    /** Reads size bytes of a frame file from the given offset. */
    default byte[] read(Path path, int size, long offset) {
        // A negative size reads nothing and gives an empty array.
        byte[] data = new byte[Math.max(0, size)];
        try (FileChannel channel = FileChannel.open(path, StandardOpenOption.READ)) {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            // A negative offset reads from the start of the file.
            long position = Math.max(0L, offset);
            // One read may fill only part of the buffer, so reading goes on until it is full.
            // Positional reads leave the channel's own position alone.
            while (buffer.hasRemaining()) {
                int read = channel.read(buffer, position);
                // The file ended before size bytes were read; the path goes with the exception,
                // which is rethrown unchecked.
                if (read < 0) {
                    throw new IOException(path.toString());
                }
                position += read;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return data;
    }
}
