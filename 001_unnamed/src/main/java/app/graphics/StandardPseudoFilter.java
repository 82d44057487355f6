/*
 * Accepts only the STANDARD, FOREIGN and PSEUDO modes; null and every other mode are rejected.
 */
package app.graphics;


class StandardPseudoFilter implements RecordFilter {

    @Override
    public boolean accepts(FilterMode flags) {
        return flags == FilterMode.STANDARD || flags == FilterMode.FOREIGN || flags == FilterMode.PSEUDO;
    }
}
