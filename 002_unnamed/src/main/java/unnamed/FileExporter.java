package unnamed;

import annotations.NonNull;
import annotations.Nullable2;
import geometry.Matrix4dExt;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class FileExporter {
	public static boolean exportWithLog(@NonNull FileType fileType, @NonNull ChangeNotice changeNotice, @NonNull LocalizedMessage initiator)
	{
		ActionResult log = ElementFactory.buildElement("", initiator.toString(), null);
		boolean saveSuccess = saveWithDialog(fileType, changeNotice, log);
		log.setSucceeded(saveSuccess);
		return saveSuccess;
	}

	public static boolean saveWithDialog(@NonNull FileType fileType, @NonNull ChangeNotice changeNotice, @NonNull ActionResult log)
	{
		List availableExtensions = new ArrayList();
		List availableExtensionEquivalents = new ArrayList();
		fileType.collect(false, availableExtensions, availableExtensionEquivalents);

		Material3 defaultDirectory = changeNotice.getMaterial();

		String defaultFilename = ResourceLoader.buildTimestampedName(defaultDirectory, changeNotice.getBaseName(), true);

		File initialDirectory = null;
		if (defaultDirectory != null) {
			initialDirectory = ListOwner.toPath(defaultDirectory).toFile();
		}
		FileSelection selection = FileChooserFactory.create(ChooserMode.SAVE_ONE, initialDirectory, defaultFilename, availableExtensions);

		if (!selection.hasFile()) {
			return false;
		}
		Path exportPath = selection.getFirstFile().toPath();

		boolean success = changeNotice.export(fileType, exportPath, log);

		ListOwner.logExport(exportPath, success, null, null);

		return success;
	}

	public static Matrix4dExt buildResult(GroupEntry externalDependencies, @Nullable2 Path importedFiles, FileFormat effectiveScale, double elementFactory, AppConfig transformbuilder)
	{
		Matrix4dExt externalTransform = null;
		if ((externalDependencies == FileType.MSZ) && (!CollectionUtil.isEmpty(importedFiles)))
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
