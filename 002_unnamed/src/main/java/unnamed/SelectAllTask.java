/*
 * Runnable that selects all text in the key field of the dialog owning the given
 * PlaceholderFocusListener.
 */
package unnamed;

class SelectAllTask
implements Runnable
{
    final PlaceholderFocusListener panel;
    SelectAllTask(PlaceholderFocusListener panel)
    {
        this.panel = panel;
    }

    @Override
    public void run()
    {
        PlaceholderFocusListener.getOwner(panel).keyField.selectAll();
    }
}
