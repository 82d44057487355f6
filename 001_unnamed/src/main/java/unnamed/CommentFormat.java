package unnamed;

import java.util.List;

/**
 * How comment lines are written in exported text files: the prefix each line starts with, and the check of a
 * block of comment lines read back.
 */
public interface CommentFormat {

    /** Lines starting with "# "; a block is valid when every line starts with "#". */
    CommentFormat DEFAULT = lines -> lines != null && lines.stream().allMatch(line -> line.startsWith("#"));

    /** True if the lines form a valid comment block of this format. */
    boolean validate(List<String> commentLines);

    /** What each comment line starts with. */
    default String prefix() {
        // Lines written with this prefix start with "#", so DEFAULT accepts them. That check fails
        // a null list but passes an empty one.
        return "# ";
    }
}
