package unnamed;

/**
 * The kind of an attribute.
 */
public enum AttrKind {
    UNDEFINED,
    ATTRIBUTE,
    ATTRIBUT,
    ARRAY,
    CONDITION,
    INSTANTIATE,
    LOOP,
    PARENTHESIS,
    MINIMUM,
    MAXIMUM,
    ACCESS,
    TYPE,
    VISIBILITY,
    EXPOSURE;

    /**
     * Gives the setting the first of the values as the property of this kind (its minimum, maximum, access mode,
     * value type, visibility or exposure).
     *
     * @return false when this kind sets no property of a setting, there is no value or the setting refuses it
     */
    public boolean apply(ConfigSetting setting, java.util.List<String> values) {
        // Without a value no kind sets anything.
        if (values == null || values.isEmpty()) {
            return false;
        }
        // Only the first value is used; any others are ignored.
        String value = values.get(0);
        switch (this) {
            // Minimum and maximum report success whatever the setting does with the value. The
            // other kinds pass on the setting's answer.
            case MINIMUM:
                setting.setMinimum(value);
                return true;
            case MAXIMUM:
                setting.setMaximum(value);
                return true;
            case ACCESS:
                return setting.setAccessMode(value);
            case TYPE:
                return setting.setValueType(value);
            case VISIBILITY:
                return setting.setVisibility(value);
            case EXPOSURE:
                return setting.setExposure(value);
            // UNDEFINED through PARENTHESIS set no property of a setting.
            default:
                return false;
        }
    }
}
