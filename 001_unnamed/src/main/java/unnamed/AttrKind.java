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
    PARENTHESIS
}
