package unnamed;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

import app.effect.Project;

/**
 * The image data an effect project keeps for one entity: the entity, the project, and the name it is shown and
 * logged under.
 */
public class ImageContext {

    final Entity entity;
    final Project project;
    /** name of the entity when the context was made */
    final String name;

    public ImageContext(Entity entity, Project project) {
        this.entity = entity;
        this.project = project;
        // The name is taken once, so a later rename of the entity is not seen here.
        this.name = entity != null ? entity.getName() : null;
    }

    public Entity getEntity() {
        return entity;
    }

    public Project getProject() {
        return project;
    }

    public String getName() {
        return name;
    }

    /**
     * The entity's image in the format: its cached texture file when that is at hand, else made from the cached
     * original image (see {@link ScanFileUtils#convertImage}); null when the entity has neither.
     */
    public BufferedImage createImage(TextureFormat format) throws IOException {
        if (entity == null || format == null || !entity.hasCacheOwner()) {
            return null;
        }
        CacheOwner owner = entity.getCacheOwner();
        // The texture in the requested format wins. If ImageIO cannot read that file the result is
        // null, with no fall back to the original.
        if (entity.isAvailable(format)) {
            return ImageIO.read(owner.pathFor(format).toFile());
        }
        // This has the same channel type and primary flag as the requested format, but the
        // original scale.
        TextureFormat original = new TextureFormat(format.getChannelType(), ImageScale.ORIG, format.getPrimaryFlag());
        if (!entity.isAvailable(original)) {
            return null;
        }
        BufferedImage image = ImageIO.read(owner.pathFor(original).toFile());
        return image != null ? ScanFileUtils.convertImage(format, image, ImageFormat.PNG) : null;
    }
}
