package unnamed;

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
}
