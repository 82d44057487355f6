/*
 * Builds duplicate checks that all share this factory's name and its indexes map, so keys
 * registered by earlier checks stay visible to later ones.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class CheckFactory {
    String name;

    Map<String, Map<String, Integer>> indexes;

    public CheckFactory(String name) {
        this.name = name;
        this.indexes = new HashMap<>();
    }

    public ReportEntry createCheck(int code, String primary, String secondary, String fifth) {
        return new DuplicateCheck(this, code, primary, secondary, fifth);
    }
}
