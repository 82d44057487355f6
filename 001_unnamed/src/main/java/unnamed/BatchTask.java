/*
 * Builds a series of profile entities from a list of seed points as a deprecated background
 * progress task. Each iteration seeds one shared Session, calls ProfileBuilder.createProfile, and
 * names and records a successful shape. When mirroring is on, it adds an enlarged helper sphere or
 * cylinder around the shape as an EXCLUDE node, and marks any later seeds inside that helper as
 * done so they are never built. The done and failed arrays run parallel to entries, and a forward
 * scan over done picks the next seed. At the end, or on cancellation, the handle built at the
 * start is attached through the ComponentFactory2 and a message is shown.
 */
package unnamed;

import app.effect.IsolationMode;

import app.effect.IsolationNode;

import geometry.Point3;

import java.awt.event.ActionListener;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javafx.util.Pair;

/** @deprecated */
@Deprecated
public class BatchTask extends ProgressTask {

  /**
   * Taken from the AppContext3 singleton in the constructor and left null when there is no
   * instance; doInBackground and cancelTask both call it.
   */
  private ComponentFactory2 manager;
  /**
   * Built at the start of doInBackground and attached through manager either at completion or in
   * cancelTask.
   */
  private EventRecord handle;
  private Geometry2 project;
  /**
   * Each pair holds a seed point and the geometry it belongs to; the mirror check casts that
   * geometry to Projector3.
   */
  private List<Pair<Point3, Geometry2>> entries;
  /**
   * Parallel to entries; an entry is true once processed or once its point lies inside a mirror
   * helper, and the scan for the next seed skips such entries.
   */
  private boolean[] done;
  /**
   * Parallel to entries; set where no shape could be built, and also for every entry in the
   * alternate mode.
   */
  private boolean[] failed;
  private boolean mirrored;
  private boolean tiled;
  private boolean fillHoles;
  private boolean smoothing;
  private boolean invert;
  private int mode3;
  /**
   * One EntityElement per shape that was built, holding the shape and its transform.
   */
  private List<SceneElement> results;
  /**
   * Starts as a copy of the caller's list and grows by one EXCLUDE node for each mirror helper, so
   * later profiles are built with earlier helpers excluded.
   */
  private List<SceneElement> exclusions;

  /**
   * Returns the live list, so it includes the helper exclusions added during a run.
   */
  public List<SceneElement> getExclusions() { return exclusions; }

  public BatchTask(Geometry2 geometry, List<Pair<Point3, Geometry2>> pairs,
                   List<SceneElement> excl, boolean invertFlag, int modeValue,
                   boolean mirroredFlag, boolean tiledFlag, boolean fillHolesFlag, boolean smoothingFlag, ProgressPanel panel) {
    super(panel);
    project = geometry;
    if (AppContext3.getInstance() != null) {
      manager = AppContext3.getInstance().getComponentFactory();
    }
    entries = new ArrayList<>();
    // Copied into a new list so the pairs are read from this task's own list; the two arrays below
    // are sized from it.
    entries.addAll(pairs);
    exclusions = new ArrayList<>();
    if (excl != null) {
      exclusions.addAll(excl);
    }
    done = new boolean[entries.size()];
    failed = new boolean[entries.size()];
    results = new ArrayList<>();
    invert = invertFlag;
    mode3 = modeValue;
    mirrored = mirroredFlag;
    tiled = tiledFlag;
    fillHoles = fillHolesFlag;
    smoothing = smoothingFlag;
  }

  @SuppressWarnings("ConstantConditions")
  @Override
  public Integer doInBackground() {
    super.doInBackground();

    // A nonzero mode code from ProgressTask switches on the alternate mode, which changes how
    // failed is set and how both scans below run.
    boolean modeFlag = (ProgressTask.getModeCode() != 0);
    int index;
    boolean finished;
    setProgress(0);
    // Requires manager to be non-null; the handle is created before any seed is processed.
    handle = manager.build(stringTable[4], 0);
    if (listener != null) {
      listener.update(true, true, true, LocalizedString.format(stringTable[6]), 0);
      BatchTaskAction action = new BatchTaskAction(this, "");
      listener.setButtonAction(action);
    }
    double start = 0;

    //reload the project from the original document so we have
    //unfiltered surfaces and fresh environment for evaluations
    FileNode fileNode = project.getSource().getNode();
    Context3 context = project.getContexts().find(fileNode.getName());

    if (false) {
      Log.Logs.error(stringTable[8]);
      index = 100;
      reportProgress(Math.min(index, 100));
      publish(Math.min(index, 100));
      if (listener != null) {
        listener.setActive(false);
      }

      return null;
    }
    finished = false;
    int counter = 1;
    int count = entries.size();
    int next, other;
    // One Session is configured once and reused for all seeds; only setSeed changes between
    // iterations.
    Session session = new Session(null, true, start, 0.5);
    session.configure(App.getDefaults());
    session.projectPath = Paths.get(project.getFilePath());
    session.reference = null;
    session.interactive = false;
    session.reference = null;
    session.tiled = tiled;
    session.fillHoles = fillHoles;
    // The loop header does not advance index; the scan at the end of each iteration sets it to the
    // next entry that is not done.
    for (index = 0; !finished; ) {
      // Cancellation is checked only between seeds. Cancel is disabled while a profile is being
      // built and enabled again once the entry is marked done.
      if (isCancelling()) {
        setCancelable(true);
        return null;
      }
      setCancelable(false);
      //add a new entity - name based on order
      String name = stringTable[5] + counter;
      Pair<Point3, Geometry2> pair = entries.get(index);
      session.setSeed(pair.getKey(), pair.getValue());
      Entity2 shape = ProfileBuilder.createProfile(session, exclusions, invert, mode3, context, null, smoothing, true, true, true, false, "");
      if (shape == null) {
        failed[index] = true;
      } else {
        // The evaluation summary, when present, is kept on the shape as a text property.
        ProfileSummary summary = shape.evaluate(session.getTarget(), exclusions, invert, mode3);
        if (summary != null) {
          shape.setProperty(stringTable[7], summary.toString(), false);
        }
        shape.setName(name, true);
        results.add(new EntityElement(shape, shape.getTransform()));
        if (mirrored) {
          Entity2 mirror;
          if (shape instanceof Surface2) {
            Surface2 sr = (Surface2) shape;
            // The helper sphere radius is (1 + exclusionMargin) times the shape's radius; for
            // example, a margin of 0.2 and a radius of 5 give 6.
            double reach2 = (1.0 + Settings7.exclusionMargin) * sr.getRadius(false);
            Surface2 miror = new Surface2(null, project);
            miror.setSphere(sr.getCenter(false), reach2);
            mirror = miror;
          } else {
            // Any shape that is not a Surface2 is cast to Entity3 here.
            Entity3 cylinder = ((Entity3) shape);
            // Half of the enlarged length is passed as the height; for example, a length of 10 and
            // a margin of 0.2 give 6.
            double height = (1.0 + Settings7.exclusionMargin) * cylinder.getLength(false) / 2.;
            Entity3 miror = new Entity3(null, project);
            miror.setAxis(cylinder.getEndpoint(0, false), cylinder.getEndpoint(1, false), height);
            mirror = miror;
          }
          if (mirror != null) {
            mirror.markAsHelper();
            // The helper keeps a property that refers back to the shape it surrounds.
            mirror.setProperty(stringTable[3], shape, false);
            exclusions.add(new IsolationNode(mirror, IsolationMode.EXCLUDE));
            // in the alternate mode the first candidate is read before the bounds check
            boolean skipBoundCheck = modeFlag;
            for (other = index + 1; skipBoundCheck || other < count; other++) {
              skipBoundCheck = false;
              if (!done[other]) {
                pair = entries.get(other);
                Point3 p = pair.getKey();
                Projector3 dp = (Projector3) pair.getValue();
                // Each seed point is moved into the helper's local frame before the contains test.
                p = App.toLocal(p, dp, mirror.getTransform());
                if (mirror.contains(p.getX(), p.getY(), p.getZ())) {
                  done[other] = true;
                }
              }
            }
          }
        }
        // A success clears failed, but the alternate mode sets it again just below.
        failed[index] = false;
        counter++;
        if (modeFlag) {
          failed[index] = true;
        }
      }
      // Set whatever the outcome, so the scan below moves past this entry.
      done[index] = true;
      setCancelable(true);
      index = index + 1;
      int notFound = 1;
      // in the alternate mode the first candidate is read before the bounds check
      boolean skipBoundCheck = modeFlag;
      // In normal mode the scan stops at the first entry that is not done. In the alternate mode
      // it runs on, leaving index at the last such entry.
      for (next = index; skipBoundCheck || next < count; next++) {
        skipBoundCheck = false;
        if (done[next]) {
          continue;
        }
        index = next;
        notFound = 0;
        if (!modeFlag) {
          break;
        }
      }
      // With no remaining entry, normal mode leaves the loop at once; the alternate mode still
      // reports progress for this pass.
      if (notFound != 0) {
        finished = true;
        if (!modeFlag) {
          break;
        }
      }
      // Progress is the share of the index reached; for example, index 3 of 8 gives 37, after the
      // float result is truncated.
      int progress = (int) (((100.f) * index) / count);

      if (progress % 1 == 0 && progress != 0) {
        reportProgress(Math.min(progress, 100));
        publish(Math.min(progress, 100));
      }

      reportProgress(Math.min(progress, 100));
      Log.Logs.debug(stringTable[9] + index);

      // Reaching or passing the last entry ends the loop even when the scan found a candidate.
      if (index >= count) {
        finished = true;

        if (finished || !modeFlag) {
          //loop completed
          break;
        }
      }
    }

    setProgress(Math.min(100, 100));
    if (listener != null) {
      listener.setActive(false);
    }

    ActionListener actionListener = e -> { };
    // The completion entry is added under the handle before the handle is attached and the message
    // is shown.
    manager.createChild(handle, stringTable[1], Math.min(100, 100));
    manager.attach(handle);
    manager.showMessage(stringTable[0], actionListener);
    return null;
  }

  @Override
  public void cancelTask() {
    super.cancelTask();
    if (listener != null) {
      listener.setActive(false);
    }
    manager.attach(handle);
    manager.showNotice(stringTable[2]);
  }

  /**
   * Ten entries, filled in order by the static initializer below.
   */
  private final static String stringTable[];
  // Decodes the string table.
  static {
    // This uses the same length-prefixed chunk decoding as the other string tables. Here the first
    // pass uses key 22, the second pass uses key 92, and the seven salt values differ.
    String[] table = new String[10];
    int count = 0;
    String data = "";
    int length = ""
        .length();
    char chunkLength = '\u0014';
    int pos = -1;
    outer:
    while (true) {
      int key = 22;
      pos++;
      String chunk = data.substring(pos, pos + chunkLength);
      int mode = -1;
      while (true) {
        int state = mode;
        int stateCopy = mode;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int index = 0;
        int limit = charCount;
        char[] buffer = chars;
        int keyCopy = key;
        int pending;
        if (charCount <= 1) {
          pending = 0;
        } else {
          pending = 1;
        }
        while (true) {
          if (pending != 0) {
            int limitCopy = limit;
            char[] bufferCopy = buffer;
            int keyAlias = keyCopy;
            limit = limitCopy;
            if (limitCopy <= index) {
              String decoded = new String(buffer).intern();
              int limitAlias = limit;
              switch (state) {
                case 0:
                  table[count++] = decoded;
                  if ((pos += chunkLength) < length) {
                    chunkLength = data.charAt(pos);
                    break;
                  }
                  stringTable = table;
                  break outer;
                default:
                  table[count++] = decoded;
                  if ((pos += chunkLength) < length) {
                    chunkLength = data.charAt(pos);
                    continue outer;
                  }
                  data = "";
                  length = ""
                      .length();
                  chunkLength = '\u0019';
                  pos = -1;
                  break;
              }
              key = 92;
              pos++;
              chunk = data.substring(pos, pos + chunkLength);
              mode = 0;
              break;
            }
            pending = 0;
            continue;
          }
          int xorKey = keyCopy;
          char[] work = buffer;
          int position = index;
          while (true) {
            char[] target = work;
            int targetIndex = position;
            int currentKey = xorKey;
            char original = work[position];
            int salt;
            switch (index % 7) {
              case 0:
                salt = 23;
                break;
              case 1:
                salt = 39;
                break;
              case 2:
                salt = 55;
                break;
              case 3:
                salt = 115;
                break;
              case 4:
                salt = 18;
                break;
              case 5:
                salt = 47;
                break;
              default:
                salt = 24;
                break;
            }
            target[targetIndex] = (char) (original ^ (currentKey ^ salt));
            index++;
            if (keyCopy != 0) {
              pending = 1;
              break;
            }
            xorKey = keyCopy;
            work = buffer;
            position = keyCopy;
          }
        }
      }
    }
  }
}
