/*
 * Builds three ButtonBarPanel rows of tool items that all share one button cell size, then adds a
 * ToggleItem that is given the panel itself. Each item is constructed with its row's list and the
 * new object is discarded, so a row holds only what those constructors put into the list.
 */
package unnamed;

import java.awt.Dimension;
import java.util.ArrayList;

public class ToolGridPanel
    extends ButtonPanelBase {

  private static final long serialVersionUID = 1L;

  public ToolGridPanel(
      AppContext5 context, int size) {
    super(context, size);
    initialize();
  }


  @Override
  public final boolean initialize() {
    int size = getButtonSize();
    // The cell is the button size plus padding: for a size of 32 it is 56 wide and 40 high.
    Dimension buttonSizeA = new Dimension(
        size + 2 * 4 + 16, size + 2 * 4);
    ArrayList<ButtonFactory> list =
        new ArrayList<ButtonFactory>();

    new RulerItem(size, list);
    new GridItem(size, list);
    new ZoomItem(size, list);
    new PanItem(size, list);
    new SnapItem(size, list);
    new LayerItem(size, list);

    ButtonBarPanel barA =
        new ButtonBarPanel(list, buttonSizeA);
    add(barA);

    ArrayList<ButtonFactory> list2 =
        new ArrayList<ButtonFactory>();
    // Read once here and used only by the check at the end.
    int variant = ButtonPanelBase.getVariant();
    new SelectionPanel(size, list2);
    new ShapeItem(size, list2);
    new TextItem(size, list2);
    new HandleItem(size, list2);

    ButtonBarPanel barB =
        new ButtonBarPanel(list2, buttonSizeA);
    add(barB);

    ArrayList<ButtonFactory> list3 =
        new ArrayList<ButtonFactory>();
    new BrushItem(size, list3);
    new EraserItem(size, list3);
    new FillItem(size, list3);
    new RouteMapLayer(size, list3);
    ButtonBarPanel barC =
        new ButtonBarPanel(list3, buttonSizeA);
    add(barC);

    // Receives this panel instead of a list, so it is not part of any bar.
    new ToggleItem(this, size);
    if (variant != 0) {
      Diagnostics.log(new String[5]);
    }
    return true;
  }


}
