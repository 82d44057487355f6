/*
 * Holds a growable list of Hit results, empty when constructed.
 */
package unnamed;

import java.util.ArrayList;

public class HitList
{
    public ArrayList<Hit> hits;
    
    public HitList() {
        super();
        this.hits = new ArrayList<Hit>();
    }
}
