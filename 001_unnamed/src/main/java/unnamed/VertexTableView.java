/*
 * Shows a shape's vertex list as a three-column table: row number, point in user coordinates, and
 * distance from the previous point. The constructor accepts only VERTEX_LIST definitions.
 * createTable sets the localized headers, column widths, renderers, a context menu and a selection
 * relay. refresh reads the shape's points, index, visibility and locator and passes them to the
 * static populateTable. That method trims or extends the model, rewrites each row, sizes the panel
 * to show up to five rows and selects the given index.
 */
package unnamed;

import geometry.Point2;
import geometry.Point3fExt;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Collection;
import java.util.List;
import java.util.function.IntFunction;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class VertexTableView extends TablePanel {
    /**
     * Seven strings filled by the static block. Index 0 names the selection relay, 1 is the log
     * prefix, 2 and 6 are header message keys, 3 joins the point header, 4 is the constructor's
     * error text and 5 is the menu format.
     */
    private static final String[] LABELS;

    // decodes the label strings, which are packed into two literals
    static {
        String[] strings = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 5;
        int position = -1;
        boolean secondPart = false;

        // Each pass takes the chunk after position and XORs every character with one of seven
        // keys, chosen by index mod 7 and combined with 14. The character after the chunk gives
        // the next chunk's length. When the first literal is used up, the second is loaded once,
        // with a starting chunk length of 23.
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 21;
                        break;
                    case 1:
                        key = 50;
                        break;
                    case 2:
                        key = 39;
                        break;
                    case 3:
                        key = 66;
                        break;
                    case 4:
                        key = 22;
                        break;
                    case 5:
                        key = 114;
                        break;
                    default:
                        key = 119;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (14 ^ key));
                index++;
            } while (index < chars.length);
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }

            if (secondPart) {
                break;
            }

            packed = "";
            packedLength = packed.length();
            chunkLength = 23;
            position = -1;
            secondPart = true;
        }
        LABELS = strings;
    }

    protected VertexTableView(ContextItem definition) {
        super(definition);
        // Any other property type is rejected with IllegalArgumentException.
        if (definition.getType() != PropertyType.VERTEX_LIST) {
            throw new IllegalArgumentException(LABELS[4]);
        }
    }

    @Override
    protected JTable createTable() {
        JTable table = new JTable();
        // The point header joins a localized text, a separator label and the label of the current
        // length unit.
        String pointHeader = SwingLocalizedString.getMessage(LABELS[2]) + LABELS[3] + LengthUnit2.getCurrent().getLabel() + "";
        String distanceHeader = SwingLocalizedString.getMessage(LABELS[6]);
        // The model starts with zero rows, which populateTable adds. The first column's header is
        // empty.
        table.setModel(new TripleStringTableModel(this, new Object[0][], new String[]{"", pointHeader, distanceHeader}));
        DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
        centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        // The centered renderer becomes the table's default for String cells, while the
        // right-aligned one is set only on the distance column.
        table.setDefaultRenderer(String.class, centerRenderer);
        DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
        rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        table.getColumnModel().getColumn(0).setPreferredWidth(23);
        table.getColumnModel().getColumn(1).setPreferredWidth(195);
        table.getColumnModel().getColumn(2).setPreferredWidth(61);
        table.getColumnModel().getColumn(2).setCellRenderer(rightRenderer);
        // The context menu turns a row index into a point through getItem.
        IntFunction itemLookup = this::getItem;
        String pivotLabel = LengthUnit2.PIVOT.getLabel();
        ContextMenus.installTableMenu(table, itemLookup, CollectionUtil.format(LABELS[5], new Object[]{pivotLabel}));
        table.getSelectionModel().addListSelectionListener(new TableSelectionRelay(this, null, LABELS[0], table));
        return table;
    }

    /**
     * Returns the shape's point at the given index with the x flip applied.
     */
    private Point3fExt getItem(int index) {
        AbstractShape shape = this.getDataModel();
        Point3fExt point = shape.getPoint(index, false);
        return TransformUtils.applyFlipXFloat(point);
    }

    private AbstractShape getDataModel() {
        return (AbstractShape) this.getSource();
    }

    @Override
    protected void refresh(TypedValue value) {
        // Any exception is logged together with its stack trace and is not rethrown.
        try {
            AbstractShape shape = this.getDataModel();
            int index = shape.getIndex();
            List points = shape.getChildren(false);
            populateTable(this.table, this.scrollPane, this.panel, shape.getAppContext(), points, shape.isVisible(), index, shape.getGeometry() != null ? shape.getGeometry().getLocator() : null);
        } catch (Exception e) {
            Logs.log.error(LABELS[1] + Logs.stackTraceOf(e));
        }
    }

    /**
     * Returns the sum of distances between consecutive points, counting the last-to-first edge
     * when closed. For example, open points A, B, C give |AB| + |BC|. A null or empty list returns
     * 0 before the table is touched.
     */
    public static float populateTable(JTable table, JScrollPane scrollPane, JPanel panel, AppContext3 map, List<Point3fExt> points, boolean closed, int selectedIndex, Locator2 locator) {
        int state = ConfigBase.getState();
        DefaultTableModel model = (DefaultTableModel) table.getModel();
        if (CollectionUtil.isEmpty((Collection) points)) {
            return 0.0F;
        }

        int rowHeight = 20;
        int headerHeight = 34;
        String distanceText = CollectionUtil.formatValue(Float.valueOf(0.0F));
        int size = points.size();
        Point3fExt previous = closed ? points.get(size - 1) : null;
        float total = 0.0F;
        // Rows past the point count are removed from the end downward: a model with 7 rows and 4
        // points drops rows 6, 5 and 4.
        int lastRow = model.getRowCount() - 1;
        // with a zero state the last row is removed before the row count is checked
        boolean checkCount = state != 0;

        while (true) {
            if (checkCount && lastRow < size) {
                break;
            }

            model.removeRow(lastRow);
            lastRow--;
            checkCount = true;
        }

        AttributedItem root = SelectionManager.getInstance().getRootObservable();
        for (int index = 0; index < size; index++) {
            Point3fExt point = points.get(index);
            if (point == null && state != 0) {
                continue;
            }

            // The unit label is stripped from the point text because the header already names the
            // unit.
            String pointText = Locator2.formatPoint(new Point3fExt(Projector3.toUserCoordinates(new geometry.Point3dExt(point), null, root)))
                    .replace(" " + LengthUnit2.getCurrent().getLabel(), "");
            String rowNumber = String.valueOf(index + 1);
            // When previous is null, distanceText keeps the formatted zero, so the first row of an
            // open list shows zero.
            if (previous != null) {
                float distance = (float) GeometryUtil.distance((Point2) point, (Point2) previous);
                total += distance;
                distanceText = CollectionUtil.formatValue(Float.valueOf(distance), LengthUnit2.METRE);
            }

            boolean rowFilled = false;
            // Missing rows are appended; rows that already exist are overwritten cell by cell.
            if (model.getRowCount() <= index) {
                model.addRow(new Object[]{rowNumber, pointText, distanceText});
                rowFilled = state != 0;
            }

            if (!rowFilled) {
                model.setValueAt(rowNumber, index, 0);
                model.setValueAt(pointText, index, 1);
                model.setValueAt(distanceText, index, 2);
            }

            previous = point;
        }

        int visibleRows = points.size();
        if (visibleRows > 5) {
            visibleRows = 5;
        }

        // The height shows at most five rows: 34 plus 20 per row, so 3 points give 94 and 9 points
        // give 134.
        int height = headerHeight + rowHeight * visibleRows;
        Rectangle bounds = panel.getBounds();
        panel.setPreferredSize(new Dimension(bounds.width, height));
        panel.setBounds(bounds.x, bounds.y, bounds.width, height);
        scrollPane.setBounds(bounds.x, bounds.y, bounds.width, height);
        // An index out of range, such as -1, leaves the selection unchanged.
        if (selectedIndex >= 0 && selectedIndex < points.size()) {
            table.setRowSelectionInterval(selectedIndex, selectedIndex);
            Rectangle cellRect = table.getCellRect(selectedIndex, 0, true);
            cellRect.setLocation(cellRect.x, cellRect.y);
            table.scrollRectToVisible(cellRect);
        }

        panel.updateUI();
        return total;
    }

    @Override
    protected TypedValue readValue() {
        // Null when no shape is bound; otherwise the shape's child points as a FULL_LIST value.
        AbstractShape shape = this.getDataModel();
        if (shape == null) {
            return null;
        }

        return new TypedValue(EventType.FULL_LIST, shape.getChildren(false));
    }
}
