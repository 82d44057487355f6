/*
 * Holds an ordered list of child expressions joined by one separator character, and keeps a
 * wildcard flag in step with the children. Text given to setText is split on the separator into
 * trimmed StringSelector children. These go through addChildren, which recomputes the flag.
 * Equality compares both the separator and the children.
 */
package unnamed;

import annotations.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * An expression made of child expressions joined by a separator character.
 */
public abstract class SelectorList implements Expression {

  /**
   * The list is copied, so later changes to the caller's list don't reach this one; a null list
   * throws.
   */
  SelectorList(@NonNull List<Expression> children, char separator) {
    this.children = new ArrayList<>(Objects.requireNonNull(children));
    this.separator = separator;
    computeWildcard();
  }

  @Override public boolean isLeaf() { return children.isEmpty(); }

  @Override public List<Expression> getChildren() { return children; }

  @Override public List<String> getChildTexts() {
    List<String> texts = new ArrayList<>(children.size());
    for (Expression child : children) {
      texts.add(child.toString());
    }
    return texts;
  }

  /**
   * Replaces the children with the parts of the text between separators.
   */
  @Override public boolean setText(@NonNull String newText) {
    if (newText == null) { return false; }
    List<Expression> parts = new ArrayList<>();
    // Quoting makes a regex metacharacter such as '.' split literally; limit -1 keeps trailing
    // empty parts, so "a,b," gives children "a", "b" and "".
    for (String part : newText.split(java.util.regex.Pattern.quote(Character.toString(separator)), -1)) {
      parts.add(new StringSelector(part.trim()));
    }
    // Clearing first turns the add into a replace.
    children.clear();
    return addChildren(parts);
  }

  @Override public boolean addChildren(@NonNull List<Expression> more) {
    boolean changed = children.addAll(Objects.requireNonNull(more));
    computeWildcard();
    return changed;
  }

  @Override public void setWildcard(boolean wildcard) { this.wildcard = wildcard; }
  @Override public boolean hasWildcard() { return wildcard; }

  /** A list holds a wildcard when one of its children does. */
  @Override public boolean computeWildcard() {
    // Every non-null child is visited, even after a match, so each child's own flag is recomputed.
    wildcard = false;
    for (Expression child : children) {
      if (child != null && child.computeWildcard()) {
        wildcard = true;
      }
    }
    return wildcard;
  }

  @Override public boolean isEmpty() { return children.isEmpty(); }

  /**
   * A single child counts as not separated.
   */
  @Override public boolean isSeparated() { return children.size() > 1; }

  @Override public boolean equals(Object other) {
    if (this == other) { return true; }
    if (other == null || getClass() != other.getClass()) { return false; }
    SelectorList list = (SelectorList)other;
    return separator == list.separator && children.equals(list.children);
  }
  @Override public int hashCode() { return Objects.hash(children, separator); }

  protected final @NonNull List<Expression> children;
  protected final char separator;
  protected boolean wildcard;
}
