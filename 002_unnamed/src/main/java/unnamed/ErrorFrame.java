/*
 * Describes one frame of an error report: a kind plus a position stored as an IntPoint whose x is
 * the column and y is the line. The shorter constructors fill a missing line or column with -1.
 * toString and toStackTraceElement expose only the kind name and the line.
 */
package unnamed;

import annotations.NonNull;

import geometry.IntPoint;

import java.util.Objects;

/**
 * Represents a stack frame of an error state. Instances are returned by {@link ErrorReport#getFrames}.
 *
 * @see ErrorReport
 * @see ErrorReport#getFrames
 */
public class ErrorFrame {

  public ErrorFrame(@NonNull Kind kind, int line, int col) {
    this.kind = Objects.requireNonNull(kind);
    // IntPoint takes the column first, so x holds the column and y the line, and the getters read
    // them back that way.
    position = new IntPoint(col, line);
  }
  public ErrorFrame(@NonNull Kind kind, @NonNull IntPoint pos) { this(kind, pos.y, pos.x); }
  public ErrorFrame(@NonNull Kind kind) { this(kind, -1, -1); }
  public ErrorFrame(@NonNull Kind kind, int line) { this(kind, line, -1); }

  public int getLine() { return position.y; }
  public int getColumn() { return position.x; }
  public @NonNull Kind getKind() { return kind; }

  @Override public String toString() {
    return String.format(format, kind.getName(), getLine());
  }

  public StackTraceElement toStackTraceElement() {
    // Only the line number is carried over; the class, method and file names are empty strings.
    return new StackTraceElement("", "",  "", position.y);
  }

  protected @NonNull Kind kind = Kind.UNDEFINED;
  protected @NonNull IntPoint position;

  private static final String format = decode("", 125);

  /** Decodes an encoded string constant. */
  private static String decode(String chunk, int seed) {
    char[] chars = chunk.toCharArray();
    int i = 0;
    do {
      int mask;
      switch (i % 7) {
        case 0: mask = 100; break;
        case 1: mask = 120; break;
        case 2: mask = 8; break;
        case 3: mask = 14; break;
        case 4: mask = 21; break;
        case 5: mask = 52; break;
        default: mask = 117; break;
      }
      chars[i] = (char) (chars[i] ^ (seed ^ mask));
      i++;
    } while (i < chars.length);
    return new String(chars).intern();
  }
}
