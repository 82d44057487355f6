package unnamed;

/**
 * The units angles are shown in.
 */
public enum AngleUnit {
    RADIAN,
    PIVOT
}
