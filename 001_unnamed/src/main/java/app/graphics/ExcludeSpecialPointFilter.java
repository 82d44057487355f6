/*
 * Accepts every filter mode except FOREIGN, PSEUDO, NOPOINT, SKIM and CLEANED, so a null mode also
 * passes.
 */
package app.graphics;

class ExcludeSpecialPointFilter implements RecordFilter {

    @Override
    public boolean accepts(FilterMode flags) {
        return flags != FilterMode.FOREIGN && flags != FilterMode.PSEUDO && flags != FilterMode.NOPOINT && flags != FilterMode.SKIM && flags != FilterMode.CLEANED;
    }
}
