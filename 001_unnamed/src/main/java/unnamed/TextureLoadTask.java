/*
 * Loads one image's texture and related variants as a single chain of asynchronous steps, with
 * elapsed-time logging. load must run first, because it creates the pending future.
 * prepareSecondary, prepareOriginal and prepareDerived each append a step to that future.
 * waitForCompletion then waits for the chain built so far and reports the owner's loaded flag.
 * Failures are logged and absorbed, so later steps still run after an earlier one fails.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import app.graphics.CacheEvent;
import app.graphics.CachePolicy;
import app.graphics.ImageDescriptor;
import app.graphics.ImageFuture;
import app.graphics.ImageRef;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

class TextureLoadTask {
   @NonNull
   private final Preferences2 owner;
   /**
    * Read each time a step is attached, so changing it affects only steps attached afterwards.
    */
   boolean traceEnabled;
   final ImageKey2 primaryVariant;
   final ImageKey2 secondaryVariant;
   @NonNull
   final ImageKey2 zVariant;
   @NonNull
   final ImageKey2 origVariant;
   final String sourceName;
   /**
    * Tail of the step chain: every prepare method replaces it with a later stage, so waiting on it
    * waits for all steps attached so far.
    */
   private CompletableFuture<Void> pending;
   private final ImageData loader;
   @NonNull
   private final ImageKey2 requestKey;
   /**
    * All logged elapsed times count from the creation of this task.
    */
   private final long startTime;
   private final String logTag;
   private long sequence;


   TextureLoadTask(@NonNull Preferences2 owner, @NonNull ImageData loader, @NonNull ImageKey2 key, long seqNum) {
      this.owner = Objects.requireNonNull(owner);
      this.sequence = seqNum;
      this.loader = Objects.requireNonNull(loader);
      this.sourceName = loader.getSource().getName();
      // The result is itself a format pattern that load and the prepare methods format again with
      // a step name.
      this.logTag = CollectionUtil.format(strings[8], new Object[]{this.sourceName, Long.valueOf(seqNum)});
      this.requestKey = Objects.requireNonNull(key);
      // Channel types come from the quality setting at construction time, so later quality changes
      // do not affect this task.
      this.primaryVariant = ImageKey2.DEPTH_Z.withChannelType(ActionMode.getQuality().primaryChannelType());
      this.secondaryVariant = ImageKey2.DEPTH_ORIG.withChannelType(ActionMode.getQuality().secondaryChannelType());
      // Both keys are the request key with only its layout replaced.
      this.zVariant = key.withLayout(Layout.Z);
      this.origVariant = key.withLayout(Layout.ORIG);
      this.startTime = System.currentTimeMillis();
   }

   /**
    * Failures in the chain become null, so the async step always runs and the result is the
    * owner's loaded flag at that moment.
    */
   CompletableFuture<Boolean> waitForCompletion() {
      List futures = new ArrayList();
      futures.add(this.pending);
      String message = CollectionUtil.format(strings[1], new Object[]{this.sourceName, Long.valueOf(this.sequence), this.requestKey.toString()});
      Log.logElapsed(message, this.startTime);
      return CollectionUtil.allOf(futures).exceptionally((e) -> {
         Log.logElapsed(CollectionUtil.format(strings[2], new Object[]{this.sourceName, Long.valueOf(this.sequence)}), this.startTime);
         Log.Logs.error(strings[5], this.sourceName, Log.describe(e));
         return null;
      }).thenApplyAsync((result) -> {
         boolean loaded = this.owner.getState().isLoaded();
         Log.logElapsed(CollectionUtil.format(strings[6], new Object[]{this.sourceName, Long.valueOf(this.sequence)}), this.startTime);
         return Boolean.valueOf(loaded);
      });
   }

   /**
    * Requests the Z-layout image through the owner and, when a listener is given, reports progress
    * 5.0 after that request completes. The owner's completeLoad runs only after both the plane
    * load and the listener step finish.
    */
   void load(ProgressListener listener, ResultHandler result) {
      int[] flags = Flags2.getFlags();
      ImageRef request = this.loader.getImage(this.zVariant);
      CompletableFuture planeLoad = this.owner.requestTexture(request);
      CompletableFuture originalLoad;
      if (listener != null) {
         ProgressListener progressTrack = listener;
         originalLoad = this.traceStep(strings[7], listener);
         planeLoad = planeLoad.thenApply((value) -> {
            progressTrack.setProgress(5.0F);
            return value;
         });
         // With no flags, the listener step is not awaited and the step counts as an immediate
         // false.
         if (flags == null) {
            originalLoad = CompletableFuture.completedFuture(Boolean.valueOf(false));
         }
      } else {
         originalLoad = CompletableFuture.completedFuture(Boolean.valueOf(false));
      }

      String stepTag = CollectionUtil.format(this.logTag, new Object[]{strings[4]});
      // The final exceptionally handler makes pending complete normally even on failure, so steps
      // chained later by the prepare methods still run.
      this.pending = CompletableFuture.allOf(this.traceStep(stepTag, planeLoad), originalLoad).thenApply((aVoid) -> {
         return this.owner.completeLoad(result, this.requestKey, listener, this.loader);
      }).thenAccept((loaded) -> {
         Log.logElapsed(CollectionUtil.format(this.logTag, new Object[]{strings[0]}), this.startTime);
      }).exceptionally((e) -> {
         Log.Logs.error(strings[10], Log.describe(e));
         return null;
      });
   }

   @Nullable2
   ImageFuture prepareSecondary() {
      if (ActionMode.isQualityNone() && this.loader.has(this.primaryVariant)) {
         ImageFuture texture = this.createSource(this.primaryVariant, this.primaryVariant.toLibraryValue());
         String stepTag = CollectionUtil.format(this.logTag, new Object[]{strings[9] + this.primaryVariant.toString()});
         this.pending = this.pending.thenCompose((imageInfo) -> {
            return texture.loadTexture();
         }).thenAccept((x) -> {
            this.owner.getState().update(this.owner);
         });
         this.chain(stepTag);
         return texture;
      } else {
         return null;
      }
   }

   @Nullable2
   public ImageRef prepareOriginal() {
      if (ActionMode.originalsEnabled && this.loader.has(this.origVariant)) {
         String stepTag = CollectionUtil.format(this.logTag, new Object[]{strings[11] + this.origVariant});
         ImageRef request = this.loader.getImage(this.origVariant).withOwner(this.owner);
         this.pending = this.pending.thenCompose((aVoid) -> {
            return this.owner.shouldLoad((CacheEvent) request)?request.loadImage():CompletableFuture.completedFuture(null);
         }).thenAccept((image) -> {
         });
         this.chain(stepTag);
         return request;
      } else {
         return null;
      }
   }

   @Nullable2
   public ImageRef prepareDerived() {
      int[] flags = Flags2.getFlags();
      if (this.owner.getUpdateHandler() != null) {
         this.owner.getUpdateHandler().handle(this.owner);
      }

      this.owner.getState().setLoaded(false);
      if (ActionMode.isQualityNone() && this.loader.has(this.secondaryVariant)) {
         ImageRef spherical = this.loader.getSphericalImage(this.secondaryVariant);
         String textureReference = CollectionUtil.format(this.logTag, new Object[]{strings[9] + this.secondaryVariant});
         // The tag is formatted twice: first from logTag with the step name, then with the variant
         // text.
         String copyLogTag = CollectionUtil.format(textureReference, new Object[]{this.secondaryVariant.toString()});
         if (spherical.isAvailable()) {
            this.pending = this.pending.thenCompose((aVoid) -> {
               return spherical.loadImage();
            }).thenAccept((image) -> {
               this.owner.getState().setLoaded(true);
            });
            this.chain(copyLogTag);
            if (flags == null) {
               Log.Logs.debug(strings[3], spherical);
            }
         } else {
            Log.Logs.debug(strings[3], spherical);
         }

         return spherical.withOwner(this.owner);
      } else {
         return null;
      }
   }

   /**
    * The texture cache is a static field, so every task shares it.
    */
   private ImageFuture createSource(ImageKey2 key, CachePolicy quality) {
      ImageDescriptor request = ImageDescriptor.of(this.loader.resolve(key), quality);
      return Preferences2.textureCache.obtain(request);
   }

   /**
    * Wraps pending in a timing step; callers ignore the returned value.
    */
   private CompletableFuture<Void> chain(String tag) {
      this.pending = this.traceStep(tag, this.pending);
      return this.pending;
   }

   /**
    * Message and format patterns for the log calls, filled once by the static initializer below.
    */
   private static final String[] strings;

   // When tracing is on, logs the elapsed time once the future completes.
   private <T> CompletableFuture<T> traceStep(String tag, CompletableFuture<T> future) {
      return this.traceEnabled?future.thenApply((x) -> {
         Log.logElapsed(tag, this.startTime);
         return x;
      }):future;
   }

   static {
      // Decodes the patterns in two phases, with key 44 and then key 11. Each segment's length is
      // read from the character just before it, except the first segment of each phase, which uses
      // a fixed length (22, then 30).
      String[] decoded = new String[12];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      char segmentLength = '\u0016';
      int index = -1;

      outer:
      while (true) {
         int key = 44;
         ++index;
         String segment = data.substring(index, index + segmentLength);
         int phase = -1;

         while (true) {
            char[] chars = segment.toCharArray();
            int pos = 0;

            do {
               int mask;
               // The mask cycles with position modulo 7; for example, position 8 gives 8 % 7 = 1,
               // so mask 51, and with key 44 each character is XORed with 44 ^ 51 = 31.
               switch (pos % 7) {
               case 0:
                  mask = 122;
                  break;
               case 1:
                  mask = 51;
                  break;
               case 2:
                  mask = 51;
                  break;
               case 3:
                  mask = 3;
                  break;
               case 4:
                  mask = 78;
                  break;
               case 5:
                  mask = 112;
                  break;
               default:
                  mask = 126;
                  break;
               }

               chars[pos] = (char) (chars[pos] ^ (key ^ mask));
               ++pos;
            } while (pos < chars.length);

            // Results are interned and stored in order, so each array index is fixed by its
            // position in the data.
            decoded[count++] = new String(chars).intern();
            index += segmentLength;
            if (index < dataLength) {
               segmentLength = data.charAt(index);
               // In the first phase, control returns to the outer loop, which resets the key to
               // 44; in the second phase, it falls through to the key 11 setup below.
               if (phase != 0) {
                  continue outer;
               }
            } else if (phase == 0) {
               strings = decoded;
               break outer;
            } else {
               // At the end of the first phase, the loop switches to the second data source with
               // an initial segment length of 30.
               data = "";
               dataLength = "".length();
               segmentLength = '\u001e';
               index = -1;
            }

            key = 11;
            ++index;
            segment = data.substring(index, index + segmentLength);
            phase = 0;
         }
      }
   }
}
