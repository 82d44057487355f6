/*
 * Runnable that, when run, calls flushPending on the SceneView it was given.
 */
package unnamed;

class DelegatingRunnable implements Runnable {
    final SceneView owner;

    DelegatingRunnable(SceneView w) {
        owner= w;
    }

    @Override
    public void run() {
        owner.flushPending();
    }
} //DelegatingRunnable
