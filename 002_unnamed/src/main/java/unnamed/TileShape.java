package unnamed;

import annotations.NonNull;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import app.core.Archive;
import app.core.ClCounter;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Texture;

/**
 * A tile of a ground image: a shape whose texture is the part of the image that its texture of the image cache
 * names. The texture is made in the background and set once it is ready; the cache keeps it while the shape lives.
 */
class TileShape extends Shape3D {

    private final Archive archive;

    TileShape(@NonNull GeometryArray geometry, @NonNull Archive archive, @NonNull Canvas3D canvas) {
        super(geometry, AppearanceBase.factory.createAppearance(canvas));
        this.archive = Objects.requireNonNull(archive);
        // Java 3D lets capabilities be set only before an object is live or compiled. Without this
        // capability, the texture could not be set later.
        getAppearance().setCapability(Appearance.ALLOW_TEXTURE_WRITE);
        archive.addListener(ClCounter.of(this));
        // The content is fetched on the common pool, and the texture is applied on that thread
        // once ready.
        CompletableFuture.supplyAsync(archive::getContent).thenAccept(this::applyTexture);
    }

    private void applyTexture(Texture texture) {
        // Without a texture the tile keeps its untextured appearance.
        if (texture == null) {
            Log.logger.debug("No texture for tile " + archive);
            return;
        }
        // Boundary modes can be set only on a texture that is not yet live. A live texture is used
        // as it is.
        if (!texture.isLive()) {
            // Clamping keeps the edge texels from blending with the opposite edge, which would
            // show as seams between tiles.
            texture.setBoundaryModeS(Texture.CLAMP_TO_EDGE);
            texture.setBoundaryModeT(Texture.CLAMP_TO_EDGE);
        }
        getAppearance().setTexture(texture);
    }
}
