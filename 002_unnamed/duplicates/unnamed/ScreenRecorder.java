/*
 * Records the target's render context area into a video file through OpenCV. startRecording starts
 * a worker thread that opens a VideoWriter sized to the render context and schedules Robot
 * captures on a single-thread scheduler. The worker then drains the shared frame queue into the
 * writer until recording stops and the queue is empty. A render listener drops the cached frame
 * after each render, so capture ticks repeat the previous Mat until the view redraws.
 * stopRecording snapshots the queue length, which lets the writer report draining progress to the
 * optional listener.
 */
package unnamed;

import annotations.NonNull;

import app.convert.MatConverter;

import java.awt.AWTException;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.videoio.VideoWriter;

public class ScreenRecorder {

    /**
     * Set once by the static initializer from message entry 8; startRecording(String) uses it when
     * debug mode is on and the name is empty.
     */
    private static final Path defaultPath;
    /**
     * Serves as the writer's frame rate and as the base of the capture period.
     */
    private static final int framesPerSecond = 60;

    /**
     * The capture thread fills this queue and the writer thread drains it, so it must be
     * concurrent; the same Mat can appear several times in a row.
     */
    private Queue<Mat>        frameQueue   = new ConcurrentLinkedQueue<>();
    private @NonNull Listenable target;
    private boolean           recording    = false;
    private ScheduledFuture<?> captureTask;
    /**
     * Cached capture reused by every tick until the render listener clears it after a redraw.
     */
    private Mat lastFrame;
    private Acceptor   renderListener;
    private ProgressListener progressListener;
    /**
     * Stays -1 until stopRecording stores the number of frames still queued; reportProgress treats
     * -1 as an unknown total.
     */
    private int               totalFrames         = -1;
    private int               framesWritten       = -1;
    private int               totalFramesSnapshot = -1;
    /**
     * Zero-sized until the first resizeFrame call fixes the output size.
     */
    private Dimension frameSize   = new Dimension();

    /**
     * A null listener is only logged; it is still stored, and reportProgress then returns without
     * reporting.
     */
    public ScreenRecorder(Listenable target,
                          ProgressListener progressListener) {
        this(target);
        if (progressListener == null) {
            String error = get(5);
            Log.logger.error(error);
        }
        this.progressListener = progressListener;
    }

    public ScreenRecorder(Listenable target) {
        this.target = target;
        // After each POST_RENDER phase the cached frame is dropped, so the next capture tick grabs
        // a fresh screenshot; other phases leave it in place.
        this.renderListener = phase -> {
            if (phase == Phase.POST_RENDER) {
                lastFrame = null;
            }
            return false;
        };
    }

    /**
     * Opens a writer with the MP42 FourCC at framesPerSecond; frame_size has to match the Mats
     * written later, so the caller passes the render context size.
     */
    private @NonNull VideoWriter createWriter(File file, Size frame_size) {
        String info = get(10);
        Log.logger.info(info);
        ImageUtil.prepare();

        int val = -1;
        int fourcc = VideoWriter.fourcc('M', 'P', '4', '2');
        return new VideoWriter(file.getAbsolutePath(),
                    fourcc, framesPerSecond, frame_size);
    }

    /**
     * Runs on the recording thread. It keeps polling while recording is on, and after
     * stopRecording it goes on until the queue is empty, so frames captured before the stop are
     * still written. An empty poll yields instead of blocking. An Error ends the loop and is
     * logged one of two ways, depending on whether recording was still on. In every case the
     * listener then receives 1.0 and the queue is cleared.
     */
    private void writeFrames(VideoWriter writer) {
        framesWritten            = 0;
        try {
            while (recording || !frameQueue.isEmpty()) {
                Mat frame = frameQueue.poll();
                if (frame != null) {
                    framesWritten++;
                    // Passes the queue length after the poll, so once stopped, progress reaches
                    // 1.0 when the last queued frame is taken.
                    reportProgress(frameQueue.size());
                    writer.write(frame);
                } else {
                    Thread.yield();
                }
            }
            String info = get(1);
            Log.logger.info(info);
            writer.release();
        } catch (Error e) {
            if (recording) {
                String info = get(6);
                Log.logger.error(info, framesWritten);
            } else {
                String info = get(9);
                Log.logger.error(info);
            }
        }
        if (progressListener != null) {
            String message = get(2);
            progressListener.accept(1.0F, message);
        }
        String info = get(4);
        Log.logger.info(info);
        // Drops any frames left over when an Error ended writing early.
        frameQueue.clear();
    }

    public boolean startRecording(Path path) {
        return Feature.DebugMode.isEnabled() && "".equals(path) ?
               startRecording(defaultPath.toFile()) :
               startRecording(path.toFile());
    }

    /**
     * In debug mode an empty name falls back to defaultPath; otherwise the string is used as the
     * file path.
     */
    public boolean startRecording(String file) {
        return Feature.DebugMode.isEnabled() && "".equals(file) ?
               startRecording(defaultPath.toFile()) :
               startRecording(new File(file));
    }

    /**
     * Returns false at once if a recording is running. Otherwise it blocks until the recording
     * thread has either set up the writer, listener and capture schedule, returning true, or
     * failed to create the Robot, returning false.
     */
    public boolean startRecording(File file) {
        if (recording) {
            return false;
        }
        final ScheduledExecutorService service =
                  Executors.newSingleThreadScheduledExecutor();

        // 1000.0 / 60 = 16.67, truncated to 16 ms, so captures run slightly faster than the
        // writer's 60 fps.
        long delay = (long)(1000.0 / framesPerSecond);
        final CountDownLatch latch = new CountDownLatch(1);

        new Thread(() -> {
            // This thread becomes the writer thread: after setup it stays inside writeFrames until
            // the queue is drained.
            RenderContext context = target.getRenderContext();
            try {
                VideoWriter writer =
                    createWriter(file, new Size(context.getWidth(),
                                                context.getHeight()));
                context.addListener(renderListener);
                Robot robot = new Robot();
                captureTask = service.scheduleAtFixedRate(
                                  () -> captureFrame(robot),
                                  delay, delay, TimeUnit.MILLISECONDS
                              );
                // recording must be true before the latch opens, because the caller returns this
                // flag right after await.
                recording = true; latch.countDown();
                writeFrames(writer);
            }
            catch (AWTException e) {
                String error = get(3);
                Log.logger.error(error);
                // Releases the caller with recording still false, so startRecording returns false.
                latch.countDown();
            }

        }).start();

        String info = get(11);
        Log.logger.info(info);
        try {
            // An interrupt ends the wait early, and the method then returns whatever recording
            // holds at that moment.
            latch.await();
        } catch (InterruptedException ignored) {
            ;
        }

        return recording;
    }

    /**
     * Runs on the scheduler thread every tick and reuses lastFrame when no redraw has happened
     * since the last capture, so the queue grows at a steady rate.
     */
    private void captureFrame(Robot robot) {
        if (lastFrame == null) {
            BufferedImage frame = CaptureDialog.captureScreen(robot, target.getRenderContext());
            lastFrame = MatConverter.toMat(frame);
        }
        frameQueue.add(lastFrame);
    }

    /**
     * totalFrames is taken before recording turns false, so reportProgress switches to fractional
     * progress with a known total. cancel(false) lets a capture already running finish. Returns
     * true only if a capture task existed and was cancelled.
     */
    public boolean stopRecording() {
        totalFrames         = frameQueue.size();
        totalFramesSnapshot = framesWritten;
        recording           = false;
        RenderContext context = target.getRenderContext();
        context.removeListener(renderListener);
        return captureTask != null && captureTask.cancel(false);
    }

    /**
     * Rounds odd sizes up to even, so 1919x1081 becomes 1920x1082. The first call fixes frameSize,
     * and every later frame is drawn at that size, so all outputs share one size.
     */
    private BufferedImage resizeFrame(BufferedImage frame) {
        int rawWidth  = frame.getWidth();
        int rawHeight = frame.getHeight();
        int width     = rawWidth;
        int height    = rawHeight;
        if (frame.getWidth() % 2 != 0) {
            width++;
        }
        if (frame.getHeight() % 2 != 0) {
            height++;
        }
        BufferedImage image = null;
        Graphics2D g2d = null;
        if (frameSize.getWidth() == 0 && frameSize.getHeight() == 0) {
            frameSize.setSize(width, height);
            image = new BufferedImage(width, height,
                                       frame.getType());
            g2d = image.createGraphics();
            g2d.drawImage(frame, 0, 0, width, height, null);
        } else if (width == frameSize.getWidth() && height == frameSize.getHeight()) {
            image = new BufferedImage(width, height,
                                       frame.getType());
            g2d = image.createGraphics();
            g2d.drawImage(frame, 0, 0, width, height, null);
        } else {
            image = new BufferedImage((int)frameSize.getWidth(), (int)frameSize.getHeight(),
                                       frame.getType());
            g2d = image.createGraphics();
            g2d.drawImage(frame, 0, 0, (int)frameSize.getWidth(), (int)frameSize.getHeight(), null);
        }

        if (g2d != null) {
            g2d.dispose();
        }
        return image;
    }

    public void setTarget(Listenable target) {
        this.target = target;
    }

    public Listenable getTarget() {
        return target;
    }

    /**
     * While recording, or before a total exists, progress is null with a fixed message. After the
     * stop it is the share already written: with totalFrames 200 and 50 remaining, 1 - 50/200 =
     * 0.75.
     */
    public void reportProgress(int remaining) {
        if (progressListener == null) {
            return;
        }
        if (!recording && totalFrames != -1) {
            float progress = 1 - ((float) remaining / totalFrames);
            String template = get(7);
            String message = CollectionUtil.format(template, remaining);
            progressListener.accept(progress, message);
        } else {
            String message = get(0);
            progressListener.accept(null, message);
        }
    }

    private static String get(int index) {
        return messages[index];
    }

    private static final String[] messages;
    static {
        // Builds the twelve-entry message table. Each chunk of the source string is XORed with key
        // k and a mask that cycles every seven characters, and the character after a chunk gives
        // the next chunk's length. Once the first source is used up, the loop switches to a second
        // source, start length and key, then stops after that one. defaultPath is assigned last
        // because it reads the table.
        String[] t = new String[12];
        int i = 0;
        String s = "";
        int l = s.length();
        int m = 18, j = -1;
        int k = 0x3D;
        boolean last = false;
        for (;;) {
            String s0 = s.substring(++j, j + m);
            char[] b0 = s0.toCharArray();
            int u = 0;
            // the first character is always decoded, even for short chunks
            do {
                b0[u] ^= k ^ (u % 7 == 0 ? 0x76 : u % 7 == 1 ? 0x20 :
                              u % 7 == 2 ? 0x2A : u % 7 == 3 ? 0x4D :
                              u % 7 == 4 ? 0x64 : u % 7 == 5 ? 0x46 : 0x79);
                u++;
            } while (u < b0.length);
            t[i++] = (new String(b0)).intern();
            // Moves past the chunk; the char there is the next chunk's length, and ++j on the next
            // pass steps over it.
            j = j + m;
            if (j < l) {
                m = s.charAt(j);
                continue;
            }
            if (last) {
                break;
            }
            // the second block is decoded with another key
            s = "";
            l = s.length();
            m = 35; j = -1;
            k = 0x6F;
            last = true;
        }
        messages = t;
        defaultPath =
            Paths.get(get(8));
    }
}
