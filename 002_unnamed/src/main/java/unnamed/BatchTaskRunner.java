/*
 * Runs a list of document sessions one after another in the background. doInBackground sets index
 * to 0 and starts that session: it is bound to this runner, wrapped in a SessionTask and given
 * onTaskDone as its completion hook. onTaskDone reports a missing result, sets the finished
 * session's scale to 100 and advances index to start the next session. After the last session, it
 * sets a summary status and runs the callback. Progress and messages go both to the base class and
 * to progressConsumer.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public class BatchTaskRunner extends BackgroundTask {
   /**
    * Processed in list order; index points at the session being run.
    */
   private final List<DocumentSession> sessions;
   private DocumentSession current;
   private int index = 0;
   private SessionTask task;
   @NonNull
   private final BiConsumer<Float, String> progressConsumer;
   @NonNull
   private final Runnable callback;
   /**
    * Filled by the static block with four entries; indexes 0 to 3 supply the status and error
    * texts.
    */
   private static final String[] lookupStrings;

   public List<DocumentSession> getItems() {
      return this.sessions;
   }

   public BatchTaskRunner(List<DocumentSession> sessionList, Window window, @Nullable2 BiConsumer<Float, String> progressConsumer, @Nullable2 Runnable callback) {
      super();
      String token = BackgroundTask.token();
      this.progressConsumer = progressConsumer == null ? (progress, message) -> {
      } : progressConsumer;
      // If sessionList or token is null, an empty new list is used instead, so getItems returns an
      // empty list.
      if (sessionList != null && token != null) {
         this.sessions = sessionList;
         this.callback = callback == null ? CollectionUtil.NOOP : callback;
      } else {
         this.sessions = new ArrayList<>();
         this.callback = callback == null ? CollectionUtil.NOOP : callback;
      }
   }

   @Override
   public Integer doInBackground() {
      // Returns null because the work goes on through onTaskDone hooks, not inside this method.
      this.index = 0;
      this.startCurrent();
      return null;
   }

   private boolean startCurrent() {
      // A null element makes this return false, so onTaskDone reports it and tries the next index.
      this.current = this.sessions.get(this.index);
      if (this.current == null) {
         return false;
      } else {
         this.current.setBackend(this);
         this.task = new SessionTask(this.current);
         this.setStatus(lookupStrings[1] + this.current.getFile().getName());
         // Registered before execute so that completion comes back to onTaskDone, which chains to
         // the next session.
         this.task.setOnDone(this::onTaskDone);
         this.task.execute();
         return true;
      }
   }

   @Override
   public boolean updateProgress(Float progress) {
      this.progressConsumer.accept(progress, null);
      return super.updateProgress(progress);
   }

   public void onTaskDone() {
      String token = BackgroundTask.token();
      // A null result is reported but does not stop the batch.
      if (this.task.getResult() == null) {
         this.getReporter().reportError(lookupStrings[3]);
      }

      this.current.setScale(100);
      // without a token the first pass skips the end check
      boolean checkEnd = token != null;

      // With a token, this advances while index is below size - 1. For example, with 3 sessions at
      // index 1 it starts index 2; at index 2 it falls through to the summary.
      while (!checkEnd || this.index < this.sessions.size() - 1) {
         ++this.index;
         if (this.startCurrent()) {
            return;
         }

         this.getReporter().reportError(String.format(lookupStrings[0], this.index));
         if (token == null) {
            return;
         }

         checkEnd = true;
      }

      this.setStatus(new LocalizedMessage(lookupStrings[2], this.sessions.size()).toString());
      this.callback.run();
   }

   @Override
   public void accept(Float progress, String msg) {
      super.accept(progress, msg);
      this.progressConsumer.accept(progress, msg);
   }

   // decodes the lookup strings
   static {
      String[] decoded = new String[4];
      int count = 0;
      String source = "";
      int sourceLength = source.length();
      int partLength = '\u001d';
      int offset = -1;
      int key = 34;
      int stage = -1;

      while (true) {
         offset++;
         String part = source.substring(offset, offset + partLength);
         char[] chars = part.toCharArray();
         int position = 0;

         do {
            int shift;
            switch (position % 7) {
               case 0:
                  shift = 47;
                  break;
               case 1:
                  shift = 16;
                  break;
               case 2:
                  shift = 76;
                  break;
               case 3:
                  shift = 91;
                  break;
               case 4:
                  shift = 80;
                  break;
               case 5:
                  shift = 108;
                  break;
               default:
                  shift = 77;
                  break;
            }

            // Each char is XORed with key combined with one of seven shift values, chosen by
            // position modulo 7.
            chars[position] = (char)(chars[position] ^ (key ^ shift));
            position++;
         } while (position < chars.length);

         decoded[count++] = new String(chars).intern();
         // The char at the new offset gives the next part's length. When the first source runs
         // out, a second source with its own key and length is read, and then the array is
         // published.
         if ((offset += partLength) < sourceLength) {
            partLength = source.charAt(offset);
         } else if (stage == -1) {
            source = "";
            sourceLength = source.length();
            partLength = '%';
            offset = -1;
            key = 13;
            stage = 0;
         } else {
            lookupStrings = decoded;
            break;
         }
      }
   }
}
