/*
 * A file-chooser filter that matches a file's extension against a set of names. Directories are
 * always accepted, and a null set lets every file pass.
 */
package unnamed;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

class ExtensionSetFileFilter extends FileFilter {

	private final String description;
	private Set<String> extensions;
	
	public ExtensionSetFileFilter(String description, String ... extensions) {
		Counter2[] tokens = FileUtils2.getCounters();
		this.description = description;
		if(extensions != null) {
			this.extensions = new HashSet<String>(Arrays.asList(extensions));
			// The set is kept only when getCounters() returns non-null; otherwise, as with null
			// extensions, the field ends up null and accept passes every file.
			if(tokens != null) return;
		}
		this.extensions = null ;
	}


    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public boolean accept(File file) {
        if(extensions == null) {
            return true;
        }

        if(file != null) {
            if (file.isDirectory()) {
                return true;
            } else {
                String fileName = file.getName(); // get last index for '.' char
                int lastIndex = fileName.lastIndexOf('.');

                // A dot at index 0 or at the end gives no extension, so ".hidden" and "name." are
                // rejected, while "a.tar.gz" yields "gz".
                if (lastIndex > 0 && lastIndex < fileName.length() - 1) {
                    String extension = fileName.substring(lastIndex + 1).toLowerCase(); 
                    return extensions.contains(extension);
                } else {
                    return false;
                } 
            }
        }
        return false;
    }


}
