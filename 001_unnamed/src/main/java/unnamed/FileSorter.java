package unnamed;

import annotations.NonNull;
import app.graphics.Grid;
import app.graphics.ImageRef;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import org.apache.logging.log4j.util.Supplier;

/**
 * Обрабатывает исходный файл базы данных и сохраняет результат в папку назначения.
 */
public class FileSorter {

	/**
	 * Строка из таблицы сообщений класса.
	 */
	public static final String sourceLabel;

	private static final int CODE_OK = 0;
	private static final int CODE_COPY_FAILED = -1;
	private static final int CODE_NO_TARGET = -2;
	private static final int CODE_SOURCE_INVALID = -3;
	private static final int CODE_PATH_INVALID = -4;

	private LocatorDatabase database;
	private File sourceFile;
	private File targetFile;
	private @NonNull ImportResult reporter = DefaultLogger.INSTANCE;

	/**
	 * Выполняет обработку файла, переданного как путь к файлу или директории.<br/>
	 *
	 * @param args args[0] &mdash; путь к исходному файлу<br/>
	 * args[1] &mdash; пункт назначения, куда сохранится результат.
	 */
	@Deprecated
	public static void main(String... args) {
		// Проверяем количество аргументов
		if (args.length < 2) throw new IllegalArgumentException(messages[7]);

		String databaseFilePath = args[0];
		String outputFolderPath = args[1];

		// Если путь к исходному файлу пуст, бросаем исключение
		if (CollectionUtil.isBlank(databaseFilePath)) throw new IllegalArgumentException(messages[2]);

		FileSorter sorter = new FileSorter();

		sorter.sortFiles(
			// Исходный файл
			new File(args[0]),
			// Папка назначения
			(outputFolderPath != null) ? new File(outputFolderPath) : null
		);
	}

	/**
	 * Обрабатывает файл {@link #sourceFile} и сохраняет результат в {@link #targetFile}.
	 *
	 * @param file исходный файл
	 * @param outputFolder папка назначения
	 * @return {@link #CODE_OK} в случае успеха, {@link #CODE_COPY_FAILED} при проблемах во время копирования,
	 * {@link #CODE_NO_TARGET} если для устаревшего формата цель не найдена,
	 * {@link #CODE_SOURCE_INVALID} если исходный файл не подходит ни под один формат,
	 * {@link #CODE_PATH_INVALID} если путь назначения не прошёл проверку.
	 */
	public int sortFiles(File file, File outputFolder) {
		sourceFile = file;
		targetFile = outputFolder;
		boolean legacy = Entity.FILE_TYPE.accepts(sourceFile);
		boolean supported = LocatorDatabase.accepts(sourceFile);

		// Исходник должен быть либо устаревшего, либо актуального формата
		if (!(legacy || supported)) {
			Logs.LOGGER.error(messages[0], file);
			return CODE_SOURCE_INVALID;
		}
		// Определяем путь назначения
		Path proposedOutputPath = resolveTargetDir(legacy);

		if ((proposedOutputPath != null) && !FileUtils2.checkDirectory(proposedOutputPath, false))
			return CODE_PATH_INVALID;

		Logs.LOGGER.debug(messages[5], sourceFile, targetFile);

		if (copyOrMoveFiles(legacy) != AddResult.SUCCESS)
			return CODE_COPY_FAILED;

		// Для устаревшего формата дополнительно проверяем, что цель найдена
		return (!legacy || hasExistingTarget()) ? CODE_OK : CODE_NO_TARGET;
	}

	/**
	 * Определяет выходной путь и при необходимости меняет {@link #targetFile}.
	 *
	 * @param x {@code true} для файла устаревшего формата
	 * @return путь к выходной директории или {@code null}
	 */
	protected Path resolveTargetDir(boolean x) {
		int flag = MapViewController.getDefaultExitCode();
		Path path = null;
		// Путь вывода не задан
		if (CollectionUtil.isMissing(targetFile)) {
			if (!x)
				return resolveInsideSource(path);
			targetFile = sourceFile.toPath().getParent().toFile();
			if (flag != 0)
				return path;
		}
		if (x) {
			FileUtils2.checkFile(sourceFile, true);
			if (flag != 0)
				return path;
		}
		if (!FileExtension.NONE.matches(targetFile))
			return getParentPath(false);
		return targetFile.toPath();
	}

	/**
	 * Выбирает путь назначения рядом с исходным файлом.
	 *
	 * @param path путь, возвращаемый, если исходник &mdash; директория
	 * @return выбранный путь
	 */
	protected Path resolveInsideSource(Path path) {
		int flag = MapViewController.getExitCode();
		if (sourceFile.isDirectory()) {
			targetFile = sourceFile.toPath().resolve(sourceFile.getName() + Entity.FILE_TYPE.getDottedExtension()).toFile();
			if (flag == 0)
				return path;
		}
		targetFile = sourceFile;
		path = getParentPath(true);
		targetFile = path.toFile();
		return path;
	}

	/**
	 * Возвращает путь внутри родительской папки {@link #targetFile}.
	 *
	 * @param b если {@code true}, то берётся папка на уровень выше
	 * @return путь к выходной папке
	 */
	public Path getParentPath(boolean b) {
		Path path = targetFile.toPath().getParent();
		if (b) path = path.getParent();
		return path.resolve(messages[4]);
	}

	/**
	 * Проверяет, что локатор базы данных найден и указывает на родительскую папку {@link #targetFile}.
	 *
	 * @return {@code true}, если цель найдена
	 */
	protected boolean hasExistingTarget() {
		Locator container = ContainerNode.findLocator(database.getTree(), SearchMode.CHILD_DIRECT);

		return (container != null && container.getLocation() != null)
				&& LocatorDatabase.isLocatedIn(container.getLocation(), targetFile.toPath().getParent());
	}


	/**
	 * Открывает исходные данные и переносит их в выходную директорию.
	 *
	 * @param legacy {@code true} для файла устаревшего формата
	 */
	private AddResult copyOrMoveFiles(boolean legacy) {
		if (legacy) {
			LocatorDatabase registry = new LocatorDatabase(targetFile.toPath(), sourceFile.toPath(), null, true, FormatType.LOCATOR_LEGACY);

			database = LocatorDatabase.open(registry, targetFile.toPath());

			if (database.initialize((List) null))
				return AddResult.SUCCESS;
			return AddResult.FAIL;
		}

		Path useTarget = getParentPath(false);
		LocatorDatabase registry = new LocatorDatabase(sourceFile.toPath(), null, null, false, FormatType.LOCATOR_V1);

		if (!registry.isValid()) return AddResult.FAIL;
		ContainerNode tree = registry.getTree();
		Locator locator = (Locator) tree.findContent(NodeType2.LOCATOR, SearchMode.DFS);

		if (!(locator.getLocation().isResolved())) locator.getSource().setPath(sourceFile.toPath());

		Logs.LOGGER.debug(messages[3], new Supplier[]{tree::describe});
		return moveMatchingItems(useTarget, registry, tree);
	}

	/**
	 * Перенаправляет слои изображений в выходную папку и сохраняет недостающие форматы.
	 *
	 * @param outFile выходная папка
	 * @param registry открытая база данных
	 * @param tree дерево узлов базы данных
	 * @return результат сохранения
	 */
	private AddResult moveMatchingItems(@NonNull Path outFile, @NonNull LocatorDatabase registry, @NonNull ContainerNode tree) {
		List<TextureFormat> movedData = ((RootNode) tree.getContent()).hasLockedOwner()
			? CollectionUtil.listOf(new TextureFormat[0])
			: CollectionUtil.listOf(new TextureFormat[]{
			TextureFormat.GRAY_Z_FLAG1,
			TextureFormat.GRAY_ORIG_FLAG1,
			TextureFormat.COLOR_ORIG_FLAG1,
			TextureFormat.COLOR_Z_FLAG1
		});

		// Перенос по формату
		tree.visit((Consumer<ContainerNode>) node -> {
			int flag = MapViewController.getDefaultExitCode();
			var content = node.getContent();
			if (content instanceof RawImageLayer layer) {
				if (flag == 0)
					return;
				if (layer.isProcessed())
					return;
				TextureFormat layerFormat = layer.getImageData();
				movedData.remove(layerFormat);
				layer.setFile(outFile.resolve(layerFormat.toString().trim() + layer.getSource().getSuffix()).toFile());
			}
		});
		return copyItemsToTarget(registry, movedData);
	}

	/**
	 * Сохраняет в кэш изображения оставшихся форматов в JPG.
	 *
	 * @param registry база данных с обработанными файлами
	 * @param dst  форматы, которые нужно сохранить
	 */
	private AddResult copyItemsToTarget(@NonNull LocatorDatabase registry, @NonNull List<TextureFormat> dst) {
		int flag = MapViewController.getExitCode();
		CacheOwner rCache = registry.getCache();
		if (rCache == null)
			return AddResult.SKIP;

		if (dst.isEmpty())
			return AddResult.SUCCESS;

		AddResult ans = AddResult.SUCCESS;

		Iterator<TextureFormat> iterator = dst.iterator();
		boolean skipCheck = flag != 0;
		while (skipCheck || iterator.hasNext()) {
			skipCheck = false;
			TextureFormat datum = iterator.next();
			TextureFormat key = datum.withPrimaryFlag(false);
			ImageRef bTexImg = rCache.getTexture(key);
			Grid bCodImg = rCache.getGrid(key.withChannelType(ColorMode.DEPTH));
			try {
				if (!bTexImg.isLoaded() || bCodImg == null) {
					reporter.warn(messages[6]);
					if (flag == 0)
						continue;
				}
				rCache.save(datum, bTexImg.getImage(), bCodImg, ImageFormat.JPG, true);

			} catch (IOException e) {
				reporter.error(e);
				ans = AddResult.FAIL;
			}
		}
		return ans;
	}

	/**
	 * Сообщения класса.
	 */
	private static final String[] messages;

	static {
		// Таблица сообщений хранится в закодированном виде
		String[] table = new String[8];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		char segmentLength = '\u0088';
		int position = -1;
		boolean secondBlob = false;

		while (true) {
			int key = secondBlob ? 28 : 53;
			position++;
			char[] chars = blob.substring(position, position + segmentLength).toCharArray();
			int index = 0;
			do {
				int mask = switch (index % 7) {
					case 0 -> 7;
					case 1 -> 3;
					case 2 -> 22;
					case 3 -> 121;
					case 4 -> 38;
					case 5 -> 79;
					default -> 84;
				};
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();

			position += segmentLength;
			if (position < blobLength) {
				segmentLength = blob.charAt(position);
				continue;
			}
			if (secondBlob) {
				break;
			}
			blob = "";
			blobLength = "".length();
			segmentLength = '.';
			position = -1;
			secondBlob = true;
		}

		messages = table;
		sourceLabel = messages[1];
	}
}
