/*
 * Stores booleans in a grid of size rows by size/2 columns. Converts the grid to and from a
 * space-separated list of cell indices, where cell (i, j) has index i + j * size. mergeFrom ORs
 * another grid's cells into this one. toDisplayString wraps the index list in single quotes.
 */
package unnamed;

// 2D boolean grid storage
// ========================================

public class BooleanGrid {

    private boolean[][] cells;

    public int size() {
        return (cells != null) ? cells.length : 0;
    }

    public void setCell(int x, int y, boolean value) {
        if (cells != null) {
            cells[x][y] = value;
        }
    }

    public boolean getCell(int x, int y) {
        return (cells != null) ? cells[x][y] : false;
    }

    public String toDisplayString() {
        return "'" + toIndexString() + "'";
    }

    public BooleanGrid(int size) {
        cells = null;

        // The (int) cast truncates, so an odd size drops the half column: size 5 gives 2 columns.
        int halfSize = (int) (0.5 * size);
        cells = new boolean[size][halfSize];

        for (int i = 0; i < size; i++) {
            for (int j = 0; j < halfSize; j++) {
                cells[i][j] = false;
            }
        }
    }

    /**
     * Cells are only ever set to true, never cleared, so the result is the union of both grids.
     * The other grid is read at this grid's dimensions, so it must be at least as large or getCell
     * goes out of bounds.
     */
    public void mergeFrom(BooleanGrid other) {
        if (cells == null) {
            return;
        }

        int size = cells.length;
        int halfSize = (int) (0.5 * size);

        for (int i = 0; i < size; i++) {
            for (int j = 0; j < halfSize; j++) {
                if (other.getCell(i, j)) {
                    cells[i][j] = true;
                }
            }
        }
    }

    // Reads space-separated cell indices, each encoded as first + second * size
    public static BooleanGrid parse(String text, int size) {
        BooleanGrid grid = new BooleanGrid(size);

        if (!text.isEmpty()) {
            // The text is split on single spaces. A doubled space yields an empty token, which
            // parseInt rejects with NumberFormatException.
            String[] indices = text.split(" ");
            for (int i = 0; i < indices.length; i++) {
                int index = Integer.parseInt(indices[i].trim());
                // Splits the index back into column x and row y. With size 6, index 13 gives x = 2
                // and y = 1, so setCell(1, 2) is called. toIndexString maps that cell back to 1 +
                // 2 * 6 = 13.
                int x = (int) ((float) index / size);
                int y = index - size * x;
                grid.setCell(y, x, true);
            }
        }

        return grid;
    }

    public String toIndexString() {
        String result = "";

        if (cells == null) {
            return result;
        }

        int rows = cells.length;
        int cols = cells[0].length;

        // The scan runs by row and then by column, so indices do not come out in ascending order.
        // With size 6, cells (0, 1) and (1, 0) give "6 1".
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                if (cells[i][j]) {
                    if (result.equals("")) {
                        result = Integer.toString(i + j * rows);
                    } else {
                        result = result + " " + Integer.toString(i + j * rows);
                    }
                }
            }
        }

        return result;
    }
}
