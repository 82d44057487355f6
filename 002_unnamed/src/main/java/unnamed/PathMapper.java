package unnamed;

import java.nio.file.Path;
import java.util.EventListener;

/**
 * Interfejs odpowiedzialny za mapowanie ścieżek plików.
 */
@FunctionalInterface
public interface PathMapper extends EventListener {
	/**
	 * Przekształca podaną ścieżkę na ścieżkę wynikową.
	 *
	 * @param inputPath
	 *                  ścieżka wejściowa
	 *
	 * @return ścieżka wynikowa
	 */
	Path mapPath(Path inputPath);
}
