/*
 * Builds three ActionToolBar rows of tool buttons that share one button size, each from a fresh
 * list handed to the tools' constructors, then adds a WarpTool bound to this panel.
 */
package unnamed;

import java.awt.Dimension;
import java.util.ArrayList;

public class ButtonRowPanel extends ButtonPanelBase {
	private static final long serialVersionUID = 1L;

	public ButtonRowPanel(AppContext5 appContext, int activeProjectIndex) {
		super(appContext, activeProjectIndex);
		initialize();
	}

	@Override
	public final boolean initialize() {
		final int size = getButtonSize();
		// The cell adds 24 pixels of width and 8 of height to the button size: a size of 32 gives
		// 56x40.
		final Dimension dim = new Dimension(size + 8 + 16, size + 8);
		ArrayList buttons = new ArrayList<>();
		new PointTool(size, buttons);
		new LineTool(size, buttons);
		new AngleTool(size, buttons);
		new ArcMeshTool(size, buttons);
		new SegmentMeshTool(size, buttons);
		new OffsetTool(size, buttons);
		ActionToolBar toolbar1 = new ActionToolBar(buttons, dim);
		add(toolbar1);
		// A new list for each row, so each toolbar gets only the tools created since the previous
		// one.
		buttons = new ArrayList<>();
		new CircleTool(size, buttons);
		new PolylineTool(size, buttons);
		new ScaleTool(size, buttons);
		// Counter2 is incremented later only when the isCompact value read here is false.
		boolean compact = ButtonPanelBase.isCompact();
		ActionToolBar toolbar2 = new ActionToolBar(buttons, dim);
		add(toolbar2);
		buttons = new ArrayList<>();
		new MoveTool(size, buttons);
		new FlipTool(size, buttons);
		new ExtrudeTool(size, buttons);
		new RouteFinder(size, buttons);
		new SectionImageExporter(size, buttons);
		ActionToolBar toolbar3 = new ActionToolBar(buttons, dim);
		add(toolbar3);
		new WarpTool(this, size);
		if (!compact) {
			Counter2.setCount(Counter2.getCount() + 1);
		}
		return true;
	}
}
