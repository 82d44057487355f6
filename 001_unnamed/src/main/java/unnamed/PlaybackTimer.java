package unnamed;

import annotations.NonNull;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * class encapsulates all issues related to control of playback cursor
 */
public class PlaybackTimer implements Runnable {

    private double lastTickTime = System.currentTimeMillis();

    private double accumulatedTime = 0;

    private long period = 0;

    /**
     * runs the timer ticks
     */
    private ScheduledExecutorService scheduler;

    /**
     * list of listeners to receive timer updates
     */
    private List<DocumentListener2> listeners = new ArrayList<DocumentListener2>();

    /**
     * currently active sequence
     */

    private Bond activeSequence;

    /**
     * active window instance
     */
    private final MainFrame3 window;

    private List<DocumentListener2> copyListeners() {
        return new ArrayList<DocumentListener2>(listeners);
    }

    /** The event controllers whose events the timer plays. */
    private final List<Events> eventSources = new ArrayList<Events>();

    /** Adds an event controller whose events the timer plays, once. */
    public void addEventSource(final Events source) {
        if (source != null && !eventSources.contains(source)) {
            eventSources.add(source);
        }
    }

    public List<Events> getEventSources() {
        return new ArrayList<Events>(eventSources);
    }

   
    public Bond getActiveSequence() {
        return activeSequence;
    }

   
    private Calendar calendar = Calendar.getInstance();


    public Calendar getCalendar() {
        return calendar;
    }

    /**
     * fires time changed event and stops playback
     */
    private void fireTimeChanged(Date date) {

        this.startTime.setTime(date);

        for (final DocumentListener2 listener : copyListeners()) {
            try {
                listener.timeChanged(this.startTime.getTimeInMillis(),
                        this.currentTime.getTimeInMillis());
            } catch (Exception ex) {
                Log.Logs.error(ex.getMessage());
            }
        }
        if (this.application != null) {
            this.application.refresh();
        }

        changeState(PlayMode.STOP);
    }

    /** The application whose display follows the played time; null when none is attached. */
    private Application application;

    /** The views that follow the played range, such as the transform list dialog. */
    private final List<PlaybackListener> rangeListeners = new ArrayList<PlaybackListener>();

    /** Has the application's display refreshed whenever the played time moves. */
    public void attachApplication(final Application application) {
        this.application = application;
    }

    /** Adds a view that hears of the played range when it is reset, once. */
    public void attachDialog(final PlaybackListener dialog) {
        if (dialog != null && !this.rangeListeners.contains(dialog)) {
            this.rangeListeners.add(dialog);
        }
    }

    /**
     * start time
     */
    private Calendar startTime = Calendar.getInstance();

    /**
     * current simulation time
     */
    private Calendar currentTime = Calendar.getInstance();

   
    private void setCurrentTime(Date date) {
        this.currentTime.setTime(date);
    }

    /**
     * start date for playback range
     */
    private Calendar rangeStart = Calendar.getInstance();

  
    private void setRangeStart(Calendar date) {
        this.rangeStart.setTimeInMillis(date.getTimeInMillis());
    }

    /**
     * end date for playback range
     */
    private Calendar rangeEnd = Calendar.getInstance();

    /**
     * sets end date for playback range
     * 
     * @param date
     *            Calendar
     */
    private void setRangeEnd(Calendar date) {
        this.rangeEnd.setTimeInMillis(date.getTimeInMillis());
    }

    /**
     * play direction mode
     */
    private PlayMode direction = PlayMode.FORWARD;

    /**
     * playback speed time factor
     */
    private int speed = 1;

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * playback time unit (seconds, minutes, hours, etc.)
     */
    private LengthUnit timeUnit = LengthUnit.MILLISECONDS;

    public void setTimeUnit(LengthUnit unit) {
        timeUnit = unit;
    }

    /** Sets the playback time unit to the time unit of the same name. */
    public void setUnit(DurationUnit unit) {
        setTimeUnit(LengthUnit.valueOf(unit.name()));
    }

    /**
     * playback state mode
     */
    private PlayMode playState = PlayMode.STOP;

    /**
     * encoded message texts
     */
    private static final String[] STRINGS;

    static {
        final String[] decoded = new String[9];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = '-';
        int position = -1;
        int key = 47;
        boolean lastPart = false;
        while (true) {
            position++;
            final String chunk = packed.substring(position, position + chunkLength);
            decoded[count++] = decodeChunk(chunk, key);
            position += chunkLength;
            if (position < packedLength) {
                // the character after a chunk holds the length of the next one
                chunkLength = packed.charAt(position);
            } else if (!lastPart) {
                packed = "";
                packedLength = packed.length();
                chunkLength = '\n';
                position = -1;
                key = 56;
                lastPart = true;
            } else {
                break;
            }
        }
        STRINGS = decoded;
    }

    /**
     * decodes one chunk of the packed message texts
     */
    private static String decodeChunk(String chunk, int key) {
        final char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 118;
                    break;
                case 1:
                    mask = 34;
                    break;
                case 2:
                    mask = 126;
                    break;
                case 3:
                    mask = 63;
                    break;
                case 4:
                    mask = 100;
                    break;
                case 5:
                    mask = 79;
                    break;
                default:
                    mask = 55;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * sets the playback mode state
     * 
     * @param state
     *            PlayMode
     */
    private void setPlayState(PlayMode state) {
        this.playState = state;
    }

    /**
     * fires play state changed event
     */
    private void fireStateChanged(PlayMode state, PlayMode changeOpts) {
        for (final DocumentListener2 listener : copyListeners()) {
            try {
                listener.stateChanged(state, changeOpts);
            } catch (Exception ex) {
                Log.Logs.error(ex.getMessage());
            }
        }
    }

    /**
     * fires sequence change event
     */
    public void fireSequenceChanged() {
        for (final DocumentListener2 listener : copyListeners()) {
            listener.sequenceChanged(activeSequence);

        }
    }

    public PlaybackTimer(
            long period,
            Map<String, String> sequences,
            Map<String, String> metaData) {
        this.period = period;

        final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory()
            {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r);
                    t.setName(STRINGS[3]);
                    return t;
                }
            });

        timer.scheduleAtFixedRate(this, 0, period, TimeUnit.MILLISECONDS);
        this.scheduler = timer;

        window = new MainFrame3(this, STRINGS[2], sequences, metaData);
    }

  
    public MainFrame3 getWindow() {
        return window;
    }
  
    public boolean isWindowVisible() {
        return window.isVisible();
    }

    
    public void showWindow() {
        window.setVisible(true);
    }

    /**
     * starts playback
     */
    public void play() {
        changeState(PlayMode.PLAY);
    }

    
    private void changeState(PlayMode state) {
        if (this.playState == state)
            return;

        final PlayMode oldState = this.playState;
        setPlayState(state);
        fireStateChanged(oldState, this.playState);
    }

    /**
     * pauses playback
     */
    public void pause() {
        changeState(PlayMode.PAUSE);
    }

    /**
     * stops playback and returns to start time
     */
    public void stop() {
        changeState(PlayMode.STOP);
        currentTime.setTime(startTime.getTime());
    }

    /**
     * sets reverse on playing direction
     */
    public void reverse() {
        this.direction = PlayMode.BACKWARD;
    }

    /**
     * sets forward on playing direction
     */
    public void forward() {
        this.direction = PlayMode.FORWARD;
    }

    /**
     * first mode button: plays
     */
    public void selectFirstMode() {
        play();
    }

    public void selectModeOne() {
        selectFirstMode();
    }

    /**
     * second mode button: pauses
     */
    public void selectSecondMode() {
        pause();
    }

    public void selectModeTwo() {
        selectSecondMode();
    }

    /**
     * third mode button: plays forward
     */
    public void selectThirdMode() {
        forward();
    }

    public void selectViewOne() {
        selectThirdMode();
    }

    /**
     * fourth mode button: plays backward
     */
    public void selectFourthMode() {
        reverse();
    }

    public void selectViewTwo() {
        selectFourthMode();
    }

    /**
     * clears the play and pause buttons: stops playback
     */
    public void clearModes() {
        stop();
    }

    public void clearModeSelection() {
        clearModes();
    }

    /**
     * stops playback and returns to start time
     */
    public void reset() {
        stop();
    }

    /**
     * the current playback time (a copy)
     */
    public Calendar getDate() {
        return (Calendar) currentTime.clone();
    }

    /**
     * stops playing and moves to the given time
     */
    public void setDate(final @NonNull Date date) {
        changeState(PlayMode.STOP);
        seek(date);
    }

    /**
     * stops playback, closes the window and ends the timer ticks
     */
    public void close() {
        stop();
        window.dispose();
        if (scheduler != null) {
            scheduler.shutdown();
        }
    }

    /**
     * seek new time
     * 
     * @param date
     *            Date
     */
    public void seek(final @NonNull Date date) {
        setCurrentTime(date);
        fireTimeChanged(date);
    }
   
    public void addListener(final @NonNull DocumentListener2 arg0) {
        final List<DocumentListener2> tmp = new ArrayList<DocumentListener2>();
        tmp.add(arg0);
        addListeners(tmp);
    }

    /**
     * adds the given listeners which are not registered yet
     * 
     * @param arrg0
     *            List
     */
    public void addListeners(final @NonNull List<DocumentListener2> arrg0) {
        for (final DocumentListener2 currListener : arrg0) {

            if (listeners.contains(currListener) == false
                    ) {
                listeners.add(currListener);
            }
        }
    }

    /**
     * removes one listener
     * 
     * @param listener
     *            DocumentListener2
     */
    public void removeListener(final @NonNull DocumentListener2 listener) {
            
        final List<DocumentListener2> tmp = new ArrayList<DocumentListener2>();
            tmp.add(listener);

            removeListeners(tmp);
        }
        

    public void removeListeners( final @NonNull List<DocumentListener2> arrg0) {
        for (final DocumentListener2 currListener : arrg0) {
            if (listeners.contains(currListener) == true) {
                listeners.remove(currListener);
            }
        }
    }

    /**
     * timer method
     */
    @Override
    public void run() {
       
            final double currentTime = System.currentTimeMillis();
            final double elapsedTime = currentTime - this.lastTickTime;

            final Debug<LengthUnit> ticksPerSecond = new Debug<LengthUnit>(
                    this.timeUnit, this.speed);
            final Number speedFactor = ticksPerSecond
                    .convertTo(LengthUnit.SECONDS);

            final double scaledElapsedTime = elapsedTime
                    * speedFactor.doubleValue();

            if (!(scaledElapsedTime >= 1.0)) {
                return;
            }

            this.lastTickTime = currentTime;
            this.accumulatedTime += scaledElapsedTime;


            if (this.playState == PlayMode.PLAY)
                this.currentTime.setTimeInMillis((long) (this.currentTime.getTimeInMillis() + (this.direction == PlayMode.FORWARD ? scaledElapsedTime: -scaledElapsedTime)));
            else
                return;
            
                final long time = this.currentTime.getTimeInMillis();

                if (time > this.rangeEnd.getTimeInMillis()
                        || time < this.rangeStart.getTimeInMillis()) {
                    changeState(PlayMode.PAUSE);
                    
                    
                }

                for (final DocumentListener2 listener : this.listeners) {
                    try {
                        listener.timeChanged(startTime.getTimeInMillis(),
                                time);
                    } catch (Exception ex) {
                        Log.Logs.error(ex.getMessage());
                    }
                }
    }

    /**
     * sets active sequence
     * 
     * @param sequence
     *            Sequence
     */
    public void setActiveSequence(final Bond sequence) {
        Log.Logs.debug(STRINGS[5]);

        // mark sequence as active
        sequence.activate(true);

        // re-register sequence as timer listener after its tracks are prepared
        removeListener(sequence);

        for (final BaseItem track : sequence.getTracks()) {
            ((Item) track).prepare();
        }

        addListener(sequence);

        // set current sequence as active one
        this.activeSequence = sequence;
        sequence.onActivated();
    }

    /**
     * removes given sequence from playback timer
     * 
     * @param sequence
     *            Sequence
     */
    public void removeSequence(final @NonNull Bond sequence) {
        sequence.activate(false);
        removeListener(sequence);

        this.activeSequence = null;
        sequence.onDeactivated();
    }

    /**
     * adds or removes the given sequence and resets the playback range
     * 
     * @param sequence
     *            Bond
     * @param sequences
     *            List
     * @return error message or null
     */
    public String checkSequence(final @NonNull Bond sequence , boolean toAdd,

            final List<Bond> sequences, Calendar min,
            Calendar max) {

        if (this.playState != PlayMode.STOP)
            return (toAdd ? STRINGS[7]
                    : STRINGS[1]) + STRINGS[0] + STRINGS[8];


            if (toAdd == false) {
                removeSequence(sequence);

                resetRange(sequences, min, max);

                return null;
            }

            final Collection<?> events = (Collection<?>) sequence
                    .getEvents(sequences);

            if (CollectionUtil.isNotEmpty(events) == false)
                return STRINGS[6];

            boolean trueValue = true;

            for (final BaseItem track : sequence.getTracks()) {
                if (((Item) track).getStart() == null
                        || ((Item) track).getEnd() == null) {
                    trueValue = false;
                    break;
                }
            }

            if (trueValue == false)
                return STRINGS[4];

            setActiveSequence(sequence);

            resetRange(sequences, min, max);

            return null;

    }

    /**
     * Resets time range for playback
     * 
     * @param sequences
     *            List
     * @param min
     *            Calendar
     * @param max
     *            Calendar
     */
    public void resetRange(List<Bond> sequences, final Calendar min,
            final Calendar max) {

        setRangeStart(sequences.size() == 0 ? this.startTime : min);
        setRangeEnd(sequences.size() == 0 ? this.startTime : max);

        // seek to new time
        setCurrentTime(rangeStart.getTime());

        // source update timer
        fireTimeChanged(rangeStart.getTime());

    }


    // ---- the track group of a session played by the timer (the camera tracks of the 3D views)

    /** the track group being played, or null */
    private EntryStore2 currentTrack;

    public EntryStore2 getCurrentTrack() {
        return currentTrack;
    }

    /**
     * Makes the track group the played one (null: none); the timer's listeners hear that the played
     * sequence changed.
     */
    public void setCurrentTrack(EntryStore2 track) {
        this.currentTrack = track;
        fireSequenceChanged();
    }

    /** Stops playing the track group if it is the played one. */
    public void clearCurrentTrack(EntryStore2 track) {
        if (track != null && track == this.currentTrack) {
            setCurrentTrack(null);
        }
    }

    /**
     * Adds (toAdd) or removes the track group and resets the playback range to the tracks' times, as
     * {@link #checkSequence} does for a sequence: refused while playing, and a group without entries is not
     * added. Returns the error message, or null.
     */
    public String validateSelection(final @NonNull EntryStore2 track, boolean toAdd, List<Track> tracks,
            long start, long end) {
        if (this.playState != PlayMode.STOP)
            return (toAdd ? STRINGS[7] : STRINGS[1]) + STRINGS[0] + STRINGS[8];
        if (!toAdd) {
            clearCurrentTrack(track);
            updateBounds(tracks, start, end);
            return null;
        }
        if (track.getEntryCount() == 0)
            return STRINGS[6];
        setCurrentTrack(track);
        updateBounds(tracks, start, end);
        return null;
    }

    /**
     * Resets the playback range to the tracks' times, from start to end (ms); without tracks the range shrinks to
     * the start time. The current time goes to the range's start.
     */
    public void updateBounds(List<Track> tracks, long start, long end) {
        final boolean empty = tracks == null || tracks.isEmpty();
        final Range2 oldRange = new Range2(this.rangeStart.getTimeInMillis(), this.rangeEnd.getTimeInMillis());
        this.rangeStart.setTimeInMillis(empty ? this.startTime.getTimeInMillis() : start);
        this.rangeEnd.setTimeInMillis(empty ? this.startTime.getTimeInMillis() : end);
        setCurrentTime(rangeStart.getTime());
        final Range2 newRange = new Range2(this.rangeStart.getTimeInMillis(), this.rangeEnd.getTimeInMillis());
        for (final PlaybackListener listener : new ArrayList<PlaybackListener>(this.rangeListeners)) {
            listener.onChange(oldRange, newRange);
        }
        fireTimeChanged(rangeStart.getTime());
    }
}
