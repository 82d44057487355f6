/*
 * Implements every MapListener callback with an empty body, so a subclass overrides only the
 * events it needs; since the class is abstract, it must be subclassed before use.
 */
package unnamed;

/**
 * Пустая реализация {@link MapListener}.
 */
public abstract class ListenerAdapter implements MapListener {
    @Override
    public void onStart(ReferenceHolder reference) {

    }

    @Override
    public void onStop(ReferenceHolder reference) {

    }

    @Override
    public void onProgress(ReferenceHolder reference) {

    }

    @Override
    public void onFinish(ReferenceHolder reference) {

    }

    @Override
    public void onPause(ReferenceHolder reference) {

    }

    @Override
    public void onResume(ReferenceHolder reference) {

    }
}
