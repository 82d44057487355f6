/*
 * Adapts a Swing Action to a Runnable: each run fires the action once with a TaggedActionEvent
 * whose source is this runnable.
 */
package unnamed;

import javax.swing.Action;

class ActionRunnable implements Runnable {
  private final Action action;

  ActionRunnable(Action action) {
      this.action = action;
  }

  // Runnable implementation
  @Override
  public void run() {
      action.actionPerformed(new TaggedActionEvent(this, this,
              1001, null));
  }
}
