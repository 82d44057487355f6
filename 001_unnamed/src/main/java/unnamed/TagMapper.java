/*
 * Translates a node type into the property key that holds that type's value. It returns null for a
 * null type or for any type without a mapping. VERSION and DATE_MODIFIED both map to the same key.
 */
package unnamed;

import annotations.Nullable2;

/**
 * Maps node types into tag (field) names.
 */
public class TagMapper {
    /**
     * The private constructor prevents instances, so the class is used only through its static
     * method.
     */
    private TagMapper() {
    }

    @Nullable2
    public static PropertyKey lookupField(@Nullable2 NodeType2 type, @Nullable2 Bindable binding) {
        // Checked before the switch, because switching on a null enum throws NullPointerException.
        if (type == null) {
            return null;
        }
        switch(type) {
            case VERSION:
                return InputFileKey.VERSIONDATE;

            case VERSION_SOFTWARE:
                return ItemProperty.VERSION_SOFT;

            case NAME:
                return ItemProperty.NAME;

            case DATE_CREATED:
                return InputFileKey.DATECREATION;

            case DATE_SURVEY:
                return ItemProperty.DATE_CREATED;

            case DATE_MODIFIED:
                return InputFileKey.VERSIONDATE;

            case LOC_TYPE:
                return InputFileKey.LOC_TYPE;

            case LOC_SOURCE:
                return InputFileKey.LOC_SOURCE;

            case PRODUCER_NAME:
                return InputFileKey.PRODUCERNAME;

        }
        // Any type not listed above falls through to null.
        return null;
    }

}
