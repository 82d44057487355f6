package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.File;

/**
 * Defines the settings for a resource export target.
 */
public class ExportTarget {

	protected @NonNull ExportType type = ExportType.NONE;

	/** the main target file */
	protected @Nullable2 File file;

	protected @NonNull DataSource2 source;

	private byte[] data;

	/** A file extension binding. */
	protected @NonNull FileExtension format;

	/* descriptive values */
	private @NonNull String name = "";
	private @NonNull String description = "";

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	public ExportType getType() {
		return type;
	}

	/**
	 * Sets the type.
	 * 
	 * @param type the target type. can't be null
	 */
	public void setType(ExportType type) {
		this.type = type;
	}

	public DataSource2 getSource() {
		return source;
	}

	public void setSource(@NonNull DataSource2 source) {
		this.source = source;
	}

	/**
	 * 
	 * @param data target data, can be <b>null</b>
	 */
	public void setData(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

	public void setFormat(FileExtension format) {
		this.format = format;
	}

	public FileExtension getFormat() {
		return format;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public ExportTarget() {
		source = new ProgressLogger(true);
	}

}
