/*
 * On a background thread, hands the pending set to SetPersister.persist with the flag true and
 * returns 0. No progress is published.
 */
package unnamed;

import java.util.Set;

class SetFlushTask extends BackgroundTask {

    final SceneView owner;
    private final SetPersister persister;
    private final Set pending;

    SetFlushTask(SceneView owner, SetPersister persister, Set pending) {
        this.owner = owner;
        this.persister = persister;
        this.pending = pending;
    }

    @Override
    public Integer doInBackground() {

        this.persister.persist(this.pending, true);
        return 0;
    }
}
