package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Physical quantities that values are measured and formatted in.
 */
public enum Formatter {
    NONE,
    LENGTH,
    ANGLE,
    SURFACE,
    VOLUME,
    MASS,
    TIME;

    /** Readable name of the quantity, e.g. "Length". */
    public String getLabel() {
        String n = name().toLowerCase(Locale.ROOT);
        // For example, LENGTH gives "Length". Constant names are never empty, so charAt(0) cannot
        // fail.
        return Character.toUpperCase(n.charAt(0)) + n.substring(1);
    }

    /** @return the quantities whose values are measured in this kind */
    public List<Link> getLinks() {
        List<Link> links = new ArrayList<>();
        // Scans every Link each call. The declaration order of Link decides which link counts as
        // the default.
        for (Link link : Link.values()) {
            if (link.getFormatter() == this)
                links.add(link);
        }
        return links;
    }

    /** @return the first quantity of this kind, null when none is */
    public Link getDefaultLink() {
        List<Link> links = getLinks();
        return links.isEmpty() ? null : links.get(0);
    }

    /** @return the quantity of this kind, null when none is */
    public Link getLink() {
        return getDefaultLink();
    }

    /** @return the unit values of this kind are kept in: the item of its quantity, null when it has none */
    public ListItem toUnit() {
        Link link = getLink();
        return link == null ? null : link.getItem();
    }

    /** @return the units values of this kind can be shown in, null when it has none */
    public ListItem[] getItems() {
        // Only LENGTH and ANGLE have unit lists. For every other kind, getUnitType gives
        // Object.class and findItem gives null.
        switch (this) {
            case LENGTH:
                return LengthUnit2.values();
            case ANGLE:
                return AngleUnit.values();
            default:
                return null;
        }
    }

    /** @return the enum class of the units of this kind, Object when it has no units */
    public Class<?> getUnitType() {
        ListItem[] items = getItems();
        // The runtime array type gives the element class, for example LengthUnit2 for LENGTH.
        return items == null ? Object.class : items.getClass().getComponentType();
    }

    /**
     * Finds a unit of this kind by its constant name or its label.
     *
     * @param name      name or label of the unit
     * @param matchCase whether the case of the letters must match
     * @return one of the unit found, null when no unit of this kind has that name
     */
    public Debug<ListItem> findItem(String name, boolean matchCase) {
        ListItem[] items = getItems();
        if (items == null || name == null)
            return null;
        // Only the argument is trimmed, not the unit names. The first unit in declaration order
        // that matches wins, returned as 1.0 of that unit.
        String n = name.trim();
        for (ListItem item : items) {
            // Either the constant name or the label may match. A name in one unit and a label in
            // another go to the earlier unit.
            boolean found = matchCase ? item.name().equals(n) || item.getLabel().equals(n)
                    : item.name().equalsIgnoreCase(n) || item.getLabel().equalsIgnoreCase(n);
            if (found)
                return new Debug<>(item, 1.0);
        }
        return null;
    }
}
