/*
 * Runnable that repaints its owning pane each time it runs.
 */
package unnamed;

class RepaintTask implements Runnable {
   final ProgressPane owner;

   RepaintTask(ProgressPane owner) {
      this.owner = owner;
   }

   @Override
   public void run() {
      this.owner.repaint();
   }
}
