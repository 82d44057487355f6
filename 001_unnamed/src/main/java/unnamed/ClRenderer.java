/*
 * Runs the OpenCL side of a point renderer. prepare builds the program, fetches the sampling
 * kernel and allocates the sample, pixel-info and two transform buffers; the sample buffer is
 * sized from the device's allocation limit. renderFrame builds a sample histogram and streams
 * samples from each filter source into the host sample buffer. Whenever that buffer fills, or a
 * pass ends, renderTile uploads it and launches the kernel. renderImage and renderImages run
 * further kernels over the shared device buffers to produce a work buffer and then the final
 * images. The buffers, the kernel, frameOffset and currentIndex are shared fields, so prepare must
 * succeed before renderFrame, and renderImage must create workBuffer before renderTile or
 * renderImages will accept a call.
 */
package unnamed;

import com.jogamp.opencl.CLMemory;
import com.jogamp.opencl.CLProgram;

import annotations.NonNull;
import annotations.Nullable2;

import app.bench.ClBufferView;
import app.bench.ClException;
import app.buffers.ClKernel;
import app.bench.ClType;
import app.bench.ClUtil;
import app.effect.AppState;
import app.graphics.Grid;

import geometry.Matrix4dExt;
import geometry.Point22;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Transform;
import geometry.Vector3Ext;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * The base class for renders that use OpenCL to compute.
 */
public abstract class ClRenderer {
	/**
	 * These three constants hold the same values that uploadMask passes to its kernel as literals
	 * (3, 0.5f and 0.9f), so changing them here does not change that call.
	 */
	private static final int CHANNEL_COUNT = 3;
	
	private static final float LOW_THRESHOLD = 0.5f;
	private static final float HIGH_THRESHOLD = 0.9f;
	
	/**
	 * May be null. renderPassWith multiplies it last, after the effect and projector transforms.
	 */
	@Nullable2
	private Matrix4dExt viewTransform;
	/**
	 * Set only by updateScale: the focal scale for the output width, divided by the selection
	 * mode's scale factor when a mode is set.
	 */
	private double scale;
	/**
	 * Passed to the sampling and image kernels. renderImages accepts the state only when
	 * isInverted() matches whether this value is -1; prepareSampling overwrites it whenever its
	 * layer argument is non-negative.
	 */
	private int currentIndex = -10;
	
	/**
	 * Holds one float per image pixel. renderImage releases and recreates it on each call, and
	 * renderTile and renderImages refuse to run while it is null.
	 */
	protected ClBufferView<FloatBuffer> workBuffer;
	/**
	 * Device buffer of 28 bytes per output pixel, allocated in prepare for width × height pixels.
	 */
	protected ClBufferView<ByteBuffer> pixelInfoBuffer;
	/**
	 * Holds 20-byte records (x, y, z floats, then ARGB and layer ints) filled by writeSample. Its
	 * position marks how many bytes are still waiting to be flushed.
	 */
	protected ClBufferView<ByteBuffer> sampleBuffer;
	/**
	 * renderTransform writes the combined forward transform into gradientBuffer and its inverse
	 * into resultBuffer.
	 */
	protected ClBufferView<FloatBuffer> gradientBuffer;
	protected ClBufferView<FloatBuffer> resultBuffer;
	/**
	 * Samples handled per work item. prepare allocates workSize × batchSize sample slots, and the
	 * value is passed to the sampling kernel.
	 */
	protected int batchSize = 16;
	
	/**
	 * Copied from the settings by prepareSampling, and reset to 0 when frame preparation fails. A
	 * negative value makes renderTile refuse to launch.
	 */
	private int frameOffset = 0;
	
	@NonNull
	private final ClUtil context;
	/**
	 * The sampling kernel fetched in prepare. renderFrame returns COMPILE_FAILED while it is null.
	 */
	protected ClKernel kernel;
	@NonNull
	private final AppState settings;
	/**
	 * Sample multiplier for selectors that are not eye-based in buildSamples; it is also passed as
	 * the first Histogram argument.
	 */
	private static final int MAX_SAMPLES = 50;
	
	/**
	 * getPasses returns this list itself, so callers that edit the result change the renderer's
	 * list.
	 */
	protected List<RenderPass> passes = new ArrayList<>();
	
	/**
	 * Message table indexed by position; every log and error text in this class is read from it.
	 */
	private static final String[] STRINGS;
	
	// Decodes the message table.
	static {
		// Slots are filled in order through count, so a table with more than 145 chunks would
		// overflow the array.
		String[] decoded = new String[145];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		// The char value of '+' (43) is used as the length of the first chunk; every later chunk
		// length is read as the char that precedes the chunk.
		char chunkLength = '+';
		int offset = -1;
		int key = 88;
		boolean lastPart = false;
		
		while (true) {
			offset++;
			// offset is incremented past the length char before slicing, so each chunk is read as
			// the chunkLength characters that follow its length prefix.
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int position = 0;
			
			do {
				int mask;
				
				// The mask cycles through seven values by position within the chunk, and each char
				// is XORed with key ^ mask. Applying the same XOR again restores the input.
				switch (position % 7) {
					case 0:
						mask = 121;
						break;
					case 1:
						mask = 55;
						break;
					case 2:
						mask = 33;
						break;
					case 3:
						mask = 101;
						break;
					case 4:
						mask = 14;
						break;
					case 5:
						mask = 76;
						break;
					default:
						mask = 35;
						break;
				}
				
				chars[position] = (char) (chars[position] ^ (key ^ mask));
				position++;
			} while (position < chars.length);
			
			// Interned so that equal messages share one String instance.
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			
			// After a chunk, offset points at the next length char; the loop continues while that
			// position is inside the current packed string.
			if (offset < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			
			// There are two segments. When the first one ends, the loop switches to the second
			// with key 68 and a first chunk length of '\f' (12), and it stops after the second
			// segment.
			if (lastPart) {
				break;
			}
			
			packed = "";
			packedLength = "".length();
			chunkLength = '\f';
			offset = -1;
			key = 68;
			lastPart = true;
		}
		
		STRINGS = decoded;
	}
	
	public ClUtil getContext() {
		return context;
	}
	
	public AppState getSettings() {
		return settings;
	}
	
	public double getScale() {
		return scale;
	}
	
	@Nullable2
	public Matrix4dExt getViewTransform() {
		return viewTransform;
	}
	
	public void setViewTransform(@Nullable2 Matrix4dExt viewTransform) {
		this.viewTransform = viewTransform;
	}
	
	public int getCurrentIndex() {
		return currentIndex;
	}
	
	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}
	
	public List<RenderPass> getPasses() {
		// Returns the live list rather than a copy.
		return passes;
	}
	
	/**
	 * Base constructor.
	 */
	protected ClRenderer() {
		// Both singletons must already exist; otherwise requireNonNull throws NullPointerException
		// and the renderer cannot be built.
		context = Objects.requireNonNull(ClUtil.getInstance());
		settings = Objects.requireNonNull(AppState.getInstance());
	}
	
	/**
	 * Resets the renderer.
	 */
	protected void reset() {
		releaseBuffers();
	}
	
	protected void releaseBuffers() {
		// Each field is assigned the value that release returns, so callers see whatever state
		// release leaves behind.
		gradientBuffer = getContext().release(gradientBuffer);
		resultBuffer = getContext().release(resultBuffer);
		releaseSampleBuffer();
		pixelInfoBuffer = getContext().release(pixelInfoBuffer);
		workBuffer = getContext().release(workBuffer);
	}
	
	protected void releaseSampleBuffer() {
		sampleBuffer = getContext().release(sampleBuffer);
	}
	
	/**
	 * Prepares the renderer to start rendering. Allocates buffers and such for preview renders.
	 */
	@NonNull
	protected PreviewState prepare(@Nullable2 Matrix4dExt viewTransform, @NonNull PreviewState state) {
		// The view transform is stored before any check runs, so it stays set even when
		// preparation returns a failure status.
		setViewTransform(viewTransform);
		
		if (ClUtil.isDebugEnabled()) {
			getContext().printDebugInfo();
		}
		
		// Logs the live memory objects at error level before anything new is allocated.
		Log.Logs.error(STRINGS[108] + CollectionUtil.describe(getContext().getMemoryObjects()));

		CLProgram program = getContext().buildProgram(STRINGS[73]);

		// A program that fails to build, or a missing kernel, stops preparation with
		// COMPILE_FAILED before any buffer is created.
		if (program == null) {
			Log.Logs.error(STRINGS[130]);
			return PreviewState.of(LoadStatus.COMPILE_FAILED);
		}
		
		kernel = getContext().getKernel(STRINGS[24]);
		
		if (kernel == null) {
			Log.Logs.error(STRINGS[47]);
			return PreviewState.of(LoadStatus.COMPILE_FAILED);
		}
		
		// The settings allocate their own buffers and prepare the current selection mode; either
		// failure is reported as CREATE_BUFFERS.
		if (!getSettings().allocateBuffers()) return PreviewState.of(LoadStatus.CREATE_BUFFERS);
		
		if (!getSettings().prepareSelection(getSettings().getSelectionMode())) return PreviewState.of(LoadStatus.CREATE_BUFFERS);
		
		BufferedImage previewOutput = state.getOutput();
		
		if (previewOutput == null) {
			Log.Logs.error(STRINGS[20]);
			return PreviewState.of(LoadStatus.UNPREPARED);
		}
		
		// The scale is set before the pixel count is checked. A width of 0 therefore stores a NaN
		// scale and then returns UNPREPARED.
		this.updateScale(previewOutput.getWidth());
		
		int pixelCount = previewOutput.getWidth() * previewOutput.getHeight();
		
		if (pixelCount <= 0) {
			Log.Logs.error(STRINGS[93]);
			return PreviewState.of(LoadStatus.UNPREPARED);
		}
		
		// Uses a quarter of the device's largest single allocation, capped by the float constant.
		// Example: 256 MiB gives 67108864 bytes, which is 3355443 samples at 20 bytes each, or
		// 209715 work items at batchSize 16 before roundWorkSize adjusts the count.
		int halfMaxAllocationSize = (int) Math.min(getContext().getDevice().getMaxMemAllocSize() / 4.0f, 2.6786182E08f);
		// each sample takes 20 bytes: three floats and two ints
		int availableSampleAllocation = halfMaxAllocationSize / 20;
		int workSize = getContext().roundWorkSize(kernel, availableSampleAllocation / batchSize);
		// Allocation is rounded to whole batches, so the slot count is a multiple of batchSize.
		int allocatedSamples = workSize * batchSize;
		
		try {
			// The sample buffer is read-only for the device because only the host fills it. Pixel
			// info takes 28 bytes per pixel.
			this.sampleBuffer = getContext().createBuffer(allocatedSamples, 20, new CLMemory.Mem[]{CLMemory.Mem.READ_ONLY});
			this.pixelInfoBuffer = getContext().createBuffer(pixelCount, 28, new CLMemory.Mem[]{CLMemory.Mem.READ_WRITE});
			Log.Logs.debug(STRINGS[132] + CollectionUtil.describe(getContext().getMemoryObjects()));
		} catch (Exception exception) {
			Log.Logs.error(STRINGS[90] + exception.getMessage() + STRINGS[89] + pixelCount + STRINGS[43] + halfMaxAllocationSize + STRINGS[133] + allocatedSamples + STRINGS[50] + workSize);
			Log.Logs.error(Log.getStackTrace(exception));
			return PreviewState.of(LoadStatus.CREATE_BUFFERS);
		}
		
		try {
			// Both transform buffers start without a transform; renderTransform fills them before
			// each pass.
			this.gradientBuffer = getContext().createTransformBuffer((Transform) null);
			this.resultBuffer = getContext().createTransformBuffer((Transform) null);
		} catch (ClException exception) {
			Log.Logs.error(STRINGS[74] + exception.getMessage() + STRINGS[55]);
			Log.Logs.error(Log.getStackTrace(exception));
			return PreviewState.of(LoadStatus.CREATE_BUFFERS);
		}
		
		// An abort after allocation returns ABORT and leaves the new buffers allocated.
		if (getSettings().isAborted()) return PreviewState.of(LoadStatus.ABORT);
		
		return state.withStatus(LoadStatus.SUCCESS);
	}
	
	private LoadStatus renderPass(FilterSource pass) {
		return renderPassWith(pass.getProjector(), pass.getTransform());
	}
	
	private LoadStatus renderPassWith(Projector3 projector, Matrix4dExt effectTransform) {
		// The product is taken in the order effect, projector, view. renderImage passes a null
		// effect transform here.
		return renderTransform(new Transform(ArrayUtil.multiply(effectTransform, projector.getTransform(false), getViewTransform())));
	}
	
	private LoadStatus renderTransform(Transform matrixTransform) {
		Transform transformResult = null;

		try {
			// The inverse is computed before either buffer is written, so a failed inversion
			// leaves both buffers unchanged.
			transformResult = ArrayUtil.invert(matrixTransform);

			getContext().writeTransform(gradientBuffer, matrixTransform);
			getContext().writeTransform(resultBuffer, transformResult);

			// Each write reports failure through its boolean result, which is turned into an
			// exception. Every error is returned as CREATE_BUFFERS after the transforms and
			// buffers are logged; transformResult is still null in that log if inversion failed.
			if (!getContext().writeBuffer(gradientBuffer, false)) {
				throw new ProgramException(STRINGS[85], LoadStatus.EXCEPTION);
			}
			
			if (!getContext().writeBuffer(resultBuffer, false)) {
				throw new ProgramException(STRINGS[112], LoadStatus.EXCEPTION);
			}
		} catch (Exception e) {
			Log.Logs.error(STRINGS[121] + e.getMessage() + STRINGS[39] + this.getViewTransform() + STRINGS[78] + transformResult + STRINGS[117] + this.gradientBuffer + STRINGS[113] + this.resultBuffer);
			Log.Logs.error(Log.getStackTrace(e));
			return LoadStatus.CREATE_BUFFERS;
		}
		
		return LoadStatus.SUCCESS;
	}
	
	/** Guard values of the guarded render paths; null while none is raised. */
	private static volatile int[] guardState;

	public static int[] getGuardState() {
		return guardState;
	}

	/**
	 * Only the array reference is volatile. Writes into the elements after the array is published
	 * carry no visibility guarantee.
	 */
	public static void setGuardState(int[] state) {
		guardState = state;
	}

	public static float computeFocalScale(int imageWidth) {
		// Computes 2·tan(π / width). Example: a width of 1000 gives about 2 × 0.0031416 =
		// 0.0062832. A width of 0 makes the angle infinite, and tan returns NaN.
		return (float) (2 * Math.tan(Math.PI * 2 / imageWidth / 2));
	}
	
	public double updateScale(int imageWidth) {
		this.scale = computeFocalScale(imageWidth);
		
		SelectionMode selectionMode = getSettings().getSelectionMode();
		
		if (selectionMode != null) {
			// With a selection mode set, the focal scale is divided by that mode's scale factor.
			this.scale = getScale() / getSettings().getModeSettings(selectionMode).getScaleFactor();
		}
		
		return getScale();
	}
	
	/**
	 * Picks a sample selector for the given origin. A gizmo with a valid bounding box gets a
	 * frustum sized to the box, an element gets a view-independent selector, and any other origin,
	 * or a gizmo with invalid bounds, gets null.
	 */
	protected static SelectorBase createRendererFor(Object origin, Point3dExt from, double sampleStepSize) {
		if (origin instanceof AbstractGizmo) {
			AbstractGizmo abstractGizmo = (AbstractGizmo) origin;
			
			BoundingBox2 worldBox = abstractGizmo.getBounds();
			
			if (!BoundingBox2.isValid(worldBox)) {
				return null;
			}
			
			// The box centre is moved by the model transform, when there is one, so the view
			// direction points from the eye to the placed box.
			Point3dExt boxCenter = worldBox.getCenter();
			Matrix4dExt modelTransform = abstractGizmo.getGeometry().getTransform(false);
			Point3dExt eyeBoxCenter = new Point3dExt(boxCenter);
			
			if (modelTransform != null) {
				modelTransform.transform(eyeBoxCenter);
			}
			
			Vector3Ext viewDirection = VectorMath.direction(from, eyeBoxCenter);
			
			// Compute extents
			Matrix4dExt world2eye = VectorMath.lookAt(from, VectorMath.up(), viewDirection);
			Point22 maxFoV = new Point22();
			
			// Each corner is transformed in place: first by the model transform, then into eye
			// space.
			for (Point3fExt corner : worldBox.getCorners(false)) {
				if (modelTransform != null) {
					modelTransform.transform(corner);
				}
				
				world2eye.transform(corner);
				
				Vector3Ext cornerDirection = new Vector3Ext(corner);
				cornerDirection.normalize();
				
				// A corner with z >= 0 lies on or behind the eye plane, where the angles below are
				// meaningless, so the method falls back to a view-independent selector.
				if (corner.z >= 0) {
					Log.Logs.error(STRINGS[115]);
					return new ViewIndependentSelector(from, null, sampleStepSize);
				}
				
				// Computes horizontal and vertical angles from the view axis. Example: the
				// eye-space corner (1, 0, -1) gives atan2(1, 1) = π/4, so the horizontal field
				// needs 2 × π/4 = 90°.
				Point22 thisCorner = new Point22(Math.atan2(cornerDirection.x, -cornerDirection.z), Math.atan2(cornerDirection.y, -cornerDirection.z));
				
				maxFoV.x = Math.max(maxFoV.x, 2 * Math.abs(thisCorner.x));
				// The vertical field is capped at π.
				maxFoV.y = Math.max(maxFoV.y, Math.min(Math.PI, 2 * Math.abs(thisCorner.y)));
			}
			
			// A field wider than 0.9π (162°) on either axis is too wide for a frustum, so the
			// view-independent selector is used instead.
			if (maxFoV.x > 0.9 * Math.PI || maxFoV.y > 0.9 * Math.PI) {
				return new ViewIndependentSelector(from, null, sampleStepSize);
			}
			
			Log.Logs.debug(String.format(STRINGS[141], maxFoV.x * 180.0 / Math.PI, maxFoV.y * 180.0 / Math.PI));
			
			// The frustum takes half-angles, with near and far planes at 0.1 and 600. The
			// pixel-info predicate passed to the selector always returns false.
			PerspectiveFrustum worldView = new PerspectiveFrustum(from, viewDirection, VectorMath.up(), maxFoV.x / 2, maxFoV.y / 2, 0.1, 600);
			return new ViewDependentSelector(worldView, null, sampleStepSize, 0.0d, pixelInfo -> false, BoundingMode.PROJECT_BB_BERNARD);
		} else if (origin instanceof Element) {
			return new ViewIndependentSelector(from, null, sampleStepSize);
		} else {
			return null;
		}
	}
	
	/**
	 * Runs the compute kernel over the samples written to the sample buffer.
	 *
	 * @param samples     The number of samples in the sample buffer.
	 * @param size        The size of the output image.
	 * @param buildStatus The import result to write errors to.
	 * @return The status
	 */
	private synchronized LoadStatus renderTile(int samples, Dimension size, ImportResult buildStatus) {
		// Zero or negative sample counts succeed without touching the device.
		if (samples <= 0) {
			return LoadStatus.SUCCESS;
		}
		
		// The checks run in order and the first one that fails decides the message. Only an abort
		// maps to ABORT; every other failure returns UNPREPARED.
		LoadStatus status = LoadStatus.UNPREPARED;
		String failureMessage = "";
		
		if (getSettings() == null) {
			failureMessage = STRINGS[103];
		} else if (getSettings().isAborted()) {
			failureMessage = STRINGS[143];
			status = LoadStatus.ABORT;
		} else if (size == null) {
			failureMessage = STRINGS[27];
		} else if (frameOffset < 0) {
			failureMessage = STRINGS[118];
		} else if (kernel == null) {
			failureMessage = STRINGS[6];
		} else if (sampleBuffer == null) {
			failureMessage = STRINGS[28];
		} else if (workBuffer == null) {
			failureMessage = STRINGS[19];
		} else if (resultBuffer == null) {
			failureMessage = STRINGS[86];
		} else if (pixelInfoBuffer == null) {
			failureMessage = STRINGS[63];
		} else if (getSettings().getSampleIndices() == null) {
			failureMessage = STRINGS[30];
		} else if (getSettings().getMaskBuffer() == null) {
			failureMessage = STRINGS[123];
		} else if (getSettings().getDepthBuffer() == null) {
			failureMessage = STRINGS[67];
		} else if (getSettings().getBoundaryBuffer() == null) {
			failureMessage = STRINGS[80];
		} else if (getSettings().getResultMaskBuffer() == null) {
			failureMessage = STRINGS[22];
		} else {
			status = LoadStatus.SUCCESS;
		}
		
		if (status != LoadStatus.SUCCESS) {
			buildStatus.addError(failureMessage);
			return status;
		}
		
		ClBufferView<IntBuffer> selectedPointIndices = getSettings().getSampleIndices();
		
		ProgramException failure = null;
		
		try {
			// Any earlier work on this kernel is finished before its arguments are reset. A
			// failure here skips the remaining steps and falls through to the argument dump below.
			kernel.finish();
		} catch (Exception e) {
			failure = new ProgramException(STRINGS[12], LoadStatus.OCL_KERNEL_ERROR, e);
		}
		
		if (failure == null) {
			try {
				kernel.rewind();
				int surfaceWidth = (int) size.getWidth();
				int surfaceHeight = (int) size.getHeight();
				
				// Arguments are positional: fifteen values whose order must match the kernel's
				// parameter list. They are the sample buffer, sample count, batch size, width,
				// height, work buffer, sample indices, frame offset, current index, result, mask,
				// pixel info, depth, boundary and result mask.
				kernel.putBuffer(this.sampleBuffer).putInt(samples).putInt(batchSize).putInt(surfaceWidth).putInt(surfaceHeight).putBuffer(workBuffer).putBuffer(selectedPointIndices).putInt(frameOffset).putInt(this.getCurrentIndex())
						.putBuffer(this.resultBuffer)
						.putBuffer(getSettings().getMaskBuffer())
						.putBuffer(pixelInfoBuffer)
						.putBuffer(getSettings().getDepthBuffer())
						.putBuffer(getSettings().getBoundaryBuffer()).putBuffer(getSettings().getResultMaskBuffer());
			} catch (Exception e) {
				failure = new ProgramException(STRINGS[126], LoadStatus.OCL_KERNEL_ERROR, e);
			}
		}
		
		// The global size is rounded from the sample count itself, not from the count divided by
		// batchSize.
		int actualSampleWork = getContext().roundWorkSize(this.kernel, samples);
		
		if (failure == null) {
			try {
				// An abort seen just before the launch returns SKIPPED, not ABORT.
				if (getSettings().isAborted()) {
					return LoadStatus.SKIPPED;
				}
				
				// The host sample buffer must be uploaded before the enqueue, or the kernel would
				// read stale samples.
				if (!getContext().uploadBuffer(this.sampleBuffer)) {
					throw new Exception(STRINGS[31]);
				}
				
				kernel.enqueue(0, actualSampleWork, 0, false);
			} catch (Exception e) {
				failure = new ProgramException(STRINGS[84], LoadStatus.OCL_KERNEL_ERROR, e);
			}
		}
		
		// The failure message lists every argument's memory object along with the sizes, and the
		// returned status is the one carried by the ProgramException.
		if (failure != null) {
			buildStatus.addFailure(failure.getMessage() + STRINGS[8] + this.sampleBuffer.getMemory() + STRINGS[3] + samples + STRINGS[134] + batchSize + STRINGS[99] + size.getWidth() + STRINGS[5] + size.getHeight() + STRINGS[18] +
					workBuffer.getMemory() + STRINGS[15] + getSettings().getSampleIndices().getMemory() + STRINGS[107] + frameOffset + STRINGS[110] + this.getCurrentIndex() + STRINGS[135] +
					resultBuffer.getMemory() + STRINGS[104] +
					getSettings().getMaskBuffer().getMemory() + STRINGS[59] +
					pixelInfoBuffer.getMemory() + STRINGS[96] + getSettings().getDepthBuffer().getMemory() + STRINGS[102] +
					getSettings().getBoundaryBuffer().getMemory() + STRINGS[97] + getSettings().getResultMaskBuffer().getMemory(), failure);
			
			return failure.getDetails();
		}
		
		return LoadStatus.SUCCESS;
	}
	
	protected synchronized LoadStatus renderImage(Grid image, @NonNull ImportResult buildStatus) {
		// Fetches the mask and pixel kernels by name. The checks below log failures to the error
		// log rather than to buildStatus.
		ClKernel maskKernel = getContext().getKernel(STRINGS[144]);
		ClKernel pixelKernel = getContext().getKernel(STRINGS[94]);
		
		LoadStatus status = LoadStatus.MASK;
		String failureMessage = "";
		
		if (getSettings() == null) {
			failureMessage = STRINGS[23];
		} else if (getSettings().isAborted()) {
			failureMessage = STRINGS[46];
			status = LoadStatus.ABORT;
		} else if (maskKernel == null) {
			failureMessage = STRINGS[41];
		} else if (pixelKernel == null) {
			failureMessage = STRINGS[106];
		} else if (gradientBuffer == null) {
			failureMessage = STRINGS[116];
		} else if (getSettings().getResultMaskBuffer() == null) {
			failureMessage = STRINGS[129];
		} else {
			status = LoadStatus.SUCCESS;
		}
		
		if (status != LoadStatus.SUCCESS) {
			Log.Logs.error(STRINGS[68] + failureMessage);
			return status;
		}
		
		ProgramException exception = null;
		
		if (image == null) {
			buildStatus.addError(STRINGS[142]);
			return LoadStatus.UNPREPARED;
		}
		
		if (!image.hasSize()) {
			buildStatus.addError(STRINGS[56]);
			return LoadStatus.UNPREPARED;
		}
		
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();
		int totalPixels = imageWidth * imageHeight;
		
		if (totalPixels <= 0) {
			buildStatus.addError(STRINGS[120]);
			return LoadStatus.UNPREPARED;
		}
		
		// The mask kernel gets half a work item per pixel. Example: 640 × 480 = 307200 pixels
		// gives 153600 mask items and 307200 pixel items before rounding.
		int maskWorkItems = getContext().roundWorkSize(maskKernel, totalPixels / 2);
		int pixelWorkItems = getContext().roundWorkSize(pixelKernel, totalPixels);
		
		// The previous work buffer is released so that it can be reallocated for this image's
		// size.
		workBuffer = getContext().release(workBuffer);
		
		int materialCount = App.getInstance().getMaterials().size();
		
		if (materialCount == 0) {
			Log.Logs.error(STRINGS[91]);
		}
		
		// The mask buffer must hold exactly materials × channels × 33 entries. Example: 2
		// materials and 3 channels need a capacity of 198. With no materials the error is only
		// logged, and the capacity must then be 0.
		if (getSettings().getMaskBuffer().getBuffer().capacity() != materialCount * getSettings().getMaterialChannels().size() * 33) {
			buildStatus.addError(STRINGS[33]);
			return LoadStatus.MASK;
		}
		
		// Writes the current geometry's transform and its inverse into the gradient and result
		// buffers. The returned status is not checked.
		renderPassWith(currentGeometry(), null);
		
		ClBufferView<IntBuffer> imageBuffer = null;
		
		try {
			BufferedImage imageData = image.getImage();
			
			// The work buffer holds one float per pixel and is read and written by both kernels.
			imageBuffer = getContext().createImageBuffer(imageData, CLMemory.Mem.READ_ONLY);
			workBuffer = getContext().createDeviceBuffer(totalPixels, ClType.CL_FLOAT, 1, CLMemory.Mem.READ_WRITE);
		} catch (Exception e) {
			exception = new ProgramException(STRINGS[40], LoadStatus.CREATE_BUFFERS, e);
		}
		
		// A missing image buffer is reported before a missing work buffer, and neither check
		// replaces an exception caught earlier.
		if (exception == null && imageBuffer == null) {
			exception = new ProgramException(STRINGS[54], LoadStatus.MASK);
		} else if (exception == null && workBuffer == null) {
			exception = new ProgramException(STRINGS[128], LoadStatus.MASK);
		}

		if (exception == null) {
			try {
				maskKernel.rewind();
				// The mask kernel takes eight positional arguments and the pixel kernel three;
				// both share workBuffer.
				maskKernel.putBuffer(workBuffer).putBuffer(pixelInfoBuffer).putBuffer(imageBuffer).putBuffer(getSettings().getResultMaskBuffer()).putBuffer(gradientBuffer).putBuffer(getSettings().getMaskBuffer()).putInt(imageWidth).putInt(imageHeight);
				pixelKernel.rewind();
				pixelKernel.putBuffer(workBuffer).putInt(imageWidth).putInt(imageHeight);
			} catch (Exception e) {
				exception = new ProgramException(STRINGS[34], LoadStatus.MASK, e);
			}
		}
		
		if (exception == null) {
			try {
				maskKernel.finish();
				// The result mask is uploaded before the mask kernel runs. The pixel kernel runs
				// only after the mask kernel succeeds, so it sees the mask kernel's output in
				// workBuffer.
				if (!getContext().uploadBuffer(getSettings().getResultMaskBuffer())) {
					exception = new ProgramException(STRINGS[10], LoadStatus.OCL_KERNEL_ERROR);
				} else {
					maskKernel.execute(0, maskWorkItems, 0);
				}
			} catch (Exception e) {
				exception = new ProgramException(STRINGS[72], LoadStatus.OCL_KERNEL_ERROR, e);
			}
		}
		
		if (exception == null) {
			try {
				pixelKernel.finish();
				pixelKernel.execute(0, pixelWorkItems, 0);
			} catch (Exception e) {
				exception = new ProgramException(STRINGS[29], LoadStatus.OCL_KERNEL_ERROR, e);
			}
		}
		
		if (exception != null) {
			status = exception.getDetails();
			
			buildStatus.addError(STRINGS[11] + exception.getMessage() + STRINGS[114] + pixelWorkItems + STRINGS[4] + maskWorkItems + STRINGS[38]
					+ (workBuffer != null ? workBuffer.getMemory() : STRINGS[16]) + STRINGS[76]
					+ (pixelInfoBuffer != null ? pixelInfoBuffer.getMemory() : STRINGS[57]) + STRINGS[75]
					+ (gradientBuffer != null ? gradientBuffer.getMemory() : STRINGS[57]) + STRINGS[36]
					+ (getSettings().getResultMaskBuffer() != null ? getSettings().getResultMaskBuffer().getMemory() : STRINGS[57]) + STRINGS[52]
					+ (imageBuffer != null ? imageBuffer.getMemory() : STRINGS[57])
					+ STRINGS[81] + getSettings().getMaskBuffer().getMemory() + STRINGS[26]
					+ imageWidth + STRINGS[140] + imageHeight + STRINGS[88]
					+ Log.getStackTrace(exception.getCause()));
			
			// On failure workBuffer is released, so later calls to renderTile or renderImages
			// report it as missing until renderImage succeeds.
			workBuffer = getContext().release(workBuffer);
		}
		
		Log.Logs.debug(STRINGS[101]);
		// The temporary image buffer is released on every path that gets past the size and mask
		// checks.
		getContext().release(imageBuffer);
		
		return status;
	}
	
	@NonNull
	protected abstract Geometry2 currentGeometry();
	
	public void writeDebugImage(ClBufferView<FloatBuffer> buffer, Grid image) {
		// The source image is written before the buffer is read, so it is saved even when the read
		// fails and the method returns early.
		ColorConverter.writeImage(image.getImage(), STRINGS[60]);
		
		if (!getContext().readBuffer(buffer, true)) return;
		
		int width = image.getWidth();
		int height = image.getHeight();
		
		BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		
		FloatBuffer data = buffer.getBuffer();
		
		for (int index = 0; index < width * height; index++) {
			float value = data.get(index);
			// x holds the row and y the column, which is why setRGB receives (y, x). Example:
			// width 4 and index 6 give row 1, column 2.
			int x = index / width;
			int y = index % width;
			
			if (value == 0.0f) {
				result.setRGB(y, x, Color.BLACK.getRGB());
			} else if (value == Float.POSITIVE_INFINITY) {
				result.setRGB(y, x, Color.CYAN.getRGB());
			} else if (value == Float.NEGATIVE_INFINITY) {
				result.setRGB(y, x, Color.RED.getRGB());
			} else if (value > 0.0f) {
				result.setRGB(y, x, Color.GREEN.getRGB());
			} else if (value < 0.0f) {
				result.setRGB(y, x, Color.YELLOW.getRGB());
			} else if (Float.isNaN(value)) {
				result.setRGB(y, x, Color.GRAY.getRGB());
			} else {
				result.setRGB(y, x, Color.PINK.getRGB());
			}
		}
		
		ColorConverter.writeImage(result, STRINGS[71]);
	}
	
	/**
	 * Performs single frame work: builds the sample histogram and runs every pass of the layer.
	 *
	 * @param layer      The render pass to run.
	 * @param buildState The import result to write to. This will contain exceptions & stack traces related to the operation.
	 * @param startTime  The sample budget factor passed to the histogram.
	 * @param state      The preview state.
	 * @return The resulting preview state.
	 */
	protected final synchronized PreviewState renderFrame(RenderPass layer, @NonNull ImportResult buildState, long startTime, PreviewState state) {
		// A state that is not ready returns UNPREPARED before any cleanup is done.
		if (!state.isReady()) {
			return PreviewState.of(LoadStatus.UNPREPARED);
		}

		if (this.kernel == null) {
			// A missing kernel triggers context cleanup before COMPILE_FAILED is returned.
			getContext().cleanup();
			buildState.addError(STRINGS[62]);
			
			return PreviewState.of(LoadStatus.COMPILE_FAILED);
		}
		
		// startTime is passed as the budget factor that buildSamples multiplies by the per-mode
		// sample limit.
		Histogram histogram = buildSamples(layer, startTime);
		
		// Zero selected samples only reports progress -1 with a message; the passes still run.
		if (histogram.getSelectedCount() == 0L) {
			buildState.accept(-1.0f, LocalizedString.format(STRINGS[53], new Object[0]));
		}
		
		ByteBuffer samples = sampleBuffer.getBuffer();
		// The sample buffer starts at position 0, so each flush counts only the bytes written
		// since the last one.
		samples.rewind();
		AtomicLong written = new AtomicLong(0L);
		
		LoadStatus status = runPasses(layer, createRenderTask(state.getOutput(), buildState, histogram, samples, written));
		
		if (status != LoadStatus.SUCCESS) {
			return PreviewState.of(status);
		}
		
		// A written total above the selected count is only a warning. The two numbers are joined
		// by the message and an empty string, with no separator between them.
		if (written.get() > histogram.getSelectedCount()) {
			buildState.addWarning(STRINGS[83] + written.get() + "" + histogram.getSelectedCount());
		}

		if (getSettings().isAborted()) {
			status = LoadStatus.ABORT;
		} else {
			status = LoadStatus.SUCCESS;
		}
		
		return state.withStatus(status);
	}
	
	private final Supplier<LoadStatus> createRenderTask(@NonNull BufferedImage image, @NonNull ImportResult buildState, Histogram histogram, ByteBuffer samples, AtomicLong written) {
		return () -> {
			if (getSettings().isAborted()) {
				return LoadStatus.ABORT;
			}
			
			// position / 20 gives the number of whole samples waiting. Example: position 200 means
			// 10 samples.
			int position = samples.position();
			
			if (position == 0) {
				// There's nothing new.
				return LoadStatus.SUCCESS;
			}

			int written1 = position / 20;
			// Rewinding lets writeSample refill the buffer from the start while the running total
			// accumulates in written.
			samples.rewind();
			long writtenTotal = written.addAndGet(written1);
			
			Log.Logs.debug(STRINGS[21] + written1);
			// Progress is the written total as a percentage of the selected count. With a selected
			// count of 0 the float division gives +∞ before clamping.
			buildState.accept(CollectionUtil.clamp(100.0f * writtenTotal / histogram.getSelectedCount(), 0.0f, 100.0f), writtenTotal + LocalizedString.format(STRINGS[61], new Object[0]));
			
			return renderTile(written1, new Dimension(image.getWidth(), image.getHeight()), buildState);
		};
	}
	
	private final Predicate<DataNode2> createSampleFilter(ByteBuffer samples, Supplier<LoadStatus> renderer, Predicate<PositionedColor> filter) {
		return pixelInfo -> {
			DataNode2 node = pixelInfo;
			
			// With no filter every sample of the node is written; otherwise only samples that pass
			// the filter are written.
			if (filter == null) {
				for (PositionedColor sample : (Iterable<PositionedColor>) node::iterator2) {
					writeSample(samples, renderer, sample);
				}
			} else {
				for (PositionedColor sample : (Iterable<PositionedColor>) node::iterator2) {
					if (filter.test(sample)) {
						writeSample(samples, renderer, sample);
					}
				}
			}
			
			// The node is unloaded after all its samples have been copied. The predicate returns
			// false once the settings report an abort.
			node.unload();
			
			return !getSettings().isAborted();
		};
	}
	
	private final void writeSample(ByteBuffer sampleBuffer, Supplier<LoadStatus> renderer, PositionedColor pixel) {
		int written = sampleBuffer.position();
		
		// The buffer is flushed when fewer than 20 bytes remain, which guarantees room for one
		// full record. A failed flush aborts the settings and throws, which unwinds out of the
		// predicate that called it.
		if ((sampleBuffer.capacity() - written) < 20) {
			LoadStatus status = renderer.get();
			
			if (status != LoadStatus.SUCCESS) {
				getSettings().abort();
				
				String error;
				
				// cancellation has its own LoadStatus code
				if (status == LoadStatus.ABORT) {
					error = STRINGS[138];
				} else {
					error = STRINGS[136] + status;
				}
				
				throw new ProgramException(error, status);
			}
		}
		
		try {
			// Writes one 20-byte record in the ByteBuffer's byte order. The field order must match
			// the layout that the sampling kernel reads.
			sampleBuffer
					.putFloat(pixel.getFloatX())
					.putFloat(pixel.getFloatY())
					.putFloat(pixel.getFloatZ())
					.putInt(pixel.getArgb())
					.putInt(pixel.getLayer());
		} catch (Exception e) {
			throw new ProgramException(STRINGS[1], LoadStatus.CREATE_BUFFERS, e);
		}
	}
	
	private final Predicate<DataNode2> combinePredicates(Pickable areaSelector, Predicate<DataNode2> sampleSelector) {
		return pixelInfo -> {
			// The area selector runs first and short-circuits, so the sample filter writes samples
			// only for nodes it accepts.
			if (!areaSelector.test(pixelInfo)) {
				return false;
			}
			
			return sampleSelector.test(pixelInfo);
		};
	}
	
	private final LoadStatus runPasses(RenderPass layer, Supplier<LoadStatus> renderer) {
		for (final FilterSource effectPass : layer.getSources()) {
			final Pickable sampleSelector = effectPass.createSelector(layer.getSelector());
			
			// This writes the source's own transforms, and the next call writes the same two
			// buffers again. The values left for the kernel therefore come from the effect
			// projector and the layer transform.
			LoadStatus status = renderPass(effectPass);
			
			if (status != LoadStatus.SUCCESS) {
				return status;
			}
			
			status = renderPassWith(effectPass.getEffectProjector(), layer.getTransform());
			
			if (status != LoadStatus.SUCCESS) {
				return status;
			}
			
			// The filter is built over the shared sample buffer, with the source's sample
			// predicate for a null node.
			final Predicate<DataNode2> filter = createSampleFilter(this.sampleBuffer.getBuffer(), renderer, effectPass.predicateFor((DataNode2) null));
			Predicate<DataNode2> predicate = null;
			
			if (filter != null) {
				predicate = combinePredicates(sampleSelector, filter);
			}
			
			if (filter != null && predicate != null) {
				status = effectPass.project(predicate);
			} else {
				status = LoadStatus.PROJECTION;
			}

			// A projection that succeeds but was aborted is still treated as a failure, and every
			// failure releases all buffers.
			if (status == LoadStatus.SUCCESS && getSettings().isAborted()) {
				status = LoadStatus.ABORT;
			}
			
			if (status != LoadStatus.SUCCESS) {
				Log.Logs.error(STRINGS[45]);
				
				releaseBuffers();
				
				return status;
			}
			
			// Flushes the samples left over from this source before the next source rewrites the
			// transforms.
			status = renderer.get();
			
			if (status != LoadStatus.SUCCESS) {
				Log.Logs.error(STRINGS[17]);
				return status;
			}
		}
		
		return LoadStatus.SUCCESS;
	}
	
	/**
	 * Gets the list of passes that should be called in this frame.
	 *
	 * @param isColorMode Whether to collect the filter sources from the scene elements instead of the application.
	 * @return A list of all passes.
	 */
	protected final List<FilterSource> collectPasses(boolean isColorMode) {
		List<FilterSource> effectPasses;
		
		// Outside colour mode the application's list is returned as is. In colour mode a new list
		// collects the palette filter source of each item whose scene is a Geometry2 with a
		// palette.
		if (!isColorMode) {
			effectPasses = App.getInstance().getFilterSources();
		} else {
			effectPasses = new ArrayList<>();
			
			for (final SceneElement geometry : getSettings().getItems()) {
				if (geometry.getScene() instanceof Geometry2 layer && layer.getPalette() != null) {
					effectPasses.add(layer.getPalette().getFilterSource());
				}
			}
		}
		
		return effectPasses;
	}
	
	/**
	 * Prepares the frame data for sampling and reads back the frame offset.
	 *
	 * @param data  The frame data.
	 * @param layer The layer index; negative values leave the current index unchanged.
	 * @return The load status.
	 */
	private final LoadStatus prepareSampling(Palette2 data, int layer) {
		Geometry2 renderedEdit = data.getGeometry();
		Geometry2 currentEdit = currentGeometry();
		
		// A non-negative layer is replaced by the work item count when the current geometry is the
		// rendered one, and by 0 otherwise. A negative layer is passed on unchanged and leaves
		// currentIndex as it is.
		if (layer >= 0) {
			layer = currentEdit == renderedEdit ? getWorkItemCount() : 0;
			setCurrentIndex(layer);
		}
		
		// A failed frame preparation zeroes the offset and releases every buffer. A negative
		// offset only logs an error and keeps the buffers.
		if (!(getSettings().prepareFrame(data, null, layer))) {
			frameOffset = 0;
			releaseBuffers();
			return LoadStatus.CREATE_BUFFERS;
		}
		
		frameOffset = getSettings().getFrameOffset();
		
		if (frameOffset < 0) {
			Log.Logs.error(STRINGS[105] + frameOffset);
			return LoadStatus.CREATE_BUFFERS;
		}
		
		return LoadStatus.SUCCESS;
	}
	
	protected abstract int getWorkItemCount();
	
	private static Histogram buildSamples(RenderPass layer, long maxSamples) {
		long start = System.currentTimeMillis();
		
		final Pickable selectLambda = layer.getSelector();
		
		// Eye-based selectors use 4 samples, all others MAX_SAMPLES. The budget is that limit
		// times the factor passed in; for example, 50 × 1000 gives 50000.
		int optimalSamples = selectLambda.getMode() == BoundingMode.EYE_BASED ? 4 : MAX_SAMPLES;
		
		final int maxSampleLimit = optimalSamples;
		
		List<FilterSource> passes = layer.getSources();
		
		maxSamples = maxSampleLimit * maxSamples;
		
		Histogram histogram = new Histogram(MAX_SAMPLES, passes);
		histogram.build(selectLambda);
		long end = System.currentTimeMillis();
		
		// With no estimated samples the histogram is returned without a budget being set.
		if (histogram.getEstimatedCount() == 0) {
			Log.Logs.error(STRINGS[77]);
			return histogram;
		}
		
		histogram.setBudget(maxSamples);
		
		// Starting the count at 1 keeps the percentage finite when no source has any points.
		double maxProfileCount = 1;
		
		for (final FilterSource profile : passes) {
			maxProfileCount += profile.getData().getPointCount();
		}
		
		double normalized = 100.0f * histogram.getSelectedCount() / maxProfileCount;
		
		// Selected, total and estimated counts are logged in millions, along with the build time
		// in milliseconds.
		Log.Logs.info(String.format(STRINGS[13], selectLambda.getMode(), histogram.getSelectedCount() / 1_000_000d, maxProfileCount / 1_000_000d, normalized, histogram.getSamplesPerPixel(), histogram.getEstimatedCount() / 1_000_000d, end - start));

		return histogram;
	}
	
	@Deprecated
	public abstract boolean isInverted();
	
	/**
	 * Maps the rendered results into the given images.
	 *
	 * @param image       The image that receives the point data.
	 * @param imageOutput The image that receives the boundary mask.
	 * @param buildStatus The import result to write to. This will contain any generated error messages and status.
	 * @return The final load status.
	 */
	protected final synchronized LoadStatus renderImages(BufferedImage image, BufferedImage imageOutput, @NonNull ImportResult buildStatus) {
		LoadStatus status = LoadStatus.UNPREPARED;
		String failureMessage = "";
		
		if (getSettings() == null) {
			failureMessage = STRINGS[37];
		} else if (getSettings().isAborted()) {
			failureMessage = STRINGS[125];
			status = LoadStatus.ABORT;
		} else if (image == null) {
			failureMessage = STRINGS[49];
		} else if (imageOutput == null) {
			failureMessage = STRINGS[14];
		} else if (pixelInfoBuffer == null) {
			failureMessage = STRINGS[122];
		} else if (workBuffer == null) {
			failureMessage = STRINGS[111];
		} else if (gradientBuffer == null) {
			failureMessage = STRINGS[32];
		} else if (getSettings().getDepthBuffer() == null) {
			failureMessage = STRINGS[44];
		} else if (getSettings().getBoundaryBuffer() == null) {
			failureMessage = STRINGS[64];
		} else if (isInverted() != (getCurrentIndex() == -1)) {
			failureMessage = STRINGS[69] + getCurrentIndex();
		} else {
			status = LoadStatus.SUCCESS;
		}
		
		if (status != LoadStatus.SUCCESS) {
			buildStatus.addError(STRINGS[66] + failureMessage);
			return status;
		}
		
		ClBufferView<IntBuffer> imageBuffer = null;
		ClBufferView<IntBuffer> boundaryBuffer = null;
		
		int imageWidth = image.getWidth();
		int imageHeight = image.getHeight();

		ClUtil oclu = getContext();
		ClKernel kernel = oclu.getKernel(STRINGS[137]);

		// A missing kernel sets COMPILE_FAILED, which skips the launch and readback. The buffers
		// are still created and released, and a creation failure replaces this status with
		// CREATE_BUFFERS.
		if (kernel == null) {
			buildStatus.addError(STRINGS[9]);
			status = LoadStatus.COMPILE_FAILED;
		}

		int work = imageWidth * imageHeight;
		int actualSampleWork = getContext().roundWorkSize(kernel, work);

		try {
			// Both output buffers hold four unsigned bytes per pixel and are write-only for the
			// device.
			imageBuffer = getContext().createTypedBuffer(work, ClType.CL_UCHAR, 4, new CLMemory.Mem[]{CLMemory.Mem.WRITE_ONLY});
			boundaryBuffer = getContext().createTypedBuffer(work, ClType.CL_UCHAR, 4, new CLMemory.Mem[]{CLMemory.Mem.WRITE_ONLY});
		} catch (Exception e) {
			buildStatus.addError(STRINGS[48] + e.getMessage() + "\n" + Log.getStackTrace(e));
			status = LoadStatus.CREATE_BUFFERS;
		}
		if (status == LoadStatus.SUCCESS) {
			try {
				buildStatus.setStatus(STRINGS[119]);
				kernel.rewind();
				// The ten positional arguments must match the kernel's parameter order;
				// currentIndex comes last.
				kernel.putBuffer(imageBuffer).putBuffer(boundaryBuffer).putBuffer(pixelInfoBuffer).putBuffer(workBuffer).putBuffer(gradientBuffer).putInt(imageWidth).putInt(imageHeight).putBuffer(getSettings().getDepthBuffer()).putBuffer(getSettings().getBoundaryBuffer()).putInt(getCurrentIndex());
				kernel.execute(0, actualSampleWork, 0);
			} catch (Exception e) {
				
				failureMessage = STRINGS[82] + e.getMessage() + "\n" + Log.getStackTrace(e) + "\n"
						+ STRINGS[58] + actualSampleWork
						+ STRINGS[98] + imageBuffer.getMemory()
						+ STRINGS[70] + boundaryBuffer.getMemory()
						+ STRINGS[42] + pixelInfoBuffer.getMemory()
						+ STRINGS[100] + workBuffer.getMemory()
						+ STRINGS[127] + gradientBuffer.getMemory()
						+ STRINGS[95] + imageWidth
						+ STRINGS[51] + imageHeight
						+ STRINGS[35] + getSettings().getDepthBuffer().getMemory()
						+ STRINGS[79] + getSettings().getBoundaryBuffer().getMemory()
						+ STRINGS[2] + getCurrentIndex();
				
				buildStatus.addError(failureMessage + STRINGS[87]);
				buildStatus.setException(e);

				status = LoadStatus.OCL_KERNEL_ERROR;
			}
		}
		
		if (status == LoadStatus.SUCCESS) {
			Log.Logs.debug(STRINGS[25]);
			
			try {
				if (image == null) {
					Log.Logs.error(STRINGS[131]);
				}

				buildStatus.setStatus(STRINGS[139]);
				// The point image is read from imageBuffer and the boundary mask from
				// boundaryBuffer.
				getContext().readImage(image, imageBuffer);
				getContext().readImage(imageOutput, boundaryBuffer);
			} catch (Exception e) {
				buildStatus.addError(STRINGS[109] + e.getMessage() + "\n" + Log.getStackTrace(e));
				status = LoadStatus.DL_BUFFERS;
			}
		}
		
		// Both temporary buffers are released on every path that reaches this point.
		getContext().release(imageBuffer);
		getContext().release(boundaryBuffer);
		
		return status;
	}
	
	private final void uploadMask(BufferedImage inputImage, BufferedImage inputMask, int layerCount) {
		ClUtil oclu = ClUtil.getInstance();
		ClKernel kernel = oclu.getKernel(STRINGS[92]);

		// The work size comes from the mask's pixel count, and the boundary buffer is sized to the
		// rounded work units.
		int work = inputMask.getWidth() * inputMask.getHeight();
		int workUnits = oclu.roundWorkSize(kernel, work);
		ClBufferView<IntBuffer> maskBuffer = null;
		ClBufferView<ByteBuffer> boundaryBuffer = null;
		
		try {
			maskBuffer = getContext().createIntImageBuffer(inputMask, CLMemory.Mem.READ_WRITE);
			boundaryBuffer = oclu.createHostBuffer(workUnits, ClType.CL_CHAR, 1, CLMemory.Mem.READ_ONLY);
		} catch (Exception e) {
			// Whichever buffer was already created is released before returning.
			Log.Logs.error(STRINGS[0] + e.getMessage() + "\n" + Log.getStackTrace(e));
			getContext().release(maskBuffer);
			getContext().release(boundaryBuffer);
			return;
		}
		
		IntBuffer pixels = maskBuffer.getBuffer();
		ByteBuffer boundary = boundaryBuffer.getBuffer();
		
		try {
			// Each mask pixel becomes one boundary byte: 1 when the pixel is non-zero, 0
			// otherwise. Example: the pixels 0, 0xFF000000 and 0 give the bytes 0, 1, 0.
			for (int i = 0; i < pixels.capacity(); i++) {
				int pixel = pixels.get();
				boolean result = pixel != 0;
				boundary.put(result ? (byte) 1 : 0);
			}
			
			if (!oclu.writeBuffer(boundaryBuffer, false)) {
				throw new Exception(STRINGS[124]);
			}
		} catch (Exception e) {
			Log.Logs.error(STRINGS[7] + e.getMessage() + "\n" + Log.getStackTrace(e));
			return;
		}
		
		try {
			kernel.rewind();
			// The mask kernel receives the mask, the boundary bytes, the size, and then 3, 0.5f
			// and 0.9f. The result is read back into inputMask itself.
			kernel.putBuffer(maskBuffer).putBuffer(boundaryBuffer).putInt(inputMask.getWidth()).putInt(inputMask.getHeight())
					.putInt(3)
					.putFloat(0.5f)
					.putFloat(0.9f);
			kernel.execute(0, workUnits, 0);
			getContext().readImage(inputMask, maskBuffer);
		} catch (Exception e) {
			Log.Logs.error(STRINGS[65] + e.getMessage() + "\n" + Log.getStackTrace(e));
			return;
		}
		
		getContext().release(boundaryBuffer);
		getContext().release(maskBuffer);
	}
}
