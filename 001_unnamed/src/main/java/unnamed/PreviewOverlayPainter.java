/*
 * Draws the shared RasterSlice.preview image at (10, 10), only in views whose context is the
 * target AppContext.
 */
package unnamed;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class PreviewOverlayPainter implements Painter {

	public PreviewOverlayPainter(AppContext target) {
		this.target = target;
	}
	private AppContext target;
	
	@Override
	public boolean paintTo(Graphics2D g, ViewType viewType, AppContext vmodel) {
		// paintTo returns false in every case, whether or not it drew anything.
		if(target == null) return false;
		BufferedImage image = RasterSlice.preview.getImage();
		
		if(image != null)
			g.drawImage(image, 10, 10, null);
		return false;
	}

	@Override
	public boolean isVisibleFor(AppContext vmodel) {
		// Compared by identity, not equals.
		if(vmodel == target)
			return true;
		return false;
	}
}
