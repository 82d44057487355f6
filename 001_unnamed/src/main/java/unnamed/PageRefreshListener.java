/*
 * Saves settings through the given ActionFlags for the stored context whenever change event C, D,
 * E or F arrives, so any of those four triggers the same save; every other event keeps the empty
 * default.
 */
package unnamed;

class PageRefreshListener implements EventAdapter2 {
    final AppContext3 context;
    private final ActionFlags target;

    PageRefreshListener(AppContext3 cl, ActionFlags target_) {
        context = cl;
        target = target_;
    }

    @Override
    public void onEventC(Change change_) {
        this.target.saveSettings(context);
    }

    @Override
    public void onEventD(Change change_) {
        this.target.saveSettings(context);
    }

    @Override
    public void onEventE(Change change_) {
        this.target.saveSettings(context);
    }

    @Override
    public void onEventF(Change change_) {
        this.target.saveSettings(context);
    }
}
