package unnamed;

/**
 * Representations of an item's content that can be exported as text: its XML coordinate system.
 */
public enum ContentType implements PropertyKey {
    CS_XML;

    @Override
    public PropertyType getType() {
        // The exported XML spans several lines, so the text property is multiline.
        return PropertyType.STRING_MULTILINE;
    }
}
