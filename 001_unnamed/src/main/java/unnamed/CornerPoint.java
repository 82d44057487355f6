/*
 * Holds one detected corner: its column, row and compressed Harris response, plus the detector
 * that produced it.
 */
package unnamed;

class CornerPoint {
    int col;
    int row;
    float response;
    final HarrisCornerDetector detector;

    public CornerPoint(HarrisCornerDetector detector, int x, int y, float response) {
        this.detector = detector;
        this.col = x;
        this.row = y;
        this.response = response;
    }
}
