package unnamed;

import annotations.NonNull;

import java.util.Objects;

/**
 * Node that is bound to a parent {@link Element2}.
 */
public class BoundNode
        extends Element2 {

  //<editor-fold desc="Private Fields">

  /**
   * Parent element of this {@link BoundNode}.
   */
  @NonNull
  final Element2 parent;

  //</editor-fold>

  //<editor-fold desc="Constructors">

  /**
   * Creates a new {@link BoundNode} instance linked to the given parent element.
   *
   * @param parent Parent element of this {@link BoundNode}, must not be {@code null}.
   */
  public BoundNode(@NonNull final Element2 parent) {
    super(parent.getPath());
    this.parent = Objects.requireNonNull(parent);
    setPartner(parent);
  }

  //</editor-fold>

  //<editor-fold desc="Preliminary methods">

  @Override
  public boolean equals(Object obj) {
    if (!super.equals(obj)) {
      return false;
    }

    if (!(obj instanceof BoundNode)) {
      return false;
    }

    final BoundNode that = (BoundNode) obj;

    if (this.parent != that.parent) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), parent);
  }

  //</editor-fold>

  //<editor-fold desc="Public methods">

  /**
   * Links this {@link BoundNode} to its parent {@link Element2}.
   *
   * @return always {@code true}.
   */
  public boolean registerWithParent() {
    parent.setPartner(this);
    return true;
  }

  /**
   * Links the parent {@link Element2} of this {@link BoundNode} to this node.
   *
   * @return always {@code true}.
   */
  public boolean adoptParent() {
    setPartner(parent);
    return true;
  }

  //</editor-fold>
}
