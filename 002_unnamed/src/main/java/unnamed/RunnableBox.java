/*
 * Box that keeps a dialog reference and a Runnable, which runTask runs at once on the calling
 * thread.
 */
package unnamed;

import javax.swing.Box;
import javax.swing.JDialog;

final class RunnableBox extends Box
{
   private static final long serialVersionUID = 1L;

   private final Runnable task;
   final JDialog owner;

   RunnableBox(JDialog displaySettingsDialog, int bucketsNth, Runnable task1)
   {
      super( bucketsNth );
      owner = displaySettingsDialog;
      task = task1;
   }

   public void runTask()
   {
      task.run();
   }
}
