package unnamed;

import java.util.Locale;

/**
 * Kinds of piping and plant components, as named by the first word of a component's description.
 */
public enum ComponentType {
    NULL,
    ARCHIV,
    ATTACHMENT,
    BEGIN,
    BEND,
    BOX,
    BRANCH,
    CAP,
    CBOX,
    CTOR,
    CYLINDER,
    DAMPER,
    ELBOW,
    END,
    EQUIPMENT,
    FBLI,
    FILTER,
    FINISH,
    FLANGE,
    FRMWORK,
    FTUBE,
    GASKET,
    GENPRI,
    GENSEC,
    HACC,
    HVAC,
    INSTRUMENT,
    NBOX,
    NCYLINDER,
    NOZZLE,
    OLET,
    PCOMPONENT,
    PIPE,
    POINSP,
    REDUCER,
    SILENCER,
    SITE,
    SPINE,
    STRUCTURE,
    SUBEQUIPMENT,
    TEE,
    TUBING,
    VALVE,
    WELD,
    ZONE;

    /** True when the description names this kind: its first word, case ignored, is this constant's name. */
    public boolean matches(String description) {
        if (description == null) {
            return false;
        }
        String text = description.trim().toUpperCase(Locale.ROOT);
        int end = 0;
        // The first word ends at the first character that is neither a letter, a digit nor an
        // underscore, so "pipe-1 main" yields "PIPE".
        while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_')) {
            end++;
        }
        // A whole-word match, so "PIPES" doesn't match PIPE. A description starting with
        // punctuation gives an empty word, which matches no constant.
        return text.substring(0, end).equals(name());
    }
}
