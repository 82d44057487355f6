/*
 * Supplies a new DockTitle for every title request and keeps a list of TitleListener instances,
 * where adding the same instance twice has no effect. A static int state is shared by all
 * instances; it is set when the class loads and can be rewritten whenever a listener is added
 * while StateCounter reports a count of zero.
 */
package unnamed;

import bibliothek.gui.dock.title.DockTitleFactory;
import bibliothek.gui.dock.title.DockTitleRequest;

import javax.swing.event.EventListenerList;

/**
 * Erzeugt jeweils einen neuen Titel fuer jedes Dockable.
 *
 */
public class DefaultTitleFactory implements DockTitleFactory {
	private static int state;
	private final EventListenerList listeners = new EventListenerList();

	static {
		if (getState() == 0) {
			setState('s');
		}
	}

	/**
	 * Duplicates are found by identity, so an equal but distinct listener is still added. When
	 * StateCounter.getCount() is 0, state becomes getThreshold() plus one; for example, with state
	 * non-zero the threshold is 0 and state becomes 1.
	 */
	public void addListener(TitleListener listener) {
		int count = getThreshold();
		TitleListener[] data = listeners.getListeners(TitleListener.class);

		for (int cursor = 0; cursor < data.length; cursor++) {
			if (data[cursor] == listener) {
				return;
			}
		}

		listeners.add(TitleListener.class, listener);
		if (StateCounter.getCount() == 0) {
			count++;
			setState(count);
		}
	}

	public void removeListener(TitleListener listener) {
		listeners.remove(TitleListener.class, listener);
	}

	public TitleListener[] getListeners() {
		return listeners.getListeners(TitleListener.class);
	}

	public void install(DockTitleRequest request) {
		// nothing
	}

	public void request(DockTitleRequest request) {
		request.answer(new DockTitle(request.getTarget(), request.getVersion(), this));
	}

	public void uninstall(DockTitleRequest request) {
		// nothing
	}

	public static void setState(int state) {
		DefaultTitleFactory.state = state;
	}

	public static int getState() {
		return state;
	}

	public static int getThreshold() {
		return getState() == 0 ? ';' : 0;
	}
}
