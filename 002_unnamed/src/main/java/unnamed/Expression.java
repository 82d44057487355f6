package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.List;

public interface Expression {
  @Nullable2 String getText();

  boolean setText(@NonNull String newText);

  /**
   * @return  {@code true} if this is a leaf node in a conceptual parse tree
   */
  boolean isLeaf();

  /**
   * @return  {@code true} if this expression is not variable
   */
  default boolean isFixed() { return !isVariable(); }

  boolean isVariable();

  @Nullable2 List<Expression> getChildren();
  List<String> getChildTexts();

  boolean addChildren(@NonNull List<Expression> children);

  void setWildcard(boolean wildcard);
  boolean hasWildcard();
  boolean computeWildcard();

  boolean isEmpty();

  @Nullable2 CompoundSelector asCompound();

  boolean isSeparated();
}
