package unnamed;

/**
 * Logic joining two filter conditions.
 */
public enum LogicOperator {
    /**
     * Ordinals and names are fixed by this order; reordering or renaming the constants changes
     * both.
     */
    L_AND,
    L_OR
}
