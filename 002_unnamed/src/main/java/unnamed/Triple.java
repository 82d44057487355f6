package unnamed;

/**
 * Three values kept together.
 */
public record Triple<A, B, C>(A first, B second, C third) {
}
