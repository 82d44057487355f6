package unnamed;

import geometry.Vector3Ext;

import java.util.List;

/**
 * Fits the axis of a cylinder of known radius whose axis passes through the origin of the points' frame.
 * The axis is given by two angles, the polar angle theta from +z and the azimuth phi about z:
 * n = (sin theta cos phi, sin theta sin phi, cos theta). The fit is an iteratively reweighted Gauss-Newton
 * (Levenberg-Marquardt damped) least squares fit of the points' distances from the axis to the radius.
 */
public class LeastSquaresFitter {

    private static final int MAX_ITERATIONS = 50;
    private static final double CONVERGED = 1e-9;
    /** scale of the robust (Cauchy) weights, in units of the radius */
    private static final double WEIGHT_SCALE = 0.5;

    private final double radius;
    /**
     * The default start is theta = pi/2, phi = 0, an axis along +x.
     */
    private double[] initial = new double[] { 0.5 * Math.PI, 0.0 };
    private double[] solution;
    private double residual = Double.NaN;
    private double cost = Double.NaN;

    /** @param radius the radius of the cylinder, also the unit the residuals are measured in */
    public LeastSquaresFitter(double radius) {
        this.radius = radius;
    }

    /** The start angles theta and phi. */
    public void setInitial(double[] initial) {
        // Copied so later changes to the caller's array do not move the start.
        this.initial = initial.clone();
    }

    /** The fitted angles theta and phi; null when the fit failed. */
    public double[] getSolution() {
        // The returned array is the field itself.
        return this.solution;
    }

    /** The size of the last update of the angles (radians): small when the solve converged. NaN before solving. */
    public double getResidual() {
        return this.residual;
    }

    /** Weighted mean square of the points' normalised distances from the cylinder at the solution. */
    public double getCost() {
        return this.cost;
    }

    /** The unit axis of the angles theta and phi. */
    public static Vector3Ext normalFromSolution(double[] solution) {
        // The angles are not wrapped; n and -n give the same axis.
        double theta = solution[0];
        double phi = solution[1];
        return new Vector3Ext(Math.sin(theta) * Math.cos(phi), Math.sin(theta) * Math.sin(phi), Math.cos(theta));
    }

    /**
     * Fits the axis to the points.
     * @param points the points ({@link PositionedColor}) in the frame whose origin lies on the axis
     * @param priorWeights a weight for each point, or null for equal weights
     * @param weights receives the final weight of each point (prior weight times robust weight); may be null
     */
    public void solve(List<?> points, double[] priorWeights, double[] weights) {
        this.solution = null;
        this.residual = Double.NaN;
        this.cost = Double.NaN;
        int n = points == null ? 0 : points.size();
        // With fewer than two points or a radius that is not positive (NaN included), the solution
        // stays null and residual and cost stay NaN.
        if (n < 2 || !(this.radius > 0.0)) {
            return;
        }
        double[] xs = new double[n];
        double[] ys = new double[n];
        double[] zs = new double[n];
        for (int i = 0; i < n; i++) {
            // Each element must be a PositionedColor, otherwise ClassCastException.
            PositionedColor p = (PositionedColor) points.get(i);
            // Dividing by the radius makes a point on the cylinder give residual 0; e.g. radius 2
            // and a point 3 from the axis give 0.5.
            xs[i] = p.getX() / this.radius;
            ys[i] = p.getY() / this.radius;
            zs[i] = p.getZ() / this.radius;
        }
        double[] w = new double[n];
        double[] r = new double[n];
        double theta = this.initial[0];
        double phi = this.initial[1];
        // Damping starts at 1e-3, grows tenfold per rejected step and shrinks tenfold per accepted
        // one, down to 1e-12.
        double lambda = 1e-3;
        double step = Double.POSITIVE_INFINITY;
        for (int iteration = 0; iteration < MAX_ITERATIONS; iteration++) {
            residuals(xs, ys, zs, theta, phi, r);
            for (int i = 0; i < n; i++) {
                // priorWeights, when given, must hold at least n entries.
                double prior = priorWeights == null ? 1.0 : priorWeights[i];
                double t = r[i] / WEIGHT_SCALE;
                // Cauchy weight: a residual of 0.5 radius gives t = 1 and half the prior weight;
                // 1.5 radius gives a tenth. The weights stay fixed for the whole step search of
                // this iteration.
                w[i] = prior / (1.0 + t * t);
            }
            double current = weightedCost(r, w);
            // normal equations of the Jacobian by central differences
            double h = 1e-6;
            double[] rtp = new double[n];
            double[] rtm = new double[n];
            double[] rpp = new double[n];
            double[] rpm = new double[n];
            residuals(xs, ys, zs, theta + h, phi, rtp);
            residuals(xs, ys, zs, theta - h, phi, rtm);
            residuals(xs, ys, zs, theta, phi + h, rpp);
            residuals(xs, ys, zs, theta, phi - h, rpm);
            double a11 = 0.0, a12 = 0.0, a22 = 0.0, g1 = 0.0, g2 = 0.0;
            for (int i = 0; i < n; i++) {
                // h = 1e-6 rad; central differences cost four residual passes per iteration.
                double jt = (rtp[i] - rtm[i]) / (2.0 * h);
                double jp = (rpp[i] - rpm[i]) / (2.0 * h);
                a11 += w[i] * jt * jt;
                a12 += w[i] * jt * jp;
                a22 += w[i] * jp * jp;
                g1 += w[i] * jt * r[i];
                g2 += w[i] * jp * r[i];
            }
            boolean improved = false;
            for (int attempt = 0; attempt < 20 && !improved; attempt++) {
                // Damping scales the diagonal; the 1e-15 keeps it positive when a derivative
                // column is all zero, as for phi at theta = 0.
                double b11 = a11 * (1.0 + lambda) + 1e-15;
                double b22 = a22 * (1.0 + lambda) + 1e-15;
                double det = b11 * b22 - a12 * a12;
                // A near-singular system raises the damping and retries, up to 20 attempts per
                // iteration.
                if (Math.abs(det) < 1e-30) {
                    lambda *= 10.0;
                    continue;
                }
                // Cramer's rule for the damped 2x2 system B d = -g.
                double dTheta = -(b22 * g1 - a12 * g2) / det;
                double dPhi = -(b11 * g2 - a12 * g1) / det;
                residuals(xs, ys, zs, theta + dTheta, phi + dPhi, rtp);
                // A step that does not raise the cost is accepted, judged with this iteration's
                // weights.
                if (weightedCost(rtp, w) <= current) {
                    theta += dTheta;
                    phi += dPhi;
                    step = Math.hypot(dTheta, dPhi);
                    lambda = Math.max(lambda * 0.1, 1e-12);
                    improved = true;
                } else {
                    lambda *= 10.0;
                }
            }
            if (!improved) {
                // no step lowers the cost: the angles are at a minimum
                step = 0.0;
            }
            // Stops once an accepted step is below 1e-9 rad or none was found; otherwise after 50
            // iterations.
            if (step < CONVERGED) {
                break;
            }
        }
        // NaN angles leave the solution null and residual and cost NaN.
        if (Double.isNaN(theta) || Double.isNaN(phi)) {
            return;
        }
        residuals(xs, ys, zs, theta, phi, r);
        // The cost uses the weights of the last iteration, not weights recomputed at the final
        // angles.
        this.cost = weightedCost(r, w);
        if (weights != null) {
            // Copies at most n entries and at most as many as weights holds.
            System.arraycopy(w, 0, weights, 0, Math.min(n, weights.length));
        }
        this.solution = new double[] { theta, phi };
        // The last accepted step size, 0 when no step lowered the cost.
        this.residual = step;
    }

    /** Distance of each (normalised) point from the axis (theta, phi), less one radius. */
    private static void residuals(double[] xs, double[] ys, double[] zs, double theta, double phi, double[] out) {
        double nx = Math.sin(theta) * Math.cos(phi);
        double ny = Math.sin(theta) * Math.sin(phi);
        double nz = Math.cos(theta);
        for (int i = 0; i < xs.length; i++) {
            // Cross product p x n; since n is unit, its length is p's distance from the axis; e.g.
            // p = (0,1,0) and axis x give 1, residual 0.
            double cx = ys[i] * nz - zs[i] * ny;
            double cy = zs[i] * nx - xs[i] * nz;
            double cz = xs[i] * ny - ys[i] * nx;
            out[i] = Math.sqrt(cx * cx + cy * cy + cz * cz) - 1.0;
        }
    }

    private static double weightedCost(double[] r, double[] w) {
        double sum = 0.0;
        double weight = 0.0;
        for (int i = 0; i < r.length; i++) {
            sum += w[i] * r[i] * r[i];
            weight += w[i];
        }
        // Zero total weight gives cost 0 rather than a division by zero.
        return weight > 0.0 ? sum / weight : 0.0;
    }
}
