/*
 * Supplies pixel items for one element as a LineSource. The constructor reads three bands from the
 * element's store and keeps the channel, filter, value range and flag bits, and iterator builds a
 * PixelIterator from them. getEstimate returns a value stored by setCachedValue or computeValue
 * when there is one, and otherwise a rough size squared over two. computeValue counts the items a
 * PixelIterator yields and scales that count by the ratio of the first band's pixel area to the
 * fourth band's. The flag constants are bits combined with OR and are set in the static block
 * after the message templates are built.
 */
package unnamed;

import app.core.Band;
import geometry.Tuple3;

import java.awt.Rectangle;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;

public class PixelSource implements LineSource {
  private final Band firstBand;
  private final Band secondBand;
  private final Band thirdBand;
  private final Element element;
  private final RecordFilter filter;
  private final int channel;
  private final DoubleRange range;
  /**
   * Null until setCachedValue or computeValue runs; while it is null, getEstimate falls back to a
   * size-based guess.
   */
  private Long cachedValue = null;
  private int flags;

  private static final String[] messageTemplates;

  public static double computeScale(final PixelSource source){
    // Example: a range centred on 200 gives 0.005 * 200 / 10 = 0.1.
    return 0.5e-2 * source.range.getCenter() / 10;
  }

  public static int flagOne;
  public static int flagTwo;
  public static int flagThree;
  public static int flagFour;
  public static int flagFive;

  // Decodes the message templates, then sets the flag values.
  static {
    // Three templates: index 0 is used by describe, 1 by the constructor's error and 2 by the
    // computeValue log message.
    final String[] table = new String[3];
    int count = 0;
    final String data = "";
    final int dataLength = "".length();
    char chunkLength = '\u0019';
    int offset = -1;

    while (true) {
      offset++;
      final char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
      int index = 0;

      do {
        final int mask;

        switch (index % 7) {
          case 0:
            mask = 51;
            break;
          case 1:
            mask = 46;
            break;
          case 2:
            mask = 25;
            break;
          case 3:
            mask = 87;
            break;
          case 4:
            mask = 118;
            break;
          case 5:
            mask = 52;
            break;
          default:
            mask = 106;
            break;
        }

        // Each char is XOR-ed with 25 XOR a mask that repeats every seven positions.
        chars[index] = (char) (chars[index] ^ (25 ^ mask));
        index++;
      } while (index < chars.length);

      table[count++] = new String(chars).intern();

      if ((offset += chunkLength) >= dataLength) {
        break;
      }

      // The char right after each chunk gives the next chunk's length, and the offset++ at the top
      // of the loop skips it.
      chunkLength = data.charAt(offset);
    }

    messageTemplates = table;
    // Each flag is a distinct bit, so they can be combined, as in flagOne | flagFour = 9, and
    // tested separately.
    flagOne = 1;
    flagTwo = 2;
    flagThree = 4;
    flagFour = 8;
    flagFive = 16;
  }

  /**
   * Instantiates a new pixel source.
   *
   * @param element the element
   * @param filter the filter
   * @param channel the channel
   * @param min the min
   * @param max the max
   * @param centered the centered
   */
  public PixelSource(Element element, RecordFilter filter, final int channel, final double min, final double max, final boolean centered) {
    // centered picks flagOne (1) and otherwise flagTwo (2), and flagFour (8) is always added,
    // giving 9 or 10.
    this(element, filter, channel, min, max,
        (centered ? PixelSource.flagOne : PixelSource.flagTwo) | PixelSource.flagFour);
  }

  /**
   * Instantiates a new pixel source.
   *
   * @param element the element
   * @param filter the filter
   * @param channel the channel
   * @param min the min
   * @param max the max
   * @param flags the flags
   */
  public PixelSource(Element element, RecordFilter filter, final int channel, final double min, final double max, final int flags) {
    final ImageStore store = element.getStore();

    // The bands below come from the store, so a missing store is rejected before any field is set.
    if (store == null) {
      throw new IllegalArgumentException(messageTemplates[1] + element.getName());
    }

    this.firstBand = store.getBand(Bands.FIRST_BAND);
    this.secondBand = store.getBand(Bands.SECOND_BAND);
    this.thirdBand = store.getBand(Bands.THIRD_BAND);
    this.flags = flags;
    this.element = element;
    this.filter = filter;
    this.channel = channel;
    this.range = new DoubleRange(min, max);
  }

  /**
   * Sets the cached value.
   *
   * @param value the new cached value
   */
  public void setCachedValue(final long value) {
    this.cachedValue = value;
  }

  @Override
  public Stream<Item> stream(final int step, final boolean newFlags) {
    // Null items from the inherited stream are dropped.
    return LineSource.super.stream(step, newFlags).filter(Objects::nonNull);
  }

  /**
   * Compute value.
   */
  public void computeValue() {
    final String key = Context.optimize();
    final ImageStore store = this.element.getStore();

    if (store == null) {
      Log.logger.error(messageTemplates[2] + this.element.getName());
      return;
    }

    final Band fromBand = store.getBand(Bands.FIRST_BAND);
    final Band toBand = store.getBand(Bands.FOURTH_BAND);

    // Starts at one rather than zero, so the count is at least one even when the iterator yields
    // nothing.
    long count = 1;

    try {
      final PixelIterator iterator = new PixelIterator(this.element, null, this.filter, this.channel, this.range,
          false, PixelSource.flagOne | PixelSource.flagFour);

      // Without a key the first item is read before checking hasNext.
      if (key == null && iterator.next() != null) {
        count++;
      }

      while (iterator.hasNext()) {
        if (iterator.next() != null) {
          count++;
        }
      }
    }
    catch (final Exception e) {
      // The error is logged and counting stops, and the estimate below still uses the count
      // reached so far.
      Log.logger.error(Log.describe(e));
    }

    // Example: 50 non-null items give a count of 51; with a 1000x1000 first band and a 100x100
    // fourth band the ratio is 100, so 5100 is cached.
    this.cachedValue = (long) (count * ((double) (fromBand.getWidth() * fromBand.getHeight()) / (toBand.getWidth() * toBand.getHeight())));
  }

  @Override
  public long getEstimate() {
    final String key = Context.optimize();

    if (this.cachedValue != null) {
      return this.cachedValue;
    }

    // With a null key the element count is used in both branches; otherwise a first band wider
    // than one pixel supplies its width.
    int size;

    if (this.firstBand.getWidth() > 1) {
      size = this.firstBand.getWidth();

      if (key == null) {
        size = this.element.getCount();
      }
    }
    else {
      size = this.element.getCount();
    }

    // Example: a size of 100 gives 100 * 100 / 2 = 5000, computed in int before it is widened to
    // long.
    return size * size / 2;
  }

  @Override
  public CompletableFuture<Boolean> prepare() {
    // There is nothing to prepare, so an already completed future holding true is returned.
    return CompletableFuture.completedFuture(true);
  }

  @Override
  public BoundingBox bounds(final Settings settings, final UnaryOperator<Item> map) {
    // When settings are enabled, the box is the element origin grown by an amount looked up by the
    // element's name; otherwise the inherited bounds apply.
    if (Objects.nonNull(settings) && settings.enabled) {
      final BoundingBox box = new BoundingBox();

      box.add((Tuple3) this.element.getOrigin());
      box.expand(settings.getDouble(element.getName()));

      return box;
    }
    else {
      return LineSource.super.bounds(settings, map);
    }
  }

  @Override
  public Iterator<Item> iterator(final int step) {
    // Each call builds a new iterator with a null selection rectangle.
    return createIterator(this.element, null, this.filter, this.channel, this.range, this.flags);
  }

  @Override
  public boolean supportsFirst() {
    // Needs the first band plus the second or third; supportsSecond applies the same rule to
    // presence instead of validity.
    return firstBand.isValid() && (secondBand.isValid() || thirdBand.isValid());
  }

  @Override
  public boolean supportsSecond() {
    return firstBand.isPresent() && (secondBand.isPresent() || thirdBand.isPresent());
  }

  @Override
  public String describe() {
    // Template 0 receives the element name, range minimum and range maximum as arguments 0, 1 and
    // 2.
    return MessageFormat.format(messageTemplates[0], element.getName(), range.getMin(), range.getMax());
  }

  private static PixelIterator createIterator(final Element element, final Rectangle selection, final RecordFilter filter, final int channel, final DoubleRange range, final int flags) {
    // Differs from the iterator built in computeValue in passing true for the boolean argument and
    // in using the caller's flags.
    return new PixelIterator(element, selection, filter, channel, range, true, flags);
  }
}
