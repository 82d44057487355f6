/*
 * Accepts directories, so a directory listing can recurse into them, and files whose lower-cased
 * names end with the supported format's extension.
 */
package unnamed;

import java.io.File;
import java.io.FileFilter;

class MediaFileFilter implements FileFilter
{
  MediaFileFilter() {}
  
  @Override
  public boolean accept(File file)
  {
    if ((file.isDirectory()) || (file.getName().toLowerCase().endsWith(Element.supportedFormat.extension()))) {
      return true;
    }
    return false;
  }
}
