package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class WrapFlowLayout extends FlowLayout {

	private Dimension cachedSize;

	public WrapFlowLayout() {
		super();
	}

	public WrapFlowLayout(int align) {
		super(align);
	}

	public WrapFlowLayout(int align, int hgap, int vgap) {
		super(align, hgap, vgap);
	}

	@Override
	public Dimension preferredLayoutSize(Container target) {
		return computeLayoutSize(target, true);
	}

	@Override
	public Dimension minimumLayoutSize(Container target) {
		final Dimension size = computeLayoutSize(target, false);
		size.width -= getHgap() + 1;
		return size;
	}

	private Dimension computeLayoutSize(Container target, boolean preferred) {
		int flag = FileUtils2.getFlag();
		synchronized (target.getTreeLock()) {
			/*
			 * We have to find the absolute size of our container.
			 */
			int width = target.getSize().width;

			if (width == 0) {
				/*
				 * Our width is 0, so any width is allowed.
				 */
				width = Integer.MAX_VALUE;
			}

			final int hgap = getHgap();
			final int vgap = getVgap();
			final Insets insets = target.getInsets();
			final int horizontalInsetsAndGap = insets.left + insets.right + hgap * 2;
			final int maxWidth = width - horizontalInsetsAndGap;

			/*
			 * Now that we have the width we can check the components. We traverse the visible
			 * component and check if they still fit on the current row or if we need to start a new
			 * row.
			 */
			final Dimension dim = new Dimension(0, 0);
			int rowWidth = 0;
			int rowHeight = 0;

			final int nmembers = target.getComponentCount();

			/*
			 * Unless the flag is set, the first component is measured before the count is checked.
			 */
			boolean checkCount = flag != 0;
			int i = 0;

			while (!checkCount || i < nmembers) {
				checkCount = true;

				final Component m = target.getComponent(i);

				if (m.isVisible()) {
					final Dimension d = preferred ? m.getPreferredSize() : m.getMinimumSize();

					if (rowWidth + d.width > maxWidth) {
						/*
						 * We need to start a new row.
						 */
						addRowSize(dim, rowWidth, rowHeight);
						rowWidth = 0;
						rowHeight = 0;
					}

					/*
					 * Add a horizontal gap for all components after the first.
					 */
					if (rowWidth != 0) {
						rowWidth += hgap;
					}

					rowWidth += d.width;
					rowHeight = Math.max(rowHeight, d.height);
				}

				i++;
			}

			/*
			 * Add the last row to our final size.
			 */
			addRowSize(dim, rowWidth, rowHeight);

			/*
			 * Add the container insets and the horizontal and vertical gaps to the final size.
			 */
			dim.width += horizontalInsetsAndGap;
			dim.height += insets.top + insets.bottom + vgap * 2;

			/*
			 * Inside a scroll pane the preferred size is kept below the size of the target
			 * container by removing the horizontal gap.
			 */
			Container scrollPane = SwingUtilities.getAncestorOfClass(JScrollPane.class, target);

			if (scrollPane != null && target.isValid()) {
				dim.width -= (hgap + 1);
			}

			return dim;
		}
	}

	/*
	 * A new row has been completed. Use the dimensions of this row to update the preferred size for
	 * the container.
	 * @param dim update the width and height when appropriate
	 * @param rowWidth the width of the row to add
	 * @param rowHeight the height of the row to add
	 */
	private void addRowSize(Dimension dim, int rowWidth, int rowHeight) {
		dim.width = Math.max(dim.width, rowWidth);

		if (dim.height > 0) {
			dim.height += getVgap();
		}

		dim.height += rowHeight;
	}

}
