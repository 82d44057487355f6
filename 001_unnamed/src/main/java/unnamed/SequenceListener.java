/*
 * Declares twenty-three callbacks, onEvent1 to onEvent23, each taking one TreeEvent. As an
 * EventListener, it can be held in an EventListenerList. The shown code gives the callbacks no
 * meaning beyond their numbers, so an implementer must supply all twenty-three.
 */
package unnamed;

import java.util.EventListener;

public interface SequenceListener extends EventListener {

    public void onEvent1( TreeEvent hm  );

    public void onEvent2( TreeEvent hm  );

    public void onEvent3( TreeEvent hm  );

    public void onEvent4( TreeEvent hm  );

    public void onEvent5( TreeEvent hm  );

    public void onEvent6( TreeEvent hm  );

    public void onEvent7( TreeEvent hm  );

    public void onEvent8( TreeEvent hm  );

    public void onEvent9( TreeEvent hm  );

    public void onEvent10( TreeEvent hm  );

    public void onEvent11( TreeEvent hm  );

    public void onEvent12( TreeEvent hm );

    public void onEvent13( TreeEvent hm );

    public void onEvent14( TreeEvent hm );

    public void onEvent15( TreeEvent hm  );

    public void onEvent16( TreeEvent hm );

    public void onEvent17( TreeEvent hm  );

    public void onEvent18( TreeEvent hm  );

    public void onEvent19( TreeEvent hm );

    public void onEvent20( TreeEvent hm  );

    public void onEvent21( TreeEvent hm  );

    public void onEvent22( TreeEvent hm );

    public void onEvent23( TreeEvent hm );

}
