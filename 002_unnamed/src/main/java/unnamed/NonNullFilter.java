/*
 * Matcher that accepts any non-null value and treats every other matcher, even null, as
 * compatible.
 */
package unnamed;

import annotations.Nullable2;

class NonNullFilter implements Matcher2 {
  @Override public boolean isCompatible(@Nullable2 Matcher2 other) {
    return true;
  }

  @Override public boolean matches(@Nullable2 Object value) {
    return (value != null);
  }
}
