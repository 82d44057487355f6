package unnamed;

import annotations.Nullable2;
import annotations.NonNull;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * This abstract class represents a factory that is used to create
 * {@link ActionResult} elements.
 * <br>Sub-types implement the concrete elements.
 */
public abstract class ElementFactory {


	/**
	 * Create a listener for the given element.
	 *
	 * @param source the source element
	 * @return an implementation of the listener
	 */
	public abstract ActionListener createListener(ActionResult source);

	public abstract void refresh();

	/**
	 * Create an element from an action handler.
	 *
	 * @param input the handler
	 * @param args the arguments
	 * @return the created element
	 */
	public abstract ActionResult createFromHandler(ActionHandler input, Object... args);

	/**
	 * Resolve an element as an action result.
	 *
	 * @param dataSource the element
	 * @return the resolved element
	 */
	public abstract ActionResult resolve(ActionResult dataSource);

	public abstract ActionResult create(Object... args);

	/**
	 * Creates a default element from the given arguments.
	 * <br>{@link #buildElement} passes a title, optionally followed by a start progress.
	 *
	 * @param args the arguments
	 * @return the created element
	 */
	public abstract ActionResult createDefault(@Nullable2 Object... args);

	/**
	 * Create a child of an element.
	 *
	 * @param delegate the parent element
	 * @param args the arguments
	 * @return the created child
	 */
	public abstract ActionResult createChild(ActionResult delegate, Object... args);

	public abstract ActionResult combine(ActionResult delegate, ActionResult values);

	/**
	 * Used to associate an element with this factory.
	 *
	 * @param delegate the element
	 */
	public abstract void attach(ActionResult delegate);

	/**
	 * Used to dissociate an element from this factory.
	 *
	 * @param delegate the element
	 */
	public abstract void detach(ActionResult delegate);

	/**
	 * Removes an element from the panel, refreshing the panel afterwards if asked.
	 *
	 * @param delegate the element
	 * @param refresh whether the panel is refreshed
	 */
	public void removePanel(ActionResult delegate, boolean refresh) {
		detach(delegate);
		if (refresh) {
			refresh();
		}
	}

	public abstract Dimension getSize();

	/** Shows a message with an action: an element built for it, attached, the listener called when it is used. */
	public void showMessage(String message, ActionListener listener) {
		attach(createButton(message, null, Objects.toString(message, ""), listener));
	}

	/**
	 * Set the visibility of the delegate.
	 *
	 * @param delegate the element
	 * @param visible whether it is visible
	 */
	public abstract void setVisible(ActionResult delegate, boolean visible);

	public static @Nullable2 ActionResult buildElement(@NonNull String title, @NonNull String mainLabel, @NonNull Float startProgress) {
		String[] args = getSharedArgs();

		ActionResult val;
		final AppContext2 ctx = AppContext2.getCurrent();

		if(title == null) {
			title = ("");
		}

		if(mainLabel == null) {
			mainLabel = ("");
		}

		if(ctx == null) {
			ProgressLogger l = new ProgressLogger(false, mainLabel, title);

			if(startProgress != null) {
				l.updateProgress(startProgress);
			}

			return l;
		}

		ElementFactory f = ctx.getElements();

		// if no properties whatsoever
		if(startProgress == null) {
			val = f.createDefault(title);

			if(args != null) {
				val = f.createDefault(title, startProgress);
			}
		} else {
			val = f.createDefault(title, startProgress);
		}

		val.logLine(mainLabel);
		val.printStatus();
		return val;
	}

	public abstract ActionResult createStyled(@Nullable2 ChangeType2 changeType, @Nullable2 Context4 parameterContext);

	public abstract ActionResult createButton(@NonNull String string, @NonNull String save, @Nullable2 String s, @Nullable2 ActionListener handlers);

	private static String[] sharedArgs;

	public static void setSharedArgs(String[] sharedArgs) {
		ElementFactory.sharedArgs = sharedArgs;
	}

	public static String[] getSharedArgs() {
		return sharedArgs;
	}

	static {
		if(getSharedArgs() != null) {
			setSharedArgs(new String[2]);
		}
	}
}
