/*
 * Paints a 2D measuring overlay onto a viewer panel. When a node is selected, its named mode
 * solves and the panel has pick hits, it draws ruler ticks, labels and grid lines scaled to the
 * current zoom; otherwise it covers the panel with a centered message. paintTo chooses the path,
 * drawGrid picks the scale levels that fit on screen, and drawMessage fills the panel and centers
 * text. Font names and label suffixes come from a string table built once in the static
 * initializer. In snapshot mode the grid gets a wider left margin, and an image from
 * Settings6.defaultTransform is drawn at (10,10) on top.
 */
package unnamed;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

public class GridOverlayRenderer implements Painter {
	/**
	 * Supplies the context size, projection, pick state and selection; when null, painting returns
	 * early and drawMessage does nothing.
	 */
	private Viewer3DPanel view;

	public GridOverlayRenderer(Viewer3DPanel view)
	{
		this.view = view;
	}

	/**
	 * Every path returns false. The grid is drawn only after the selection and solve checks pass
	 * and the panel reports pick hits; a nonzero toolbar mode also draws the message over the
	 * grid.
	 */
	@Override
	public boolean paintTo(java.awt.Graphics2D g, ViewType context,
			AppContext appCtx) {
		int panelMode = ToolbarPanel.getMode();
		Viewer3DPanel pane = view;
		if (pane == null)
			return false;
		BaseOverlay selectedNode = pane.getSelectedNode();
		if (selectedNode == null) {
			drawMessage(g);
			return false;
		}
		if (BoneAligner.solveNamed(selectedNode, pane.getModeName(), pane.isWalking()) == null) {
			drawMessage(g);
			return false;
		}
		// Passed to drawGrid as segmentCount, where it becomes the left margin in pixels: 100 in
		// snapshot mode, 20 otherwise.
		int gridSegments = pane.isSnapshotMode() ? 100 : 20;
		pane.beginFrame();
		pane.endFrame();
		// Holds the selected node's monitor while the context size is read and the grid is drawn,
		// so other code synchronizing on the same node waits for this frame.
		synchronized(selectedNode)
		{
			boolean same = selectedNode == selectedNode;
			if (same)
			{
				if(pane.hasPickHits())
				{
					Context model = pane.getContext();
					int widthSpan = model.getWidth();
					int heightSpan = model.getHeight();
					model.flush();
					drawGrid(g,widthSpan, heightSpan, gridSegments);
					if(panelMode != 0)
						drawMessage(g);
				}
				else
					drawMessage(g);
			}
		}
		// Drawn after the grid and message, so the snapshot image appears above both.
		if(pane.isSnapshotMode())
		{
			BufferedImage bitmap = Settings6.defaultTransform.getImage();
			if (bitmap != null)
				g.drawImage(bitmap,10,10,null);
		}
		return false;
	}

	@Override
	public boolean isVisibleFor(AppContext appContext) {
		Object context = appContext;
		if(context == view)
			return true;
		return false;
	}

	private static final String[] strings;

	// decodes the packed string table: each part is preceded by its length
	static {
		String[] targets = new String[5];
		int index = 0;
		String packed = "";
		int packedLength = "".length();
		char current = '+';
		int i = -1;
		int salt = 4;
		boolean firstBlock = true;

		// Each character is XORed with salt ^ key, where key cycles through seven constants by the
		// character's position in its part; two blocks run in turn with salts 4 and 126, and the
		// decoded parts fill the five-entry table in order.
		while (true) {
			i++;
			String part = packed.substring(i, i + current);
			char[] chars = part.toCharArray();
			int j = 0;
			do {
				int key;
				switch (j % 7) {
				case 0:
					key = 33;
					break;
				case 1:
					key = 69;
					break;
				case 2:
					key = 124;
					break;
				case 3:
					key = 10;
					break;
				case 4:
					key = 47;
					break;
				case 5:
					key = 63;
					break;
				default:
					key = 62;
					break;
				}
				chars[j] = (char) (chars[j] ^ (salt ^ key));
				j++;
			} while (j < chars.length);

			targets[index++] = new String(chars).intern();
			// The index moves past the decoded part and the next character is read as the
			// following part's length; when a block is used up, the second block restarts at -1 so
			// the increment at the loop top lands on 0.
			if ((i += current) < packedLength) {
				current = packed.charAt(i);
				continue;
			}
			if (!firstBlock) {
				break;
			}
			firstBlock = false;
			packed = "";
			packedLength = "".length();
			current = '\005';
			i = -1;
			salt = 126;
		}
		strings = targets;
	}

	private void drawMessage(Graphics2D g)
	{
		if(view == null)
			return;
		Context box = view.getContext();
		// One attribute map supplies both the white foreground and the font for the centered text
		// and the style's text attributes.
		Hashtable attrMap = new Hashtable();
		attrMap.put(TextAttribute.FOREGROUND, new Color(255, 255, 255));
		attrMap.put(TextAttribute.FONT, new Font(strings[3], Font.PLAIN, 24));
		Color outlineColor = new Color(50,50,50);
		Color fillColor = new Color(200,200,200);
		DrawStyle style = new DrawStyle(outlineColor,fillColor,null,null,null,null,attrMap);
		// Covers the whole context area with the filled style, so the message sits on a plain
		// backdrop instead of the scene.
		GeometryUtil.fillRect(g, new geometry.Point3(0.0,0.0), box.getWidth(), box.getHeight(), DrawStyle2.FILLED_AND_HEDGE, style);

		int deltaX,deltaY,deltaWidth,deltaHeight;
		Font font = (Font)(attrMap.get(TextAttribute.FONT));
		FontRenderContext frc = g.getFontRenderContext();
		String msg = LocalizedString.format(strings[0], new Object[0]);
		Rectangle2D stringBounds = font.getStringBounds(msg,frc);
		deltaWidth = (int)Math.round(stringBounds.getWidth());
		deltaHeight = (int)Math.round(stringBounds.getHeight());
		deltaX = (int)Math.round(stringBounds.getX());
		deltaY = (int)Math.round(stringBounds.getY());
		// Centers the string's bounding box: a 600-wide box with bounds 200 wide starting at x 0
		// gives 300 - 100 - 0 = 200; string bounds have a negative y above the baseline, so
		// subtracting deltaY moves the baseline down until the box, not the baseline, is centered.
		int textX = box.getWidth()/2 - deltaWidth/2 - deltaX;
		int textY = box.getHeight()/2 - deltaHeight/2 - deltaY;
		geometry.Point3 pos = new geometry.Point3(textX,textY);
		GeometryUtil.drawText(g, msg, pos, style.getTextAttributes());
	}

	private void drawGrid(java.awt.Graphics2D g, int width, int height,
			int segmentCount) {
		int panelMode = ToolbarPanel.getMode();
		// Rechecks pick hits and grid visibility here, and draws nothing when the projection is
		// PERSPECTIVE.
		if (view == null || !view.hasPickHits())
			return;
		Viewer3DPanel pane = view;
		if (!pane.isGridVisible())
			return;
		if (pane.getContext().getProjection() == Projection4.PERSPECTIVE)
			return;
		AffineTransform temp = new AffineTransform();
		temp.setToIdentity();
		// measure gives the screen-to-world factor for one unit; multiplying each scale level by
		// it turns a world step into the pixel spacing between ticks.
		double screenToWorld = pane.getPickQueue().measure(pane.getContext(), 1.0);
		double worldToScreen = 1 / screenToWorld;
		// Scale levels whose pixel spacing is 80 or less are skipped.
		int minPixelSpace = 30 * 2 + 20;
		double worldWidth = worldToScreen * width;
		double[] increments = Scales.scaleLevels;
		double[] roundIncrements = new double[increments.length];
		{
			int i = 0;

			while (true) {
				if (i < increments.length) {
					roundIncrements[i] = (increments[i] * screenToWorld);
					i += 1;
				} else {
					break;
				}
			}
		}

		Font font;

		Color outlineColor = new Color(255, 255, 255);
		Color fillColor = new Color(255, 255, 255);
		BasicStroke thick = new BasicStroke(2f);
		BasicStroke thin = new BasicStroke(2f);
		BasicStroke thinN = new BasicStroke(1f);
		BasicStroke thickN = new BasicStroke(1f);
		Composite add1comp = null;
		Composite add1comp_pre = null;
		Hashtable attrMap = new Hashtable();
		attrMap.put(TextAttribute.FAMILY, strings[2]);
		attrMap.put(TextAttribute.FOREGROUND, new Color(255, 255, 255));
		attrMap.put(TextAttribute.SIZE, new Float(15F));
		// One thick and one thin style per scale level; all share the same colours and attribute
		// map, so label family and size are the same at every level.
		DrawStyle[] stylesThick = new DrawStyle[increments.length];
		DrawStyle[] stylesThin = new DrawStyle[increments.length];
		int ii = 0;
		while (true) {
			if (ii < increments.length) {
				stylesThick[ii] = new DrawStyle(outlineColor, fillColor,
						thick, thin, add1comp, add1comp_pre,
						attrMap);
				stylesThin[ii] = new DrawStyle(outlineColor, fillColor,
						thinN, thickN, add1comp, add1comp_pre,
						attrMap);
				ii++;
			} else {
				break;
			}
		}
		int border = 20;
		// The horizontal range is the width minus twice the left margin, the vertical range the
		// height minus twice the 20-pixel border; each range bounds which scale levels qualify.
		int insetWidth = width - segmentCount * 2;
		int insetHeight = height - border * 2;
		int bottom = height - border;
		int left = segmentCount;
		int labelY = bottom - 20;
		// right and top record the farthest tick drawn in each direction.
		int right = 0;
		int top = height;
		int labelDY = 10;

		// horizontal increments
		{
			int i = 0;

			while (true) {
				if (i < increments.length) {
					// Every level whose spacing fits inside the range and exceeds the minimum is
					// drawn, so several levels can render together. With insetWidth 760 and
					// spacing 100, (int)7.6 + 1 gives 8 lines, at left+100 through left+800.
					if (!(roundIncrements[i] < insetWidth
							&& roundIncrements[i] > minPixelSpace)) {
						i++;
						continue;
					}
					int lines = (int) (insetWidth / roundIncrements[i]) + 1;
					if (lines < 1) {
						i++;
						continue;
					}
					int n = 0;

					while (true) {
						if (n < lines) {
							int dx = left
									+ (int) ((1 + n) * roundIncrements[i]);
							if (right < dx)
								right = dx;
							geometry.Point3 p1 = new geometry.Point3(
									dx, bottom);
							geometry.Point3 p2 = new geometry.Point3(
									dx, bottom - labelDY);
							geometry.Point3 p3 = new geometry.Point3(
									dx, labelY);
							// A short tick labelDY pixels tall rises from the bottom axis, then a
							// thin line runs from the panel's top edge down to the tick's upper
							// end.
							GeometryUtil.drawLine(g, p1, p2, stylesThick[i]);
							GeometryUtil.drawLine(g, new geometry.Point3(
									dx, 0.0), new geometry.Point3(dx, bottom
									- labelDY), stylesThin[i]);
							Color bg = new Color(255, 255, 255);
							Color bg_pre = new Color(255, 255, 255);
							float daxX = 0f;
							float dayY = 0f;
							String family = (String) stylesThick[i]
									.getTextAttributes().get(TextAttribute.FAMILY);
							Float sizeFloat = (Float) stylesThick[i]
									.getTextAttributes().get(TextAttribute.SIZE);
							int size = (int)sizeFloat.floatValue();
							font = new Font(family, Font.PLAIN, size);
							// The label is the world distance times 1000, floored: step 0.25 at
							// the third tick (n = 2) gives floor(0.25*3*1000) = 750, followed by
							// the table suffix.
							GeometryUtil.drawTextWithFont(
									g,
									String
											.valueOf((int) Math
													.floor(increments[i]
															* (n + 1) * 1000.0))
											+ strings[1],
									p3, font, false, bg, bg_pre, daxX,
									dayY, temp);
							n++;
						} else {
							break;
						}
					}
					i++;
				} else {
					break;
				}
			}
		}

		// vertical increments
		{
			int i = 0;

			while (true) {
				if (i < increments.length) {
					if (!(roundIncrements[i] < insetHeight
							&& roundIncrements[i] > minPixelSpace)) {
						i++;
						continue;
					}
					int lines = (int) (insetHeight / roundIncrements[i]) + 1;
					if (lines < 1) {
						i++;
						continue;
					}

					int n = 0;

					while (true) {
						if (n < lines) {
							// Vertical ticks count upward: tick n sits (n+1) spacings above
							// bottom, with its label two labelDY steps right of the left axis.
							int dy = bottom
									- (int) ((1 + n) * roundIncrements[i]);
							if (top > dy)
								top = dy;
							geometry.Point3 p1 = new geometry.Point3(
									left, dy);
							geometry.Point3 p2 = new geometry.Point3(
									left + labelDY, dy);
							geometry.Point3 p3 = new geometry.Point3(
									left + labelDY + labelDY, dy);
							GeometryUtil.drawLine(g, p1, p2, stylesThick[i]);
							GeometryUtil.drawLine(g, new geometry.Point3(
									left + labelDY, dy),
									new geometry.Point3(width, dy),
									stylesThin[i]);
							Color bg = new Color(255, 255, 255);
							Color bg_pre = new Color(255, 255, 255);
							float daxX=0f;
							float dayY=0f;
							String family = (String) stylesThick[i]
									.getTextAttributes().get(TextAttribute.FAMILY);
							Float sizeFloat = (Float) stylesThick[i]
									.getTextAttributes().get(TextAttribute.SIZE);
							int size = (int)sizeFloat.floatValue();
							font = new Font(family, Font.PLAIN, size);
							GeometryUtil.drawTextWithFont(
									g,
									String
											.valueOf((int) Math
													.floor(increments[i]
															* (n + 1) * 1000.0))
											+ strings[4],
									p3, font, false, bg, bg_pre, daxX,
									dayY, temp);
							n += 1;

						} else {
							break;
						}
					}
					i++;
				} else {
					break;
				}
			}
		}
		// The 4-pixel axes are drawn last, over the grid lines: the bottom one from the left
		// margin to the full width, the left one from bottom up to the top edge.
		GeometryUtil.drawLine(g, new geometry.Point3(segmentCount,bottom), new geometry.Point3(width,bottom),
				new DrawStyle(new Color(255, 255, 255), new Color(255, 255, 255), null,
						new BasicStroke(4f), null, null, null));
		GeometryUtil.drawLine(g, new geometry.Point3(left,bottom), new geometry.Point3(left,0.0),
				new DrawStyle(new Color(255, 255, 255), new Color(255, 255, 255), null,
						new BasicStroke(4f), null, null, null));
	}


}
