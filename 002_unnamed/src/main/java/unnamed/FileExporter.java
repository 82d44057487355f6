package unnamed;

import annotations.NonNull;
import annotations.Nullable2;
import geometry.Matrix4dExt;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class FileExporter {
	public static boolean exportWithLog(@NonNull FileType fileType, @NonNull ExportableDocument changeNotice, @NonNull LocalizedMessage initiator)
	{
		ActionResult log = ElementFactory.buildElement("", initiator.toString(), null);
		boolean saveSuccess = saveWithDialog(fileType, changeNotice, log);
		log.setSucceeded(saveSuccess);
		return saveSuccess;
	}

	/**
	 * Asks for a target file of the format and writes the source tree to it, one row per source (depth first):
	 * name, title, path and number of entities. Only CSV is written; the outcome is logged under the initiator.
	 */
	public static boolean exportToTarget(@NonNull FileFormat format, @NonNull ExportSource source, @NonNull LocalizedString initiator)
	{
		if (format != FileFormat.CSV) {
			throw new IllegalArgumentException("no table export to " + format);
		}
		List availableExtensions = new ArrayList();
		availableExtensions.add(format.getExtension());
		Path directory = source.getDirectory();
		String defaultFilename = (source.getName() != null ? source.getName() : "export") + "." + format.getExtension();
		FileSelection selection = FileChooserFactory.create(ChooserMode.SAVE_ONE, directory != null ? directory.toFile() : null, defaultFilename, availableExtensions);
		if (!selection.hasFile()) {
			return false;
		}
		Path exportPath = selection.getFirstFile().toPath();
		List<String> rows = new ArrayList<>();
		source.processEach(node -> {
			rows.add(csvField(node.getName()) + "," + csvField(node.getTitle()) + "," + csvField(node.getPath(true)) + "," + node.getEntities().size());
			return true;
		});
		boolean success;
		try {
			java.nio.file.Files.write(exportPath, rows, java.nio.charset.StandardCharsets.UTF_8);
			success = true;
		} catch (java.io.IOException e) {
			Log.warning(initiator + ": " + exportPath + ": " + e.getMessage());
			success = false;
		}
		Log.info(initiator + (success ? ": exported " : ": export failed ") + exportPath);
		return success;
	}

	/** The value as one CSV field: quoted when it holds a separator, quote or line break; empty for null. */
	private static String csvField(String value) {
		if (value == null) {
			return "";
		}
		if (value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r")) {
			return "\"" + value.replace("\"", "\"\"") + "\"";
		}
		return value;
	}

	public static boolean saveWithDialog(@NonNull FileType fileType, @NonNull ExportableDocument changeNotice, @NonNull ActionResult log)
	{
		List availableExtensions = new ArrayList();
		List availableExtensionEquivalents = new ArrayList();
		fileType.collect(false, availableExtensions, availableExtensionEquivalents);

		Material3 defaultDirectory = changeNotice.getMaterial();

		String defaultFilename = ResourceLoader.buildTimestampedName(defaultDirectory, changeNotice.getBaseName(), true);

		File initialDirectory = null;
		if (defaultDirectory != null) {
			initialDirectory = defaultDirectory.getDirectory();
		}
		FileSelection selection = FileChooserFactory.create(ChooserMode.SAVE_ONE, initialDirectory, defaultFilename, availableExtensions);

		if (!selection.hasFile()) {
			return false;
		}
		Path exportPath = selection.getFirstFile().toPath();

		boolean success = changeNotice.export(fileType, exportPath, log);

		Log.info((success ? "exported " : "export failed ") + exportPath);

		return success;
	}

	/**
	 * The transform that places a file imported in the format into the target project: from the coordinates of the
	 * project that owns the chosen coordinate option (the world without one) to those of the target, after the unit
	 * scale.
	 */
	public static geometry.Matrix4 createRender(FilterItem format, @Nullable2 Path file, @Nullable2 FormatOption option,
			double unitScale, @Nullable2 Projector3 target)
	{
		geometry.Matrix4 render = new geometry.Matrix4(App.transformOf(option == null ? null : option.getOwner(), target));
		geometry.Matrix4 scale = new geometry.Matrix4();
		scale.setIdentity();
		scale.setScale(unitScale);
		render.mul(scale);
		return render;
	}

	public static Matrix4dExt buildResult(GroupEntry externalDependencies, @Nullable2 Path importedFiles, FileFormat effectiveScale, double elementFactory, AppConfig transformbuilder)
	{
		Matrix4dExt externalTransform = null;
		if (FileType.MSZ.isFormatOf(externalDependencies) && (!CollectionUtil.isEmpty(importedFiles)))
		{
			Context4 context = Context4.forPath(importedFiles, ElementType3.ImportedFiles);
			if (context != null) {
				externalTransform = context.getTransform();
			}
		}
		Matrix4dExt internalTransform = effectiveScale != null ? effectiveScale.getMatrix() : null;
		Matrix4dExt configScale = transformbuilder != null ? transformbuilder.getMatrix(false) : null;
		return TransformUtil.scaleAndComposeMatrix4d(elementFactory, externalTransform, internalTransform, configScale);
	}
}
