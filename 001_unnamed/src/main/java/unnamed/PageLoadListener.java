/*
 * Reacts to one change event by having the given ActionFlags load settings for the stored context.
 */
package unnamed;

class PageLoadListener implements EventAdapter2 {
    final AppContext3 context;
    private final ActionFlags target;

    PageLoadListener(AppContext3 cl, ActionFlags target) {
        context = cl;
        this.target = target;
    }

    @Override
    public void onEventG(Change change_) {
        target.loadSettings(context);
    }
}
