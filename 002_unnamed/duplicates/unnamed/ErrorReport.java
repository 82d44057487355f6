package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/**
 * Represents an error state of one or more operations. Manages a {@link Deque} of
 * {@link ErrorFrame}s, an {@link Exception} to be stored in the error state,
 * and an auxiliary {@link Item4}.
 */
public class ErrorReport {

  public @NonNull Deque<ErrorFrame> getFrames() { return frames; }

  public void setError(@Nullable2 Exception exc) { error = exc; }
  public @Nullable2 Exception getError() { return error; }

  public boolean hasError() { return (getError() != null); }
  public boolean hasFrames() { return !getFrames().isEmpty(); }

  public boolean isOk() { return (!hasFrames() && !hasError()); }

  public @NonNull String getErrorMessage() {
    return (getError() == null ? "" : getError().getMessage());
  }
  public @NonNull Item4 getStatus() { return status; }
  public @NonNull Item4 getCurrentStatus() { return currentStatus; }

  public @NonNull File getFile() { return file; }
  public void setFile(@Nullable2 File file) { this.file = file; }

  public boolean isStatusFailed() { return status.isFailed(); }

  public boolean setCurrentStatus(@NonNull Item4 value) {
    if (value == null) { return false; }
    currentStatus = value;
    return true;
  }

  /**
   * Creates a report for the given source file.
   *
   * @param file  the source file to store
   */
  public ErrorReport(File file) { this.file = file; }

  public ErrorReport(@Nullable2 Exception exc) {
    this((File)null);
    setError(exc);
  }

  public boolean reportIfNeeded(boolean forceLog) {
    boolean result = isOk();
    if (!result || forceLog) {
      report(null);
    }
    return result;
  }

  public void report(MultiValueStore exceptions) {
    Counter2[] guard = ConfigParser.getGuard();
    if (isOk()) {
      Log.logger.info(messages[0]);
      if (exceptions != null) {
        exceptions.addEntry(MultiValueStore.debugTag, messages[3]);
      }
      return;
    }

    if (exceptions != null) {
      exceptions.addEntry(Level2.ERROR.getName(), messages[2]); }
    boolean traced = true;
    if (getError() instanceof ValidationException) {
      Log.logger.error(getError().getMessage() + "\n");
      // the stack trace follows only when a store is given and the guard is set
      traced = false;
      if (exceptions != null) {
        exceptions.addEntry(MultiValueStore.debugTag,
            messages[1] + getError().getMessage());
        traced = (guard != null);
      }
    }
    if (traced && getError() != null) {
      Log.logger.error(Log.stackTrace(getError()));
    }
    if (hasFrames()) {
      Log.logger.error(formatFrames());
    }
  }

  private String formatFrames() {
    Counter2[] guard = ConfigParser.getGuard();
    StringBuilder builder = new StringBuilder();
    // with a guard set, the first frame is taken without checking for one
    boolean guarded = (guard == null);
    Iterator<ErrorFrame> iterator = getFrames().iterator();
    while (!guarded || iterator.hasNext()) {
      builder.append(iterator.next() + "\n");
      guarded = true;
    }
    return builder.toString();
  }

  /**
   * Reverts to initial state by clearing the frames, setting the error to {@code null}
   * and resetting the status.
   */
  public void reset() {
    frames.clear();
    error = null;
    status.reset();
    currentStatus = status;
  }

  protected @NonNull Deque<ErrorFrame> frames = new ArrayDeque<>();
  /**
   * The exception stored in the error state. Can be null.
   */
  protected @Nullable2 Exception error;

  /**
   * The initial status.
   */
  protected @NonNull Item4 status = new DefaultItem();
  /**
   * The current status, starting as the initial status.
   */
  protected @NonNull Item4 currentStatus = status;
  /**
   * The associated source file.
   */
  protected @Nullable2 File file;

  private static final String[] messages = new String[4];
  static {
    String text = "";
    int tabIdx = 0;
    char step = '\u0016';
    int length = text.length();
    int pos = -1;
    boolean secondPart = false;
    while (true) {
      pos++;
      messages[tabIdx++] = decode(text.substring(pos, pos + step), secondPart ? 119 : 7);
      if ((pos += step) < length) {
        step = text.charAt(pos);
      } else if (secondPart) {
        break;
      } else {
        // continue with the second encoded block
        text = "";
        length = text.length();
        step = '9';
        pos = -1;
        secondPart = true;
      }
    }
  }

  /** Decodes an encoded string constant. */
  private static String decode(String chunk, int seed) {
    char[] chars = chunk.toCharArray();
    int i = 0;
    do {
      int mask;
      switch (i % 7) {
        case 0: mask = 88; break;
        case 1: mask = 10; break;
        case 2: mask = 60; break;
        case 3: mask = 33; break;
        case 4: mask = 70; break;
        case 5: mask = 82; break;
        default: mask = 32; break;
      }
      chars[i] = (char) (chars[i] ^ (seed ^ mask));
      i++;
    } while (i < chars.length);
    return new String(chars).intern();
  }
}
