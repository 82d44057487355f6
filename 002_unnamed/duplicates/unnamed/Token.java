package unnamed;

/**
 * A minimal interface for a text token
 */
public interface Token {
    /** @return {@code String} text of this token */
    String getText();
    /** @return position of this token */
    int getPosition();
}
