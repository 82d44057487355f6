package unnamed;

import java.awt.Component;
import java.awt.dnd.DropTarget;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.io.PrintStream;

/**
 * Keeps the drop target of a component of a {@link FileDropper} in step with its place in the component tree: a
 * component that gets a parent takes drops again, one taken out of its parent takes none.
 */
class HierarchyWatcher implements HierarchyListener {

	final FileDropper dropper;
	final PrintStream printLn;
	final Component component;

	HierarchyWatcher(FileDropper dropper, PrintStream printLn, Component component) {
		this.dropper = dropper;
		this.printLn = printLn;
		this.component = component;
	}

	@Override
	public void hierarchyChanged(HierarchyEvent event) {
		// This runs on every hierarchy event, not only on parent changes, so a component that
		// keeps its parent gets a fresh drop target each time.
		if (component.getParent() == null) {
			component.setDropTarget(null);
			FileDropper.log(printLn, "drop target removed from " + component.getName());
		} else {
			// The DropTarget constructor installs itself on the component, replacing any earlier
			// one, so the object need not be kept.
			new DropTarget(component, dropper.listener);
			FileDropper.log(printLn, "drop target added to " + component.getName());
		}
	}
}
