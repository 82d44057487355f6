/*
 * Accepts every directory, and any file whose lowercased name ends with Element.supportedFormat's
 * extension.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

class ExtensionFileFilter2 implements FileFilter {
		@Override
		public boolean accept(File pathname) {
			return !(!pathname.isDirectory()
					&& !pathname.getName().toLowerCase().endsWith(Element.supportedFormat.getExtension()));
		}
}
