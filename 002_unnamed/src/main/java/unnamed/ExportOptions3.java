/*
 * Holds the settings for one export as mutable fields, and every setter returns this so that calls
 * can be chained. Format, prefix and line separator are never null: setFormat and setLineSeparator
 * throw on null, and setPrefix ignores it. The format text is trimmed and lower-cased before
 * ConfigTable.parseSpan turns it into a QuadVersion. Offsets are looked up per Analysis2 through
 * getOffset.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.DataOutputStream;
import java.nio.file.Path;
import java.util.Map;
import java.util.Objects;

/** Settings for the export */
public class ExportOptions3 {

	// Output
	/** Stream to write data to. */
	@Nullable2
	protected DataOutputStream output;
	/**
	 * Raw format text as the caller set it; starts as DEFAULT_FORMAT.
	 */
	@NonNull
	protected String format = DEFAULT_FORMAT;
	@NonNull
	protected String prefix = "";

	@NonNull
	protected String lineSeparator = "\n";

	/** Offsets recorded per analysis */
	@Nullable2
	protected Map<Analysis2, Long> offsets;
	@Nullable2
	protected RuleManager context;

	@Nullable2
	protected Context3 listener;

	protected boolean compact;

	@Nullable2
	protected Path outputPath;

	public @Nullable2 DataOutputStream getOutput() {
		return output;
	}
	public ExportOptions3 setOutput(@Nullable2 DataOutputStream output) {
		this.output = output;
		return this;
	}

	@NonNull
	public String getFormat() {
		return format;
	}
	/**
	 * Trims and lower-cases the format, so " Abc " and "abc" give the same normalized format.
	 */
	@NonNull
	public String getNormalizedFormat() {return getFormat().trim().toLowerCase();}
	/**
	 * Parses the format again on every call rather than caching it, so a later setFormat takes
	 * effect at once.
	 */
	@NonNull
	public QuadVersion getFormatType() {
		return ConfigTable.parseSpan(getNormalizedFormat());
	}

	/**
	 * A null format throws NullPointerException through Objects.requireNonNull.
	 */
	public ExportOptions3 setFormat(@NonNull String format) {
		this.format = Objects.requireNonNull(format);
		return this;
	}

	@NonNull
	public String getPrefix() {
		return prefix;
	}
	public ExportOptions3 setPrefix(@NonNull String prefix) {
		// A null prefix is ignored and the old prefix is kept, whereas setFormat throws on null.
		if(prefix!=null) {
			this.prefix = prefix;
		}
		return this;
	}

	public @Nullable2 Map<Analysis2, Long> getOffsets() {
		return offsets;
	}
	public ExportOptions3 setOffsets(@Nullable2 Map<Analysis2, Long> offsets) {
		this.offsets = offsets;
		return this;
	}
	public @Nullable2 Long getOffset(@Nullable2 Analysis2 component) {
		// Returns null when the component is null, when no offset map is set, or when the map has
		// no entry for the component.
		if(component==null || getOffsets()==null) {
			return null;
		}
		return getOffsets().get(component);
	}

	public @Nullable2 RuleManager getContext() {
		return context;
	}
	public ExportOptions3 setContext(@Nullable2 RuleManager context) {
		this.context = context;
		return this;
	}

	@NonNull
	public String getLineSeparator() {
		return lineSeparator;
	}
	public ExportOptions3 setLineSeparator(@NonNull String value) {
		// Throws NullPointerException on null, so getLineSeparator never returns null.
		this.lineSeparator = Objects.requireNonNull(value);
		return this;
	}

	public @Nullable2 Context3 getListener() {
		return listener;
	}
	public ExportOptions3 setListener(@Nullable2 Context3 listener) {
		this.listener = listener;
		return this;
	}

	public boolean isCompact() {
		return compact;
	}
	public ExportOptions3 setCompact(boolean compact) {
		this.compact = compact;
		return this;
	}

	public @Nullable2 Path getOutputPath() {
		return outputPath;
	}
	public ExportOptions3 setOutputPath(@Nullable2 Path outputPath) {
		this.outputPath = outputPath;
		return this;
	}
	// =====================

	private static final String DEFAULT_FORMAT = "";
}
