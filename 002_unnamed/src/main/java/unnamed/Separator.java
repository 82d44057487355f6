/*
 * Builds s dashes followed by one space; for s = 3 the loop appends three dashes, then the space,
 * giving "--- ". With s = 0 and no flags the result is a single space.
 */
package unnamed;

public class Separator {
    public int s;
    
    public Separator(final int s) {
        this.s = s;
    }
    public Separator() {
        this.s = 0;
    }
    
    /**
     * Does nothing; s keeps its value.
     */
    public void reset() {
    }
    public String buildDashes() {
        int[] flags = ExporterBase.getFlags();
        final StringBuilder sb = new StringBuilder(this.s + 1);
        // with flags set the first dash is appended before the length check
        for(int i = 0, cntCap = (flags != null || i < this.s ? 0 : 1); ; cntCap = (i < this.s ? 0 : 1)) {
            if(cntCap != 0) {
                sb.append(" ");
                return sb.toString();
            }
            sb.append("-");
            ++i;
        }
    }
}
