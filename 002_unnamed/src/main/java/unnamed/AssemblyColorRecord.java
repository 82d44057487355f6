/*
 * Stores an assembly's colour, taken from AssemblyColors, and its name when built, so later
 * assemblies can be matched to it.
 */
package unnamed;

import cadex.ModelData_Assembly;

import java.awt.Color;

final class AssemblyColorRecord {
    final Color color;
    final String name;

    public AssemblyColorRecord(final ModelData_Assembly sub) {
        this.color = AssemblyColors.getColor(sub);
        this.name = sub.Name().toString();
    }

    /**
     * Matches on the name text alone, not on colour.
     */
    public boolean hasName(final ModelData_Assembly sub) {
        return sub.Name().toString().equals(name);
    }
}
