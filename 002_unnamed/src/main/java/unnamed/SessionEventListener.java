package unnamed;


/**
 * Is told of the changes of an open document: the document itself, its types, items, pages,
 * symbols and settings, and undo and redo.
 */
public interface SessionEventListener {

	/**
	 * Every callback takes the same event type, so an implementation tells the changes apart only
	 * by which method is called.
	 */
	void documentOpened(CalendarEvent event);

	void documentSaved(CalendarEvent event);

	void documentClosed(CalendarEvent event);

	void typeAdded(CalendarEvent event);

	void typeRemoved(CalendarEvent event);

	void selectionChanged(CalendarEvent event);

	void itemRemoved(CalendarEvent event);

	void itemChanged(CalendarEvent event);

	void itemMoved(CalendarEvent event);

	void pageAdded(CalendarEvent event);

	void pageChanged(CalendarEvent event);

	void pageRemoved(CalendarEvent event);

	void documentReloaded(CalendarEvent event);

	void typeChanged(CalendarEvent event);

	void itemAdded(CalendarEvent event);

	void symbolAdded(CalendarEvent event);

	void symbolRemoved(CalendarEvent event);

	void symbolChanged(CalendarEvent event);

	void settingsChanged(CalendarEvent event);

	void undoPerformed(CalendarEvent event);

	void redoPerformed(CalendarEvent event);

	void documentRefreshed(CalendarEvent event);

	void documentModified(CalendarEvent event);
}
