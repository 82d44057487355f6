package unnamed;

import java.util.List;

/**
 * Least squares fits of simple shapes to points.
 */
public final class Fitter {

    private Fitter() {
    }

    /**
     * Fits a circle to the x and y coordinates of the points (algebraic least squares fit, then the rms of the
     * distances of the points from the circle).
     * @param points the points, at least three
     * @param maxRadius largest radius accepted
     * @return the fit with parameters x, y, radius; null if there are too few points, they lie on a line, or the
     *         radius is larger than maxRadius
     */
    public static Fit2 fitCircle(List<? extends PositionedColor> points, double maxRadius) {
        int n = points.size();
        if (n < 3) {
            return null;
        }
        // Only x and y are read, and they are centred on their mean first so the sums stay small.
        double meanX = 0;
        double meanY = 0;
        for (PositionedColor p : points) {
            meanX += p.getX();
            meanY += p.getY();
        }
        meanX /= n;
        meanY /= n;
        double suu = 0, svv = 0, suv = 0, suuu = 0, svvv = 0, suvv = 0, svuu = 0;
        for (PositionedColor p : points) {
            double u = p.getX() - meanX;
            double v = p.getY() - meanY;
            suu += u * u;
            svv += v * v;
            suv += u * v;
            suuu += u * u * u;
            svvv += v * v * v;
            suvv += u * v * v;
            svuu += v * u * u;
        }
        // Determinant of the 2x2 normal equations; near zero when the points are collinear or
        // coincide.
        double det = suu * svv - suv * suv;
        if (Math.abs(det) < 1e-12) {
            return null;
        }
        double b1 = 0.5 * (suuu + suvv);
        double b2 = 0.5 * (svvv + svuu);
        double uc = (b1 * svv - b2 * suv) / det;
        double vc = (suu * b2 - suv * b1) / det;
        // For (1,0), (0,1), (-1,0), (0,-1): the centre is 0, Suu+Svv = 4 and n = 4, so r = 1.
        double radius = Math.sqrt(uc * uc + vc * vc + (suu + svv) / n);
        if (radius > maxRadius) {
            return null;
        }
        double cx = uc + meanX;
        double cy = vc + meanY;
        double sum = 0;
        for (PositionedColor p : points) {
            // The rms uses the true distance from the circle, not the algebraic error that was
            // minimised.
            double d = Math.hypot(p.getX() - cx, p.getY() - cy) - radius;
            sum += d * d;
        }
        return new Fit2(new double[] { cx, cy, radius }, Math.sqrt(sum / n), n);
    }
}
