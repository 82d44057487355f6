package unnamed;

import java.nio.file.Path;
import java.util.EventListener;

/**
 * callback which maps a source path to a destination path
 */
@FunctionalInterface
public interface PathTransformer extends EventListener {
	
	/**
	 * converts source file to destination file 
	 * @param src source file
	 * @return destination file
	 */
	Path transform(Path src);

}
