package unnamed;

public record Offset(long x, long y) {
    /**
     * Adds other to this component-wise
     * @param other Second summand
     * @return A new offset
     */
    Offset plus(Offset other) {
        return new Offset(this.x + other.x(), this.y + other.y());
    }
}
