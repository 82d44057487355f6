package unnamed;

/**
 * A group that settings keep their values in: it gives the header shown for a setting of the group.
 */
public interface CheckRuleFactory {

    /** The text shown ahead of the setting's bounds in the group; empty for none. */
    String getHeader(Setting setting);
}
