/*
 * Abstract base for a drawable item built from a file path, recording the path, the file name and,
 * when the file exists, its parent directory with backslashes turned into forward slashes.
 * Subclasses supply the drawing. A shared static int array gates a global counter: each
 * construction adds one to Counter2's count only while that array is non-null.
 */
package unnamed;

import geometry.Point3;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector2fExt;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.File;

public abstract class FileItem2 {

  private String path;
  private String parentDir;
  private String name;
  private static int[] indexCache;
  
  static {
    if (getIndexCache() != null) {
      setIndexCache(new int[5]);
    }
  }
  
  public String getPath() {
    return path;
  }
  
  public String getParentDir() {
    return parentDir;
  }
  
  public String getName() {
    return name;
  }
  
  public FileItem2(String strPath) {
    int[] indexCache = getIndexCache();
    this.path = strPath;
    File file = new File(path);
    this.name = file.getName();
    // parentDir stays null when the file does not exist, while name is taken from the path either
    // way.
    if (file != null && file.exists()) {
        String parentPath = file.getParentFile().getAbsolutePath();
        this.parentDir = parentPath.replace("\\", "/");
    }
    if (indexCache != null) {
      Counter2.setCount(Counter2.getCount() + 1);
    } 
  }

  public abstract void draw(Graphics2D g, Point3fExt surfaceFrame,
      Point3 viewPoint,
      Vector2fExt viewRect, float d_px, float d_py, AffineTransform transform, Point3dExt refPointExt);

  public static void setIndexCache(int[] indexCache) {
    FileItem2.indexCache = indexCache;
  }

  public static int[] getIndexCache() {
    return indexCache;
  }
}
