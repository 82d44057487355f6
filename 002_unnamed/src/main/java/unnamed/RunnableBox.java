package unnamed;

import javax.swing.Box;

final class RunnableBox extends Box
{
   private static final long serialVersionUID = 1L;

   private final Runnable task;
   final DisplaySettingsDialog owner;

   RunnableBox(DisplaySettingsDialog displaySettingsDialog, int bucketsNth, Runnable task1)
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
