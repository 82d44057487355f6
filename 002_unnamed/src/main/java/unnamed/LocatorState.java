package unnamed;

/**
 * The states of a view's locator (the station its camera stands at) that the view tells its handlers about, as the
 * kinds of event it fires.
 */
public final class LocatorState {

    /** The camera stands still at its locator. */
    public static final EventType2 STATIONNARY = EventType2.EVT_TYPE_STATIONARY;

    /**
     * Holds constants only; never instantiated.
     */
    private LocatorState() {
    }
}
