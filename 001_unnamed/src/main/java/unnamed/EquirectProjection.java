package unnamed;

import geometry.Normal;

/**
 * The equirectangular projection of panoramic images: columns are longitudes from -pi to pi, rows latitudes from
 * pi/2 (top) to -pi/2 (bottom).
 */
public final class EquirectProjection {

    private EquirectProjection() {
    }

    /**
     * Sets the unit direction of the view through the centre of a pixel.
     * @param x column of the pixel
     * @param y row of the pixel
     * @param width width of the image
     * @param height height of the image
     * @param direction receives the direction (z up)
     */
    public static void setCameraView(int x, int y, int width, int height, Normal direction) {
        // Adding 0.5 aims at the pixel centre: with width 4, column 0 gives -3pi/4, not -pi.
        double longitude = (x + 0.5) / width * 2.0 * Math.PI - Math.PI;
        // With height 2, row 0 gives pi/4 and row 1 gives -pi/4.
        double latitude = Math.PI / 2.0 - (y + 0.5) / height * Math.PI;
        double cosLat = Math.cos(latitude);
        // The result has unit length, since cos²(lat)·(cos²+sin²) + sin²(lat) = 1.
        direction.set((float) (cosLat * Math.cos(longitude)), (float) (cosLat * Math.sin(longitude)),
                (float) Math.sin(latitude));
    }
}
