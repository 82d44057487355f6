package unnamed;

import annotations.NonNull;

import java.util.Objects;

/**
 * An entity that wraps a node.
 */
public class EntityWrapper extends Entity {

    //region [ Fields ]──────────────────────────────────────────────────────────

    @NonNull
    final Entity  target;

    //endregion ┣━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━┫
    //region [ Constructor ]─────────────────────────────────────────────────────

    public EntityWrapper(@NonNull Entity target) {
        this.target = Objects.requireNonNull(target);
        attach(target);
    }

    //endregion ┣━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━┫
    //region [ Methods ]─────────────────────────────────────────────────────────

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && (obj instanceof EntityWrapper wrapper) && target == wrapper.target;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), target);
    }

    /**
     * Attach this node to the target node.
     */
    public boolean attachToTarget() {
        target.attach(this);
        return true;
    }

    /**
     * Attach the target node to this node.
     */
    public boolean adoptTarget() {
        attach(target);
        return true;
    }

    //endregion ┣━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━━┫
}
