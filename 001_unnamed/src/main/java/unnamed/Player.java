package unnamed;

/**
 * Something that plays over time and can be started, paused and stopped by the player actions.
 */
public interface Player {

    /**
     * Each of the three is called by the player action of the same name.
     */
    void start();

    void pause();

    void stop();
}
