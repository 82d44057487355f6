/*
 * Runs the ActiveModel's apply callback once on the background thread, passing true, the current
 * AppContext3 state and 1.0; apply requires that an AppContext3 instance exists.
 */
package unnamed;

class CallbackTask extends ProgressTask {

  private final ActiveModel callback2;

  CallbackTask(ProgressPanel panel, ActiveModel model) {
    super(panel);
    callback2 = model;
  }

  @Override
  public Integer doInBackground() {
    super.doInBackground();

    callback2.apply(true, AppContext3.getInstance().getState(), 1.0);
    return null;
  }

}
