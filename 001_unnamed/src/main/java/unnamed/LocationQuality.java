package unnamed;

/**
 * Quality of the location of a line, stored by its ordinal in binary files and by its name in text files.
 */
public enum LocationQuality {
    /**
     * Binary files store the ordinal, so constants must not be reordered or inserted. Text files
     * store the name, so renaming one breaks them.
     */
    LOC_QUALITY_NONE,
    LOC_QUALITY_LOW,
    LOC_QUALITY_MEDIUM,
    LOC_QUALITY_HIGH
}
