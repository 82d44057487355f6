/*
 * Holds the options for one export run: an output stream or a path, the format name, a prefix, a
 * line separator, per-file offsets, a listener, a filter and a compression flag. The constructor
 * fills the three non-null strings with defaults; all nullable fields start as null and compressed
 * starts as false. Callers configure an instance through chained setters, each of which returns
 * this. getFormat turns the stored name into a Version by normalizing it first. The default format
 * name comes from a constant built once in a static initializer, before any instance exists.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.DataOutputStream;
import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;

public class ExportSettings {
  
  @Nullable2
  protected DataOutputStream output;
  
  @NonNull
  protected String formatName;
  
  @NonNull
  protected String prefix;
  
  @NonNull
  protected String lineSeparator;
  
  @Nullable2
  protected Map<FileNode, Long> offsets;
  
  @Nullable2
  protected RuleManager listener;
  
  @Nullable2
  protected Bindable filter;
  
  protected boolean compressed;
  
  @Nullable2
  protected Path path;
  
  public ExportSettings() {
    this.formatName = DEFAULT_FORMAT_NAME;
    this.prefix = "";
    this.lineSeparator = "\n";
  }
  
  @Nullable2
  public DataOutputStream getOutput() {
    return this.output;
  }
  
  public ExportSettings setOutput(@Nullable2 DataOutputStream output) {
    this.output = output;
    return this;
  }
  
  @NonNull
  public String getFormatName() {
    return this.formatName;
  }
  
  @NonNull
  public String normalizedFormatName() {
    // Trims before lowercasing, so for example "  Abc " becomes "abc"; the stored name itself is
    // left unchanged.
    return getFormatName().trim().toLowerCase();
  }
  
  @NonNull
  public Version getFormat() {
    // The name is parsed again on every call, and nothing is cached, so a later setFormatName
    // shows up on the next call.
    return Version.parse(normalizedFormatName());
  }
  
  public ExportSettings setFormatName(@NonNull String formatName) {
    // requireNonNull throws NullPointerException on null, which keeps the @NonNull contract of the
    // field.
    this.formatName = Objects.<String>requireNonNull(formatName);
    return this;
  }
  
  @NonNull
  public String getPrefix() {
    return this.prefix;
  }
  
  public ExportSettings setPrefix(@NonNull String prefix) {
    // Unlike the other non-null setters, a null prefix is silently ignored and the previous prefix
    // is kept, without an exception.
    if (prefix != null)
      this.prefix = prefix;
    return this;
  }
  
  @Nullable2
  public Map<FileNode, Long> getOffsets() {
    return this.offsets;
  }
  
  public ExportSettings setOffsets(@Nullable2 Map<FileNode, Long> offsets) {
    this.offsets = offsets;
    return this;
  }
  
  @Nullable2
  public Long getOffset(@Nullable2 FileNode src) {
    // Returns null in three cases: src is null, no offsets map is set, or the map has no entry for
    // src.
    return (src != null && getOffsets() != null) ? getOffsets().get(src) : null;
  }
  
  @Nullable2
  public RuleManager getListener() {
    return this.listener;
  }
  
  public ExportSettings setListener(@Nullable2 RuleManager listener) {
    this.listener = listener;
    return this;
  }
  
  @NonNull
  public String getLineSeparator() {
    return this.lineSeparator;
  }
  
  public ExportSettings setLineSeparator(@NonNull String lineSeparator) {
    // Throws on null, like setFormatName, so getLineSeparator never returns null.
    this.lineSeparator = Objects.<String>requireNonNull(lineSeparator);
    return this;
  }
  
  @Nullable2
  public Bindable getFilter() {
    return this.filter;
  }
  
  public ExportSettings setFilter(@Nullable2 Bindable filter) {
    this.filter = filter;
    return this;
  }
  
  public boolean isCompressed() {
    return this.compressed;
  }
  
  public ExportSettings setCompressed(boolean compressed) {
    this.compressed = compressed;
    return this;
  }
  
  @Nullable2
  public Path getPath() {
    return this.path;
  }
  
  public ExportSettings setPath(@Nullable2 Path path) {
    this.path = path;
    return this;
  }
  
  private static final String DEFAULT_FORMAT_NAME;
  
  // Decodes the packed default format name.
  static {
    // Each character at index i is XORed with 91 combined with a mask picked by i % 7, so the mask
    // cycles every seven characters; the result is interned.
    char[] chars = "".toCharArray();
    int i = 0;
    do {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 4;
          break;
        case 1:
          mask = 112;
          break;
        case 2:
          mask = 66;
          break;
        case 3:
          mask = 12;
          break;
        case 4:
          mask = 58;
          break;
        case 5:
          mask = 16;
          break;
        default:
          mask = 38;
          break;
      }
      chars[i] = (char) (chars[i] ^ (91 ^ mask));
      i++;
    } while (i < chars.length);
    DEFAULT_FORMAT_NAME = new String(chars).intern();
  }
}
