package unnamed;

/**
 * Steps in the life of a shared item: creation, modification, deletion, sharing, and asking for, granting and refusing validation.
 */
public enum ChangeType2 {
    /**
     * Reordering the constants changes their ordinal values and their natural sort order.
     */
    CREATION,
    MODIFICATION,
    DELETION,
    SHARE,
    SHARE_WITH_VALIDATION,
    ASK_FOR_VALIDATION,
    VALIDATION,
    FINALIZE_VALIDATION,
    REFUSAL,
    REFUSAL_IS_SENT,
    FINALIZE_REFUSAL;
}
