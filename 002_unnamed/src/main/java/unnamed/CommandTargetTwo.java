package unnamed;

/**
 * A command that a selection task hands back to be carried out once its selections are complete.
 */
public interface CommandTargetTwo {

    /** Carries out the command. */
    void execute();
}
