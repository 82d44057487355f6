package unnamed;

/**
 * Fields a licence carries, named as its features are.
 */
public enum LicenseField {
    KEYSTRING,
    LICCODE,
    LICDNS,
    LICHWID,
    PROJECTID,
    USER_NAME,
    USER_MAIL,
    USER_COMPANY
}
