/*
 * Exports a source to a file the user picks in a save dialog. exportToTarget wraps
 * exportWithReport in an event record, then completes that record with the result.
 * exportWithReport builds the format's filters and proposes a name and a directory from the
 * source's geometry. It then hands the chosen path to the source and to the after-save step.
 * createRender builds a scaled transform from an optional stored transform plus the option and
 * projector transforms.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;
import geometry.Matrix4;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;

public class FileExporter {

	public static boolean exportToTarget(@NonNull FileFormat fileFormat, @NonNull ExportSource file, @NonNull LocalizedString location) {
		EventRecord event = ComponentFactory2.createElement("", location.toString(), null);

		boolean success = exportWithReport(fileFormat, file, event);

		event.complete(success);

		return success;
	}

	public static boolean exportWithReport(@NonNull FileFormat fileFormat, @NonNull ExportSource file, @NonNull EventRecord event) {
		ArrayList filters = new ArrayList<>();

		fileFormat.collectFilters(false, filters, new ArrayList<>());

		Geometry2 geometry = file.getGeometry();

		String fileName = FileBytes.suggestName(geometry, file.getTitle(), true);

		// Without geometry the dialog opens with no initial directory.
		File dir = geometry == null ? null : FileUtils3.directoryOf(geometry).toFile();

		FileSelection selected = FileDialogs.showDialog(DialogMode.SAVE_ONE, dir, fileName, filters);

		// A cancelled dialog returns false before the source or afterSave is called.
		if (!selected.hasFile())
			return false;

		Path path = selected.getFirstFile().toPath();

		boolean success = file.exportTo(fileFormat, path, event);

		FileUtils3.afterSave(path, success, null, null);

		return success;
	}

	public static Matrix4 createRender(GroupFilter exporter, @Nullable2 Path path, FormatOption options, double scale, Projector3 dimensions) {
		Matrix4 meta = null;

		// Only MSZ looks up a stored transform for the path; otherwise, or when no record is
		// found, scaledProduct gets null for it.
		if (exporter == FileFormat.MSZ) {
			if (!CollectionUtil.isEmpty(path)) {
				FileRecord loaded = FileRecord.lookup(path, ChangeSource.ImportedFiles);

				if (loaded != null) {
					meta = loaded.getTransform();
				}
			}
		}

		return TransformUtils.scaledProduct(scale, meta, options == null ? null : options.getTransform(), dimensions == null ? null : dimensions.getTransform(false));
	}
}
