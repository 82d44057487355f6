package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public class FocusTracker implements FocusListener {
	@NonNull
	private static final FocusTracker instance;
	static
	{
		instance = new FocusTracker();
	}

	@Nullable2
	protected Component focused=null;
	@Nullable2
	protected Component pending=null;

	protected FocusTracker()
	{}
	@NonNull
	public static FocusTracker getInstance()
	{
		return instance;
	}
	@Override
	public void focusGained(FocusEvent e) {
		setFocused((AppContext)CollectionUtil.findAncestor(e.getComponent(),
				AppContext.class));

	}

	@Override
	public void focusLost(FocusEvent e) {}
	@Nullable2
	public Component getFocused()
	{
		return focused;
	}
	@Nullable2
	public Component getPending()
	{
		return pending;
	}

	/**
	 * remembers a component as pending
	 * @param component pending <code>Component</code>
	 */
	public void setPending(@NonNull Component component) {
		pending = component;
	}

	/**
	 * clear the pending component
	 * @param component associated <code>Component</code> currently assigned in <code>setPending()</code>
	 * @return <code>true</code> if the declared component was the pending one, otherwise <code>false</code>
	 */
	public boolean clearPending(@Nullable2 Component component) {
		if (pending != component)
			return false;

		pending = null;
		return true;
	}
	public void setFocused(@NonNull Component modus) {
		if (getFocused() == modus)
			return;

		AppContext3 context = AppContext3.getInstance();

		// unfocus key filter
		if (context != null && getFocused() instanceof KeyFilter)
			context.removeKeyFilter((KeyFilter)getFocused());

		// reset shortcut actions within focused component
		if (getFocused() instanceof AppContext)
			((AppContext)getFocused()).resetKeyboardActions();


		focused = modus;

		if (context != null && getFocused() instanceof KeyFilter)
			context.addKeyFilter((KeyFilter)getFocused());

		// reset shortcut actions within the newly focused component
		if (getFocused() instanceof AppContext)
			((AppContext)getFocused()).resetKeyboardActions();


	}
	public AppContext getFocusedKeyboardTarget() {
		if (getFocused() instanceof AppContext)
			return (AppContext)getFocused();

		return null;
	}

}
