/*
 * Background task that writes an image to a file path as PNG, reporting 0 then 100 percent;
 * nothing is written if the image or path is null.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;

public class ImageSaveTask extends ProgressTask {

	private BufferedImage image = null;
	
	private String filePath = null;
	
	public ImageSaveTask(ProgressPanel p, BufferedImage i, String path) {
		super(p);
		image = i;
		filePath = path;
	}
	
	@Override
	public Integer doInBackground() {
		super.doInBackground();
		publish(Math.min(0, 100));
		if (image != null && filePath != null) {
			File e = new File(filePath);
			ColorConverter.write(image, e, ImageFormat.PNG);
		}
		publish(Math.min(100, 100));
		return null;
	}
	
}
