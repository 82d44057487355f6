/*
 * Notes its creation time, and on close writes the elapsed nanoseconds into the owner's durations
 * slot reserved by startScopeWeighted.
 */
package unnamed;

final class TimedScope implements Scope {

    final Sampler owner;
    final long startNanos;
    final int index;

    TimedScope(Sampler owner, int index) {
        this.owner = owner;
        this.index = index;
        this.startNanos = System.nanoTime();
    }

    @Override
    public void close() {
        owner.durations[index] = System.nanoTime() - startNanos;
    }

}
