/*
 * Represents a binary expression with optional left and right operands, an operator and a negation
 * flag. bind replaces both operands through ConfigParser.resolveValue, and withContext applies it
 * to a shallow copy so the original node keeps its operands. The node is never a leaf, a wildcard
 * or variable, and it rejects added children. Its text is its operator's text, and setText accepts
 * only text that Operator.fromText maps to a defined operator.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A node representing a binary expression.
 */
class ExpressionNode implements Expression {

  @Nullable2 protected Expression left;
  @Nullable2 protected Expression right;
  protected @NonNull Operator op;
  protected boolean negated;

  public ExpressionNode(Operator text, boolean neg) {
    // A null operator becomes Operator.UNDEFINED, so op is never null and isEmpty and isDefined
    // can compare against that constant.
    op = (text == null) ? Operator.UNDEFINED : text;
    negated = neg;
  }
  public ExpressionNode(Operator text) { this(text, false); }
  /**
   * The copy shares the same operand objects rather than cloning them, so only reassigning left or
   * right in the copy leaves the original untouched.
   */
  public ExpressionNode(ExpressionNode exp) {
    op = exp.op;
    negated = exp.negated;
    left = exp.left;
    right = exp.right;
  }

  public Result bind(Context3 context) {
    // Each operand is replaced by whatever resolveValue returns for it, and SUCCESS is returned
    // whatever the outcome.
    left = ConfigParser.resolveValue(left, context);
    right = ConfigParser.resolveValue(right, context);
    return Result.SUCCESS;
  }

  /**
   * Swaps the left and right pointers to referenced trees without changing the operator
   */
  public void swap() {
    Expression temp = left;
    left = right;
    right = temp;
  }

  @Override public String toString() {
    // The format arguments are, in order, the left text, the negation marker or an empty string,
    // the operator text and the right text.
    return String.format(texts[2], getLeftText(), (negated ? texts[1] : ""),
        op.getText(), getRightText());
  }

  @Override public String getText() { return op.getText(); }

  @Override public boolean isEmpty() {
    return (left == null && right == null && op == Operator.UNDEFINED);
  }

  public String getLeftText() {
    // Objects.toString renders a missing operand as the string "null" instead of throwing.
    return Objects.toString(left);
  }
  public String getRightText() {
    return Objects.toString(right);
  }

  @Override public boolean computeWildcard() {
    return false;
  }
  @Override public void setWildcard(boolean wildcard) { }
  @Override public boolean hasWildcard() { return false; }

  @Override public boolean isVariable() { return false; }
  @Override public boolean isLeaf() { return false; }
  @Override public boolean isSeparated() { return false; }

  @Override public List<Expression> getChildren() {
    // Returns three entries: the left operand, the operator wrapped as a StringSelector, then the
    // right operand; a missing operand appears as a null entry.
    List<Expression> children = new ArrayList<>(3);
    children.add(left);
    children.add(new StringSelector(op.getText()));
    children.add(right);
    return children;
  }
  @Override public List<String> getChildTexts() {
    List<String> children = new ArrayList<>(3);
    children.add(left.toString());
    children.add(op.getText());
    children.add(right.toString());
    return children;
  }

  @Override public boolean setText(String text) {
    Operator newOp = Operator.fromText(text);
    // Text that maps to no operator leaves the current operator in place and returns false.
    if (newOp == Operator.UNDEFINED) { return false; }
    op = newOp;
    return true;
  }

  @Override public @Nullable2 CompoundSelector asCompound() { return null; }

  @Override public boolean addChildren(List<Expression> children) { return false; }

  public boolean isDefined() {
    // Being defined needs all three parts present, which is stricter than the opposite of isEmpty,
    // since isEmpty is true only when all three are absent.
    if (op == Operator.UNDEFINED || left == null || right == null) {
      return false;
    }
    return true;
  }
  public static @Nullable2 ExpressionNode withContext(ExpressionNode exp,
                                                      Context3 context) {
    // Without a context no copy is made and null is returned; otherwise a copy is made and its
    // operands are resolved against the context.
    if (context == null) { return null; }
    ExpressionNode newExp = new ExpressionNode(exp);
    newExp.bind(context);
    return newExp;
  }

  public void logDebug(Boolean result, int phaseNum) {
    // The format arguments are the phase number, the rendered node and the result's text.
    Log.logger.debug(String.format(texts[0], phaseNum, toString(), result.toString()));
  }

  private static final String[] texts = new String[3];
  static {
    final String expr = "";
    int i = 0;
    char step = '\u0016';
    int el = expr.length();
    int x = -1;
    while (true) {
      x++;
      // Cuts one packed string into consecutive chunks: the initial step gives the first chunk's
      // length, the character right after each chunk gives the next length, and each chunk is
      // decoded with seed 102 into the next slot of texts.
      texts[i++] = decode(expr.substring(x, x + step), 102);
      if ((x += step) >= el) { break; }
      step = expr.charAt(x);
    }
  }

  /** Decodes an encoded string constant. */
  private static String decode(String chunk, int seed) {
    char[] chars = chunk.toCharArray();
    int i = 0;
    do {
      int mask;
      switch (i % 7) {
        case 0: mask = 25; break;
        case 1: mask = 40; break;
        case 2: mask = 23; break;
        case 3: mask = 108; break;
        case 4: mask = 80; break;
        case 5: mask = 103; break;
        default: mask = 80; break;
      }
      // Each char is XORed with the seed combined with a mask chosen by index modulo 7, so the
      // mask pattern repeats every seven characters; the result is interned.
      chars[i] = (char) (chars[i] ^ (seed ^ mask));
      i++;
    } while (i < chars.length);
    return new String(chars).intern();
  }
}
