/*
 * A Grid marked ready as soon as it is built, either from an existing Grid or from an image
 * converted by Grid.fromImage using the given strategy.
 */
package app.graphics;

import java.awt.image.BufferedImage;

import annotations.NonNull;

public class ImageSource extends Grid {

    public ImageSource(@NonNull BufferedImage image, @NonNull FilterStrategy version) {
        this(Grid.fromImage(image, version));
    }

    public ImageSource(@NonNull Grid points) {
        super(points);
        ready = true;
    }
}
