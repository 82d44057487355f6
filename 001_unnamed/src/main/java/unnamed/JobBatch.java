/*
 * Groups ProgressTasks into ordered stages, each with its own limit on how many tasks may be in
 * flight, and runs those stages one after another. init stores each stage's task list and started
 * flags in a ConfigMap held under the stage name in properties. start and runFrom launch the first
 * tasks of a stage. Task callbacks then call runTask, which launches more tasks or moves to the
 * next stage once every task is done or cancelled. Each step is broadcast to BatchListeners as a
 * LogEvent, which describe turns into text through the static string table.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;

public class JobBatch implements JobListener {
	private static final String label;
	/**
	 * STATE codes are the results of runFrom and runTask, and the event codes sent at LEVEL_WARN.
	 */
	public static final int STATE_PENDING = 1;
	public static final int STATE_RUNNING = 2;
	public static final int STATE_DONE = 3;
	public static final int STATE_FAILED = 4;
	public static final int STATE_CANCELLED = 5;
	public static final int STATE_SKIPPED = 6;
	public static final int STATE_WAITING = 7;
	public static final int STATE_TIMEOUT = 8;
	public static final int STATE_ABORTED = 9;
	/**
	 * MODE codes are the event codes sent at LEVEL_INFO; runFrom only sends MODE_SEQUENTIAL.
	 */
	public static final int MODE_SEQUENTIAL = 1;
	public static final int MODE_PARALLEL = 2;
	public static final int MODE_BATCHED = 3;
	public static final int MODE_STRICT = 4;
	public static final int LEVEL_INFO = 1;
	public static final int LEVEL_WARN = 2;
	/**
	 * Limit used when no limits are given, and the least number of tasks runFrom launches.
	 */
	private static final int DEFAULT_LIMIT = 1;
	private List<ProgressTask> tasks;
	/**
	 * names and limits run in parallel: limits.get(n) is the in-flight limit of the stage
	 * names.get(n).
	 */
	private List<String> names;
	private List<Integer> limits;
	/**
	 * Grows by 1/tasks.size() on each onFinished; with four tasks each finish adds 0.25.
	 */
	private double progress = 0D;
	private final EventListenerList listeners = new EventListenerList();
	/**
	 * Index of the stage being run, set by runFrom and read by runTask and fireEvent.
	 */
	private int currentIndex = 0;
	private ConfigMap properties = new ConfigMap();

	/**
	 * Compares by identity, so a listener added twice still gets each event once.
	 */
	public void addListener(BatchListener l) {
		BatchListener bls[] = listeners.getListeners(BatchListener.class);
		for (int i = 0; i < bls.length; i++) {
			if (bls[i] == l) {
				return;
			}
		}
		listeners.add(BatchListener.class, l);
	}

	public void removeListener(BatchListener l) {
		listeners.remove(BatchListener.class, l);
	}

	public void clearListeners() {
		if (listeners == null) {
			return;
		}
		BatchListener bls[] = listeners.getListeners(BatchListener.class);
		for (int i = 0; i < bls.length; i++) {
			listeners.remove(BatchListener.class, bls[i]);
		}
	}

	public BatchListener[] getListeners() {
		return listeners.getListeners(BatchListener.class);
	}

	/**
	 * Returns the live list, which is null after dispose.
	 */
	public List<ProgressTask> getTasks() {
		return tasks;
	}

	@SuppressWarnings("unchecked")
	public List<ProgressTask> getTasksFor(String s) {
		ConfigMap m = (ConfigMap) properties.get(s);
		if (m == null) {
			return null;
		}
		return (ArrayList<ProgressTask>) m.get(strings[4]);
	}

	/**
	 * Gives every name the same limit i; names [a, b] with i = 3 give [3, 3], and no names give
	 * the single list [i].
	 */
	public JobBatch(List<ProgressTask> l, List<String> s, int i) {
		List stime = new ArrayList();
		if (s == null || s.size() == 0) {
			stime.add(Integer.valueOf(i));
		} else {
			for (String s1 : s) {
				stime.add(Integer.valueOf(i));
			}
		}
		init(l, s, stime);
	}

	public JobBatch(List<ProgressTask> l, List<String> s, List<Integer> i) {
		init(l, s, i);
		// When Diagnostics.getFlags() is null, the shared static key becomes a new two-element
		// array.
		if (Diagnostics.getFlags() == null) {
			setKey(new int[2]);
		}
	}

	@SuppressWarnings("unchecked")
	private void init(List<ProgressTask> l, List<String> s, List<Integer> i) {
		tasks = new ArrayList<ProgressTask>();
		tasks.addAll(l);
		names = new ArrayList<String>();
		limits = new ArrayList<Integer>();
		if (s != null) {
			names.addAll(s);
			limits.addAll(i);
		}
		// With no names, one stage named strings[5] is made, limited by i's first entry or
		// DEFAULT_LIMIT.
		if (names.size() == 0) {
			names.add(strings[5]);
			if (i == null || i.size() == 0) {
				limits.add(Integer.valueOf(DEFAULT_LIMIT));
			} else {
				limits.add(i.get(0));
			}
		}
		properties = new ConfigMap();
		for (String s2 : names) {
			ConfigMap m = new ConfigMap();
			properties.put(s2, m);
		}
		// A task with no description goes to the first stage; any other description must be a
		// stage name, as m is used without a null check.
		for (ProgressTask t : tasks) {
			String s2 = t.getDescription();
			if (t.getDescription() == null) {
				s2 = names.get(0);
			}
			ConfigMap m = ((ConfigMap) properties.get(s2));
			List<ProgressTask> l2 = (ArrayList<ProgressTask>) m.get(strings[0]);
			if (l2 == null) {
				l2 = new ArrayList<ProgressTask>();
				m.put(strings[0], l2);
			}
			l2.add(t);
			// Registering the batch makes task callbacks drive runTask.
			t.addListener(this);
		}
		// Each stage with tasks gets one false flag per task, in task order.
		for (String s2 : names) {
			ConfigMap m = (ConfigMap) properties.get(s2);
			List l2 = (ArrayList) m.get(strings[0]);
			if (l2 != null) {
				List<Boolean> l3 = new ArrayList<Boolean>();
				for (Object l4 : l2) {
					ProgressTask t = (ProgressTask) l4;
					l3.add(Boolean.valueOf(false));
				}
				m.put(strings[28], l3);
			}
		}
	}

	public void dispose() {
		if (tasks != null) {
			tasks.clear();
			tasks = null;
		}
		if (names != null) {
			names.clear();
			names = null;
		}
		if (limits != null) {
			limits.clear();
			limits = null;
		}
		if (properties != null) {
			properties.clear();
			properties = null;
		}
		// listeners is final and never cleared to null, so this call still works after the other
		// fields are nulled.
		clearListeners();
	}

	public String getName(int i) {
		String s = null;
		// Returns null when names is empty; otherwise i must be in range.
		if (!CollectionUtil.isEmpty((Collection) names)) {
			s = names.get(i);
		}
		return s;
	}

	public List<String> getNames() {
		return names;
	}

	public int start() {
		return this.runFrom(0);
	}

	@SuppressWarnings("unchecked")
	public int runFrom(int i) {
		if (CollectionUtil.isEmpty((Collection) names) && i > 0
				|| i >= names.size()) {
			return STATE_RUNNING;
		}
		currentIndex = i;
		String s = getName(currentIndex);
		ConfigMap m = (ConfigMap) properties.get(s);
		if (m == null) {
			notifyStatus(LEVEL_INFO, MODE_SEQUENTIAL);
			return runFrom(i + 1);
		}
		List<ProgressTask> l = (ArrayList<ProgressTask>) m.get(strings[0]);
		int j = (l != null) ? l.size() : 0;
		if (j == 0) {
			notifyStatus(LEVEL_INFO, MODE_SEQUENTIAL);
			return runFrom(i + 1);
		}
		// countCompleted returns tasks started but neither done nor cancelled across all stages.
		// With a limit of 3 and 1 in flight, i2 = 2; with 3 or more in flight, i2 stays 1.
		int k = countCompleted();
		int i2 = DEFAULT_LIMIT;
		int i3 = limits.get(currentIndex).intValue();
		if (k < i3) {
			i2 = i3 - k;
		}
		int cnt = 0;
		List<Boolean> l2 = (ArrayList<Boolean>) m
				.get(strings[25]);
		// start tasks in order until the limit or the first finished one
		for (ProgressTask t : l) {
			if (cnt < i2 && !t.isDone()) {
				l2.set(cnt, Boolean.valueOf(true));
				t.execute();
				cnt++;
			} else {
				break;
			}
		}
		notifyStatus(LEVEL_INFO, MODE_SEQUENTIAL);
		return STATE_PENDING;
	}

	/**
	 * Runs after a task callback. It either fills free slots in the current stage or, when the
	 * stage is complete, advances and maps runFrom's result to a state.
	 */
	private int runTask(ProgressTask task) {
		String s = getName(currentIndex);
		if (s == null) {
			notifyStatus(LEVEL_WARN, STATE_CANCELLED);
			return STATE_CANCELLED;
		}
		ConfigMap m = (ConfigMap) properties.get(s);
		if (m == null) {
			notifyStatus(LEVEL_WARN, STATE_SKIPPED);
			return STATE_SKIPPED;
		}
		@SuppressWarnings("unchecked")
		List<ProgressTask> l = (ArrayList<ProgressTask>) m.get(strings[0]);
		if (task != null) {
			int cnt = 0;
			for (ProgressTask t : l) {
				if (t.isDone() || t.isCancelled()) {
					cnt++;
				}
			}
			// When a task is passed in, an event carrying it is sent before the stage is examined.
			notifyStatus(LEVEL_WARN, STATE_FAILED, task);
		}
		boolean stageComplete = false;
		// A stage without tasks ends the batch with STATE_DONE if it is the last stage; otherwise
		// it counts as complete.
		if (l == null || l.size() == 0) {
			if (currentIndex == names.size() - 1) {
				Logs.logger.error(strings[26]);
				notifyStatus(LEVEL_WARN, STATE_DONE);
				return STATE_DONE;
			}
			stageComplete = true;
		}
		if (!stageComplete) {
			int i = countCompleted();
			int j = limits.get(currentIndex).intValue();
			// Nothing is launched while the in-flight count i is at or above the limit j, and the
			// result is STATE_PENDING.
			if (i < j) {
				@SuppressWarnings("unchecked")
				List<Boolean> l2 = (ArrayList<Boolean>) m
						.get(strings[25]);
				int cnt = 0;
				for (Object o : l2) {
					boolean started = ((Boolean) o).booleanValue();
					if (!started) {
						cnt++;
					}
				}
				// Once every flag is set, the stage is complete only when each task is done or
				// cancelled.
				if (cnt == 0) {
					stageComplete = true;
					for (ProgressTask t : l) {
						if (!t.isDone() && !t.isCancelled()) {
							stageComplete = false;
						}
					}
				} else {
					int left;
					// Launches at most j - i unstarted tasks, so a limit of 3 with 1 in flight
					// launches 2. k keeps each flag aligned with its task's position.
					left = j - i;
					int k = 0;
					cnt = 0;
					for (ProgressTask t : l) {
						if (!t.isStarted()) {
							t.execute();
							l2.set(k, Boolean.valueOf(true));
							cnt++;
							if (cnt == left) {
								break;
							}
						}
						k++;
					}
				}
			}
		}
		if (stageComplete) {
			names.size();
			// runFrom gives STATE_RUNNING when no stages remain, reported as STATE_DONE.
			// STATE_PENDING falls to the default and is reported as STATE_RUNNING.
			int eval = runFrom(currentIndex + 1);
			switch (eval) {
			case JobBatch.STATE_RUNNING:
				notifyStatus(LEVEL_WARN, STATE_DONE);
				return STATE_DONE;
			case JobBatch.STATE_DONE:
				notifyStatus(LEVEL_WARN, STATE_TIMEOUT);
				return STATE_TIMEOUT;
			case JobBatch.STATE_FAILED:
				notifyStatus(LEVEL_WARN, STATE_ABORTED);
				return STATE_ABORTED;
			default:
				notifyStatus(LEVEL_WARN, STATE_RUNNING);
				return STATE_RUNNING;
			}
		} else {
			notifyStatus(LEVEL_WARN, STATE_PENDING);
			return STATE_PENDING;
		}
	}

	/**
	 * Checks isDone before isCancelled, so no task is subtracted twice. With 5 started, 2 done and
	 * 1 cancelled, the result is 2.
	 */
	public int countCompleted() {
		int j = 0;
		int k = 0;
		int l = 0;
		for (String s : names) {
			ConfigMap pm = (ConfigMap) properties.get(s);
			@SuppressWarnings("unchecked")
			List<ProgressTask> tasks = (ArrayList<ProgressTask>) pm
					.get(strings[0]);
			if (tasks == null) {
				continue;
			}
			for (ProgressTask t : tasks) {
				boolean started = t.isStarted();
				if (started) {
					j++;
					if (t.isDone()) {
						k++;
					} else if (t.isCancelled()) {
						l++;
					}
				}
			}
		}
		return j - k - l;
	}

	public void fireEvent(int i, int j, ProgressTask t, int k, double d) {
		LogEvent event = null;
		// One LogEvent is built lazily for the first listener and shared by all; with no
		// listeners, none is built. The map holds the currentIndex and progress fields.
		for (BatchListener lis : getListeners()) {
			if (event == null) {
				ConfigMap cm = new ConfigMap();
				cm.put(strings[29], this);
				cm.put(strings[2], Integer.valueOf(i));
				cm.put(strings[13], Integer.valueOf(j));
				cm.put(strings[3], Integer.valueOf(currentIndex));
				cm.put(strings[12], Double.valueOf(progress));
				if (t != null) {
					cm.put(strings[34], t);
				}
				event = new LogEvent(cm, i, j);
			}
			lis.batchChanged(event);
		}
	}

	public void notifyStatus(int i, int j) {
		fireEvent(i, j, null, currentIndex, progress);
	}

	public void notifyStatus(int i, int j, ProgressTask t) {
		fireEvent(i, j, t, currentIndex, progress);
	}

	/** A scheduled job reported back: the batch goes on with its next task. */
	@Override
	public void onEvent(OwnerHandle event) {
		runTask((ProgressTask) null);
	}

	@Override
	public void onProgress(TaskEvent evt) {
	}

	@Override
	public void onPaused(TaskEvent evt) {
	}

	@Override
	public void onResumed(TaskEvent evt) {
	}

	@Override
	public void onFinished(TaskEvent evt) {
		ProgressTask t = null;
		if (!CollectionUtil.isEmpty((Collection) tasks)) {
			ConfigMap cm = evt.getProperties();
			t = (ProgressTask) cm.get(strings[23]);
			// Progress grows before the membership check, so a task outside the batch still adds
			// to it. A foreign task is detached, logged, and stops the call before runTask.
			progress += (1D / tasks.size());
			if (t != null) {
				t.removeListener(this);
				if (tasks.indexOf(t) == -1) {
					Logs.logger.error(strings[22] + t.getTitle() + strings[24]);
					return;
				}
			}
		}
		runTask(t);
	}

	@Override
	public void onCancelled(TaskEvent evt) {
		// Unlike onFinished, progress is unchanged and there is no membership check.
		ProgressTask task = null;
		if (!CollectionUtil.isEmpty((Collection) tasks)) {
			ConfigMap cm = evt.getProperties();
			task = (ProgressTask) cm.get(strings[23]);
			if (task != null) {
				task.removeListener(this);
			}
		}
		runTask(task);
	}

	@Override
	public void onNameChanged(TaskEvent evt) {
	}

	@Override
	public void onChanged(TaskEvent evt) {
		// Re-examines the current stage with no finished task.
		runTask((ProgressTask) null);
	}

	/**
	 * Returns an empty string for a null event, a null property map or an unknown level. The
	 * level, code and stage index must be Integers in the map.
	 */
	public static String describe(LogEvent event) {
		if (event == null) {
			return "";
		}
		ConfigMap cm = event.getProperties();
		if (cm == null) {
			return "";
		}
		JobBatch b = (JobBatch) cm.get(strings[33]);
		int level = ((Integer) cm.get(strings[15])).intValue();
		int code = ((Integer) cm.get(strings[19])).intValue();
		int seq = ((Integer) cm.get(strings[8])).intValue();
		String s = "";
		switch (level) {
		case LEVEL_INFO:
			// If reading the stage name throws, the fallback strings[7] is used as the prefix.
			try {
				s = strings[35] + b.getName(seq)
						+ strings[21];
			} catch (Exception e) {
				s = strings[7];
			}
			switch (code) {
			case MODE_SEQUENTIAL:
				s += strings[1];
				break;
			case MODE_PARALLEL:
				s += strings[31];
				break;
			case MODE_BATCHED:
				s += strings[18];
				break;
			case MODE_STRICT:
				s += strings[16];
				break;
			default:
				break;
			}
			break;
		case LEVEL_WARN:
			String bname = strings[30];
			switch (code) {
			case STATE_PENDING:
				bname += strings[36];
				break;
			case STATE_RUNNING:
				// For STATE_RUNNING the stage name is returned at once, with no further suffix.
				try {
					return bname
							+ strings[6] + b.getName(seq);
				} catch (Exception e) {
					bname += strings[10];
				}
				break;
			case STATE_DONE:
				bname += strings[32];
				break;
			case STATE_FAILED:
				bname += strings[37];
				break;
			case STATE_CANCELLED:
				bname += strings[14];
				break;
			case STATE_SKIPPED:
				bname += strings[17];
				break;
			case STATE_WAITING:
				bname += strings[11];
				break;
			case STATE_TIMEOUT:
				bname += strings[27];
				break;
			case STATE_ABORTED:
				bname += strings[20];
				break;
			default:
				break;
			}
			s = bname;
			break;
		default:
			break;
		}
		return s;
	}

	/**
	 * Filled once by the static block below; it supplies both the ConfigMap keys and the message
	 * texts used throughout.
	 */
	private static final String[] strings;

	static {
		// decodes the string table from its packed, xor-masked form
		String[] decoded = new String[38];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		setKey(null);
		int chunkLength = 5;
		int pos = -1;
		int mask = 64;
		boolean lastBlock = false;
		// Each pass takes chunkLength chars after pos, transforms them and stores one entry. The
		// char after the chunk gives the next chunk's length. When the text runs out, a second
		// text with its own first length and mask is read once, then the loop ends.
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			do {
				int shift;
				// The value combined with the mask repeats every seven chars of a chunk.
				switch (index % 7) {
				case 0:
					shift = 78;
					break;
				case 1:
					shift = 111;
					break;
				case 2:
					shift = 9;
					break;
				case 3:
					shift = 56;
					break;
				case 4:
					shift = 72;
					break;
				case 5:
					shift = 3;
					break;
				default:
					shift = 14;
					break;
				}
				chars[index] = (char) (chars[index] ^ (mask ^ shift));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += chunkLength;
			if (pos < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = 6;
			pos = -1;
			mask = 127;
			lastBlock = true;
		}
		// label is read only after the whole table is assigned.
		strings = decoded;
		label = strings[9];
	}

	/**
	 * key is a static array shared by all instances, and getKey hands back that same array.
	 */
	public static void setKey(int key[]) {
		JobBatch.key = key;
	}

	public static int[] getKey() {
		return key;
	}

	private static int key[] = null;

}
