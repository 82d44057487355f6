/*
 * A list-selection listener base that stores a source object, a name and a component for
 * subclasses; its own valueChanged ignores every event.
 */
package unnamed;

import java.awt.Component;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SelectionListenerBase implements ListSelectionListener {

    protected Object source = null;

	protected String name;
	protected Component component;

    public SelectionListenerBase(Object object, String cls, Component comp) {
		this.source = object;
		this.name = cls;
		this.component = comp;
	}

	@Override
    public void valueChanged(ListSelectionEvent ListSelectionEvent) { }
}
