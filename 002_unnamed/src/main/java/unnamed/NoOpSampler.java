/*
 * Sampler that records nothing: starting returns the inherited stop scope or a new NoOpScope, and
 * stop is empty.
 */
package unnamed;

class NoOpSampler extends Sampler {

    NoOpSampler(String name, int capacity) {
        super(name, capacity);
    }

    @Override
    public Scope startWeighted(long weight) {
        return stopScope;
    }

    @Override
    public void stop() {

    }

    @Override
    public Scope startScopeWeighted(long weight) {
        return new NoOpScope();
    }
}
