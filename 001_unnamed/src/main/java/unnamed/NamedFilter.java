package unnamed;

import java.util.List;

/**
 * A layer of a selection that stands for one named part of the structure (a level) of the selection's items: it
 * matches the entities that the parts of that name hold in the structures of the items' documents.
 */
public class NamedFilter extends MapLayer {

    public NamedFilter(String name, List<Geometry2> items) {
        super(name, DisplayMode.LEVEL, items);
    }

    /** The name of the structure parts the layer stands for. */
    public String getName() {
        return label;
    }

    /** True when a part of that name in the structure of one of the items' documents holds the entity. */
    public boolean matchesEntity(Entity entity) {
        if (entity == null) {
            return false;
        }
        for (Geometry2 item : items) {
            ModelDocument document = item.getDocument();
            // Items without a document or root are skipped.
            ExportSource root = document != null ? document.getRoot() : null;
            // The visitor returns false at a part of that name holding the entity, and visitAll
            // returning false counts as a match.
            if (root != null && !root.visitAll(part -> !(label.equals(part.getName()) && part.getEntities().contains(entity)))) {
                return true;
            }
        }
        return false;
    }
}
