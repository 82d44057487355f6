package unnamed;

class PageLoadListener implements EventAdapter2 {
    final AppContext3 context;
    private final Settings7 target;

    PageLoadListener(AppContext3 cl, Settings7 target) {
        context = cl;
        this.target = target;
    }

    @Override
    public void onEventG(Change change_) {
        target.applyTo(context);
    }
}
