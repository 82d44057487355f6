/*
 * Leaf expression that holds a literal string and a wildcard flag, and the flag is recomputed
 * whenever the text is set. Equality and hashing use only the text, and toString wraps it in
 * double quotes. asCompound tries to parse the text into a token and wraps it in a
 * CompoundSelector, returning null when parsing fails.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.List;
import java.util.Objects;

class StringSelector implements Expression {

  @Override public boolean isLeaf() { return true; }

  @Override public boolean isVariable() { return false; }

  @Override public String getText() { return text; }

  @Override
  @Nullable2 public List<Expression> getChildren() { return null; }

  @Override public List<String> getChildTexts() { return null; }

  @Override public boolean setText(@NonNull String newText) {
    // Null is rejected with no change; otherwise the wildcard flag is recomputed so it stays in
    // step with the new text.
    if (newText == null) { return false; }
    text = newText;
    computeWildcard();
    return true;
  }

  @Override public boolean addChildren(@NonNull List<Expression> children) { return false; }

  @Override public boolean isEmpty() { return text.isEmpty(); }

  @Override public boolean hasWildcard() { return wildcard; }

  @Override public boolean equals(Object o) {
    if (!(o instanceof StringSelector)) { return false; }
    StringSelector other = (StringSelector)o;
    return Objects.equals(text, other.text);
  }
  @Override public int hashCode() { return Objects.hash(text); }

  /**
   * Creates a new instance of {@code StringSelector}
   */
  StringSelector(@NonNull String txt) {
    // A null argument throws here instead of reaching setText, where it would be silently ignored
    // and leave text unset.
    setText(Objects.requireNonNull(txt));
  }

  @Override public String toString() {
    return "\"" + text + "\"";
  }

  @Override public @Nullable2 CompoundSelector asCompound() {
    Token value = CompoundSelector.parse(text);
    if (value == null) { return null; }
    return new CompoundSelector(value);
  }

  @Override public void setWildcard(boolean wildcard) { this.wildcard = wildcard; }
  @Override public boolean computeWildcard() {
    Counter2[] guard = ConfigParser.getGuard();
    // Without a guard, null or empty text returns false at once; every other case ends with the
    // '*' or '?' test, so "a*b" gives true and "ab" gives false.
    wildcard = (!CollectionUtil.isNullOrEmpty(text));
    if (guard == null && !wildcard) { return wildcard; }
    wildcard = (text.contains("*") || text.contains("?"));
    return wildcard;
  }

  @Override public boolean isSeparated() { return false; }

  protected boolean wildcard;
  /**
   * The text of the literal.
   */
  protected @Nullable2 String  text;
}
