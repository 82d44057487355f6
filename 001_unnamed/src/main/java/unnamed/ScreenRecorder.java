package unnamed;

import annotations.NonNull;

import app.calib.MatConverter;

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

/**
 * Class for recording the current
 * screen or the given {@code AppContext}
 *
 * @see AppContext
 * @see CaptureDialog
 * @see CaptureDialog#captureRegion(Robot, Context)
 *
 */
public class ScreenRecorder {

	private static final Path defaultOutputPath;

	private static final int FPS = 60;
	private Queue<Mat> frames = new ConcurrentLinkedQueue<>();

	@NonNull
	private AppContext captureSource;
	private boolean recording = false;
	private ScheduledFuture<?> captureTask;
	private Mat cachedFrame;
	private NodeFilter2 renderListener;

	private ProgressListener progressListener;
	private int totalFrames = -1, framesWritten = -1, framesAtStop = -1;

	private Dimension outputSize = new Dimension();

	private static final String[] strings;

	static {
		String[] decoded = new String[12];
		int count = decodeStrings(decoded, 0, "", '\u0004', 105);
		decodeStrings(decoded, count, "", 'I', 108);
		strings = decoded;
		defaultOutputPath = Paths.get(strings[6]);
	}

	/**
	 * Decodes the length-prefixed chunks of {@code packed} into {@code target},
	 * starting at {@code index}; returns the next free index.
	 */
	private static int decodeStrings(String[] target, int index, String packed, char firstLength, int key) {
		int length = packed.length();
		char chunkLength = firstLength;
		int position = 0;
		while(true) {
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			for(int j = 0; j < chars.length; j++)
				chars[j] = (char) (chars[j] ^ (key ^ maskAt(j)));
			target[index++] = new String(chars).intern();
			position += chunkLength;
			if(position >= length)
				return index;
			chunkLength = packed.charAt(position);
			position++;
		}
	}

	/** Position-dependent part of the string mask. */
	private static int maskAt(int position) {
		switch(position % 7) {
			case 0:
				return 97;
			case 1:
				return 45;
			case 2:
				return 25;
			case 3:
				return 100;
			case 4:
				return 40;
			case 5:
				return 100;
			default:
				return 74;
		}
	}

	public ScreenRecorder(AppContext source, ProgressListener progCallback) {
		this(source);
		if(progCallback == null)
			Logs.logger.error(strings[10]);
		this.progressListener = progCallback;
	}

	public ScreenRecorder(AppContext source) {
		captureSource = source;
		renderListener = phase -> {
			if(phase == Phase.POST_RENDER)
				cachedFrame = null;
			return false;
		};
		boolean fakeInstance = Diagnostics.load() == null;
		if(fakeInstance)
			RecordingDialog.setSharedHandles(new Diagnostics[2]);
	}

	@NonNull
	private VideoWriter createWriter(File output, Size dimensions) {
		Logs.logger.info(strings[9]);
		ColorConverter.prepare();
		int fourcc = VideoWriter.fourcc('M', 'P', '4', '2');
		return new VideoWriter(output.getAbsolutePath(), fourcc, FPS, dimensions);
	}

	private void writeFrames(VideoWriter writer) {
		Diagnostics[] handles = RecordingDialog.getSharedHandles();
		framesWritten = 0;
		try {
			// without shared handles the first frame is polled before the stop check
			boolean checkStop = handles != null;
			while(true) {
				if(checkStop && !recording && frames.isEmpty()) {
					Logs.logger.info(strings[7]);
					writer.release();
					break;
				}
				checkStop = true;
				Mat frame = frames.poll();
				if(frame != null) {
					++framesWritten;
					reportProgress(frames.size());
					writer.write(frame);
					if(handles != null)
						continue;
				}
				Thread.yield();
			}
		} catch(Error writeError) {
			if(recording) {
				Logs.logger.error(strings[5], framesWritten);
				if(handles == null)
					Logs.logger.error(strings[11]);
			} else
				Logs.logger.error(strings[11]);
		}
		if(progressListener != null)
			progressListener.accept(1f, strings[0]);//notify consumer of finished state
		Logs.logger.info(strings[8]);
		frames.clear();
	}

	/**
	 * Start recording to a video for the {@code AppContext}
	 * Must be stopped after for the output to be produced
	 * @see AppContext
	 * @see #stopRecording()
	 */
	public boolean startRecording(Path path) {
		if(FeatureFlags2.DebugMode.isEnabled() && "".equals(path.toString())) {
			path = defaultOutputPath;
		}
		return startRecording(path.toFile());
	}

	public boolean startRecording(String filepath) {
		if(FeatureFlags2.DebugMode.isEnabled() && "".equals(filepath))
			filepath = defaultOutputPath.toString();
		return startRecording(new File(filepath));
	}

	public boolean startRecording(File output) {
		if(recording) return false;

		ScheduledExecutorService recorder = Executors.newSingleThreadScheduledExecutor();

		int delay = 1000 / FPS;
		CountDownLatch signal = new CountDownLatch(1);
		new Thread(() -> {
			Context context = captureSource.getContext();
			try {
				VideoWriter writer = createWriter(output, new Size(context.getWidth(), context.getHeight()));
				context.addRenderListener(renderListener);
				Robot robot = new Robot();
				captureTask = recorder.scheduleAtFixedRate(() -> captureFrame(robot), delay, delay, TimeUnit.MILLISECONDS);
				recording = true;

				signal.countDown();
				writeFrames(writer);
			} catch(AWTException ex) {
				Logs.logger.error(strings[2]);
				signal.countDown();
			}
		}).start();
		Logs.logger.info(strings[4]);
		try {
			signal.await();
		} catch(InterruptedException ignored) {}
		return recording;
	}

	private void captureFrame(Robot robot) {
		if(cachedFrame == null) {
			cachedFrame = MatConverter.matFromImage(CaptureDialog.captureRegion(robot, captureSource.getContext()));
		}
		frames.add(cachedFrame);
	}

	/**
	 * Stop recording; frames still queued are written to the output afterwards
	 * @see #startRecording(String)
	 */
	public boolean stopRecording() {
		totalFrames = frames.size();
		framesAtStop = framesWritten;
		recording = false;
		captureSource.getContext().removeRenderListener(renderListener);
		return (captureTask != null) && captureTask.cancel(false);
	}

	private BufferedImage resizeFrame(BufferedImage source) {
		int srcWidth = source.getWidth();
		int srcHeight = source.getHeight();
				if(source.getWidth() % 2 != 0)
					srcWidth += 1;
				if(source.getHeight() % 2 != 0)
					srcHeight += 1;

		BufferedImage result = null;
		Graphics2D destGraph = null;
		if((outputSize.getWidth() == 0) && (outputSize.getHeight() == 0)) {
			outputSize.setSize(srcWidth, srcHeight);

			result = new BufferedImage(srcWidth, srcHeight, source.getType());
			destGraph = result.createGraphics();
			destGraph.drawImage(source, 0, 0, srcWidth, srcHeight, null);
		} else if((srcWidth == outputSize.getWidth()) && (srcHeight == outputSize.getHeight())) {
			result = new BufferedImage(srcWidth, srcHeight, source.getType());
			destGraph = result.createGraphics();
			destGraph.drawImage(source, 0, 0, srcWidth, srcHeight, null);
		} else {
			result = new BufferedImage((int)outputSize.getWidth(), (int)outputSize.getHeight(), source.getType());
			destGraph = result.createGraphics();
			destGraph.drawImage(source, 0, 0, (int)outputSize.getWidth(), (int)outputSize.getHeight(), null);
		}
		if(destGraph != null) {
			destGraph.dispose();
		}
		return result;
	}

	public void setSource(AppContext source) {
		this.captureSource = source;
	}

	public AppContext getSource() {
		return this.captureSource;
	}

	public void reportProgress(int remaining) {
		Diagnostics[] handles = RecordingDialog.getSharedHandles();
		if(progressListener == null) {
			return;
		}
		if(recording || totalFrames == -1) {
			progressListener.accept(null, strings[3]); //recording -> indeterminate
			if(handles != null)
				return;
		}
		float normalized = 1f - ((float) remaining / totalFrames);
		progressListener.accept(normalized, CollectionUtil.format(strings[1], remaining));
	}
}
