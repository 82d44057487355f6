package unnamed;

/**
 * How a sequence of the 4D planning is played: as a plain sequence of items, or through the
 * camera, whose placement then follows the sequence.
 */
public enum SequenceType {
    /**
     * values() and ordinal() follow this declaration order.
     */
    Sequenceur,
    Sequenceur_Camera
}
