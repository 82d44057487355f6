package unnamed;

import javax.swing.JPanel;

/**
 * A panel that runs as one step of a dialog: it can be paused, resumed and finished, each with an
 * argument the subclass hands on to whoever runs it. The flags name the parts of the dialog the
 * step belongs to.
 */
abstract class AbstractTask extends JPanel {

    enum State {
        RUNNING, PAUSED, FINISHED
    }

    /**
     * Fixed at construction.
     */
    protected final byte flags;

    protected Object pauseArgument;
    protected Object finishArgument;
    protected Object resumeArgument;

    private State state = State.RUNNING;

    protected AbstractTask(byte flags) {
        this.flags = flags;
    }

    public State getState() {
        return state;
    }

    /** Pauses a running step. */
    public void pause(Object argument) {
        // Ignored unless running, so a paused or finished step keeps its first argument.
        if (state != State.RUNNING) {
            return;
        }
        pauseArgument = argument;
        // The state changes before suspend() runs, so the hook already sees PAUSED.
        state = State.PAUSED;
        suspend();
    }

    /** Resumes a paused step. */
    public void proceed(Object argument) {
        // Ignored unless paused.
        if (state != State.PAUSED) {
            return;
        }
        resumeArgument = argument;
        state = State.RUNNING;
        resume();
    }

    /** Ends the step; a finished step can't be paused or resumed. */
    public void complete(Object argument) {
        // Only the first call records its argument and runs finish(). Later calls do nothing.
        if (state == State.FINISHED) {
            return;
        }
        finishArgument = argument;
        state = State.FINISHED;
        finish();
    }

    /** Called when the step is paused. */
    protected abstract void suspend();

    /** Called when the step ends. */
    protected abstract void finish();

    /** Called after the step ended. */
    protected abstract void onFinish();

    /** Called when the step goes on after a pause. */
    protected abstract void resume();

    /** Called after the step went on. */
    protected abstract void onResume();
}
