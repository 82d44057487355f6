package unnamed;

import java.util.Calendar;

/**
 * Something planned between a start and an end time.
 */
public interface Scheduled {

    /**
     * When the planned span begins; getEndTime gives when it ends.
     */
    Calendar getStartTime();

    Calendar getEndTime();
}
