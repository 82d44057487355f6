package unnamed;

import java.util.List;

/**
 * A no-op CommentFormat implementation that accepts no list.
 */
class NoOpListValidator implements CommentFormat {

    @Override
    public boolean validate(List<String> commentlines) {
        return false;
    }

}
