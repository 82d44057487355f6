package unnamed;

public enum KeyGroup {
    LENGTH,
    ANGLE,
    NONE,
    VOLUME,
    SURFACE;

    /**
     * The unit values of this kind are stored in (the one of size 1, see {@link Measure#valueIn(Object)}); null for
     * kinds without one, whose values are bare numbers.
     */
    public Object getBaseUnit() {
        // NONE and SURFACE have no base unit and give null.
        switch (this) {
            case LENGTH:
                return UnitSystem.METRE;
            case ANGLE:
                return AngleUnit.PIVOT;
            case VOLUME:
                return VolumeUnit.METRE3;
            default:
                return null;
        }
    }

    /** @return the unit preferences whose values are measured in this group */
    public java.util.List<Preference> getActions() {
        java.util.List<Preference> actions = new java.util.ArrayList<>();
        // Preferences follow their declaration order, so the default action is the first declared
        // in this group.
        for (Preference p : Preference.values()) {
            if (p.getGroup() == this)
                actions.add(p);
        }
        return actions;
    }

    /** @return the first unit preference of this group, null when it has none */
    public Preference getDefaultAction() {
        java.util.List<Preference> actions = getActions();
        return actions.isEmpty() ? null : actions.get(0);
    }

    public Preference getAction() {
        return getDefaultAction();
    }

    public Preference getKey() {
        return getDefaultAction();
    }

    /** @return the units values of this group can be shown in; the unitless one for groups without units */
    public KeyStroke2[] getStrokes() {
        switch (this) {
            case LENGTH:
                // values() returns a fresh array on each call, so callers may change it.
                return UnitSystem.values();
            case ANGLE:
                return PivotKindAlt.values();
            default:
                // Every group without listed units gets a new one-element array holding the
                // unitless stroke.
                return new KeyStroke2[] { Preference.Unitless.NONE };
        }
    }

    /** @return the enum class of the units of this group; Object for groups without units of their own */
    public Class<?> getValueType() {
        switch (this) {
            case LENGTH:
                return UnitSystem.class;
            case ANGLE:
                return PivotKindAlt.class;
            default:
                return Object.class;
        }
    }

    /** @return the unit of this group that values are stored in; the unitless one for groups without units */
    public KeyStroke2 getBaseStroke() {
        switch (this) {
            case LENGTH:
                return UnitSystem.METRE;
            case ANGLE:
                return PivotKindAlt.PIVOT;
            default:
                return Preference.Unitless.NONE;
        }
    }

    /**
     * Finds a unit of this group by its constant name or its label.
     *
     * @param name      name or label of the unit
     * @param matchCase whether the case of the letters must match
     * @return one of the unit found, null when no unit of this group has that name
     */
    public Measure<KeyStroke2> find(String name, boolean matchCase) {
        KeyStroke2[] strokes = getStrokes();
        if (strokes == null || name == null)
            return null;
        for (KeyStroke2 s : strokes) {
            // Either the constant name or the shown label matches. The first unit in getStrokes
            // order wins.
            boolean found = matchCase ? s.name().equals(name) || s.getLabel().equals(name)
                    : s.name().equalsIgnoreCase(name) || s.getLabel().equalsIgnoreCase(name);
            // The unit found is given with the factor 1.0.
            if (found)
                return new Measure<>(s, 1.0);
        }
        return null;
    }
}
