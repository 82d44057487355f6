/*
 * Runs a list of background tasks in named groups, one group after another, caps how many tasks
 * may run at once, and reports each step to registered chain listeners. The constructors hand
 * their input to setup, which groups the tasks by name into one property map per name inside
 * context; each map holds the group's task list and a parallel list of started flags. run or
 * runFrom starts the first batch of a group, and the completion callbacks (onTaskDone,
 * onTaskCancelled, onChainDone) feed runTask, which starts more tasks of the current group or
 * moves on to the next group. currentIndex and progress are state shared by these paths. A static
 * checker array, read at the start of many methods, picks between branches depending on whether it
 * is set.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;

public class TaskChain implements ExecutionListener {
	//statuses
	public static final int STATUS_STARTED = 1;
	public static final int STATUS_RUNNING = 2;
	public static final int STATUS_WAITING = 3;
	public static final int STATUS_DONE = 4;
	public static final int STATUS_FAILED = 5;
	public static final int STATUS_CANCELLED = 6;
	public static final int STATUS_SKIPPED = 7;
	public static final int STATUS_RETRY = 8;
	public static final int STATUS_PAUSED = 9;
	public static final int LEVEL_LOW = 1;
	public static final int LEVEL_MEDIUM = 2;
	public static final int LEVEL_HIGH = 3;
	public static final int LEVEL_MAX = 4;
	public static final int MODE_SEQUENTIAL = 1;
	public static final int MODE_PARALLEL = 2;

	private static final String defaultName;
	private static final int MIN_TASKS = 1;
	private List<BackgroundTask> tasks;
	private List<String> names;
	/**
	 * Parallel to names: counts.get(i) is the limit for names.get(i), and runFrom and runTask read
	 * it by currentIndex.
	 */
	private List<Integer> counts;//count of tasks run at a time per name
	/**
	 * Fraction of tasks reported done, raised by onTaskDone by 1/tasks.size() per call and sent
	 * with every event.
	 */
	private double progress;
	private final EventListenerList listeners;
	/**
	 * Position in names of the group being run; set by runFrom and read by runTask and by every
	 * event.
	 */
	private int currentIndex;
	/**
	 * Maps each name to its own PropertyMap holding that group's task list and started flags.
	 */
	private PropertyMap context;
	/**
	 * Static, so one value is shared by all chains; many methods branch on whether it is null.
	 */
	private static Counter2[] checker;
	/**
	 * Filled once by the static initializer and read by index, both as property map keys and as
	 * text for log lines and event descriptions.
	 */
	private static final String[] messages;

	static {
		// Builds the messages table from two encoded blocks: each part is preceded by a length
		// character, and every character is XORed with the block key XORed with one of seven masks
		// chosen by its position modulo 7. Parts are interned and stored in order, so later code
		// can look them up by index.
		final String[] parts = new String[38];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		// The checker is set to a non-null array here, so unless setChecker is later called with
		// null, the guarded branches below take their guard-set path.
		setChecker(new Counter2[2]);
		char partLength = 21;
		int offset = -1;
		int key = 78;
		boolean lastBlock = false;
		for (;;) {
			offset++;
			final char[] c = encoded.substring(offset, offset + partLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
				case 0:
					mask = 22;
					break;

				case 1:
					mask = 101;
					break;

				case 2:
					mask = 118;
					break;

				case 3:
					mask = 77;
					break;

				case 4:
					mask = 45;
					break;

				case 5:
					mask = 101;
					break;

				default:
					mask = 106;
					break;
				}
				c[j] = (char)(c[j] ^ (key ^ mask));
				j++;
			} while (j < c.length);
			parts[count++] = new String(c).intern();
			offset += partLength;
			if (offset < encodedLength) {
				// The character after each part gives the length of the next part.
				partLength = encoded.charAt(offset);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// the second block of strings uses another key
			encoded = "";
			encodedLength = encoded.length();
			partLength = '+';
			offset = -1;
			key = 60;
			lastBlock = true;
		}
		messages = parts;
		defaultName = messages[27];
	}

	//add listener (if not yet added)
	public void addListener(final ChainListener listener) {
		// EventListenerList accepts the same listener more than once, so the identity scan keeps
		// each listener registered at most once.
		final ChainListener[] recordListeners = listeners.getListeners(ChainListener.class);
		for (int i = 0; i < recordListeners.length; i++) {
			if (recordListeners[i] == listener) {
				return;
			}
		}
		listeners.add(ChainListener.class, listener);
	}

	//remove given listener (if added)
	public void removeListener(final ChainListener listener) {
		listeners.remove(ChainListener.class, listener);
	}

	//remove all added listeners
	public void removeAllListeners() {
		if (listeners == null) {
			return;
		}
		final ChainListener[] recordListeners = listeners.getListeners(ChainListener.class);
		for (int i = 0; i < recordListeners.length; i++) {
			listeners.remove(ChainListener.class, recordListeners[i]);
		}
	}

	//get array of attached listeners
	public ChainListener[] getListeners() {
		return listeners.getListeners(ChainListener.class);
	}

	public List<BackgroundTask> getTasks() {
		return tasks;
	}

	@SuppressWarnings("unchecked")
	public List<BackgroundTask> getTasksByName(final String name) {
		// Returns null for a name that setup did not register; otherwise returns the list setup
		// stored under the messages[21] key.
		final PropertyMap map = (PropertyMap)context.get(name);
		if (map == null) {
			return null;
		}
		return (ArrayList<BackgroundTask>)map.get(messages[21]);
	}

	//same limit of tasks running at a time for every name:
	public TaskChain(final List<BackgroundTask> tasks, final List<String> processes, final int count) {
		// With no names, every task falls under the single fallback name with the given limit; for
		// example count 3 and null processes give counts [3], which setup pairs with the fallback
		// name. Otherwise each name gets the same value of count.
		final Counter2[] guard = getChecker();
		this.tasks = new ArrayList<BackgroundTask>();
		this.names = new ArrayList<String>();
		counts = new ArrayList<Integer>();
		progress = 0.0;
		listeners = new EventListenerList();
		currentIndex = 0;
		context = new PropertyMap();
		final List<Integer> counts = new ArrayList<Integer>();
		if (processes == null || processes.size() == 0) {
			counts.add(count);
			if (guard != null) {
				setup(tasks, processes, counts);
				return;
			}
			Counter2.setCount(Counter2.getCount() + 1);
		}
		for (int i = 0; i < processes.size(); i++) {
			counts.add(count);
		}
		setup(tasks, processes, counts);
	}

	//setup from tasks, names and per-name limits of tasks running at a time:
	public TaskChain(final List<BackgroundTask> tasks, final List<String> processes, final List<Integer> counts) {
		this.tasks = new ArrayList<BackgroundTask>();
		this.names = new ArrayList<String>();
		this.counts = new ArrayList<Integer>();
		progress = 0.0;
		listeners = new EventListenerList();
		currentIndex = 0;
		context = new PropertyMap();
		setup(tasks, processes, counts);
		// When the shared Counter2 count is non-zero, a new three-element array replaces the
		// shared checker, affecting every chain.
		if (Counter2.getCount() != 0) {
			setChecker(new Counter2[3]);
		}
	}

	@SuppressWarnings("unchecked")
	private void setup(final List<BackgroundTask> tasks, final List<String> processes, final List<Integer> counts) {
		// Rebuilds every list from scratch, so the caller's lists are copied into fresh ones and
		// are not kept. Every non-null task name must be one of the names, because the map looked
		// up for it is used without a null check.
		final Counter2[] guard = getChecker();
		this.tasks = new ArrayList<BackgroundTask>();
		this.tasks.addAll(tasks);
		names = new ArrayList<String>();
		this.counts = new ArrayList<Integer>();
		if (processes != null) {
			names.addAll(processes);
			this.counts.addAll(counts);
		}
		//without names, a single fallback name is used:
		if (names.size() == 0) {
			// The fallback name uses a limit of 1 when no counts are given, else the first given
			// count.
			names.add(messages[4]);
			if (counts == null || counts.size() == 0) {
				this.counts.add(1);
				if (guard == null) {
					this.counts.add(counts.get(0));
				}
			} else {
				this.counts.add(counts.get(0));
			}
		}
		context = new PropertyMap();
		PropertyMap map = null;
		//one property map per name:
		for (final Iterator<String> names = this.names.iterator(); names.hasNext();) {
			map = new PropertyMap();
			context.put(names.next(), map);
		}
		//group tasks by name:
		for (final Iterator<BackgroundTask> taskIterator = this.tasks.iterator(); taskIterator.hasNext();) {
			final BackgroundTask task = taskIterator.next();
			String processName = task.getName();
			if (task.getName() == null) {
				// Tasks without a name go to the first name.
				processName = this.names.get(0);
			}
			map = (PropertyMap)context.get(processName);
			List<BackgroundTask> list = (ArrayList<BackgroundTask>)map.get(messages[21]);
			if (list == null) {
				list = new ArrayList<BackgroundTask>();
				map.put(messages[21], list);
			}
			list.add(task);
			// Hands the task a reference to this chain.
			task.attachTo(this);
		}
		//add started states to each name's task list:
		for (final Iterator<String> processNames = this.names.iterator(); processNames.hasNext();) {
			final String processName = processNames.next();
			map = (PropertyMap)context.get(processName);
			final List<BackgroundTask> list = (ArrayList<BackgroundTask>)map.get(messages[21]);
			if (list == null) {
				continue;
			}
			// One false flag per task, in the same order as the task list, so index i of the flags
			// matches index i of the tasks.
			final List<Boolean> states = new ArrayList<Boolean>();
			for (final Iterator<BackgroundTask> records = list.iterator(); records.hasNext();) {
				records.next();
				states.add(false);
			}
			map.put(messages[17], states);
		}
	}

	//clear context
	public void clearAll() {
		if (tasks != null) {
			tasks.clear();
			tasks = null;
		}
		if (names != null) {
			names.clear();
			names = null;
		}
		if (counts != null) {
			counts.clear();
			counts = null;
		}
		if (context != null) {
			context.clear();
			context = null;
		}
		removeAllListeners();
	}

	public String getNameAt(final int index) {
		return CollectionUtil.isEmpty(names) ? null :
			names.get(index);
	}

	public List<String> getNames() {
		return names;
	}

	//run all processes from beginning:
	public int run() {
		return runFrom(0);
	}

	//run processes from given index:
	//1 - tasks started
	//2 - no process left at this index
	@SuppressWarnings("unchecked")
	public int runFrom(final int index) {
		final Counter2[] guard = getChecker();
		// Returns 2 once index is past the last name.
		if (CollectionUtil.isEmpty(names) && index > 0 || index >= names.size()) {
			return 2;
		}
		currentIndex = index;
		final String name = getNameAt(currentIndex);
		final PropertyMap map = (PropertyMap)context.get(name);
		if (map == null) {
			//no entry for this name, skip:
			notifyStatus(STATUS_STARTED, STATUS_STARTED);
			// A name without a map is reported as started and skipped by recursing to the next
			// index; a name with no tasks is handled the same way below.
			return runFrom(index + 1);
		}
		//get tasks queue:
		final List<BackgroundTask> tasks = (ArrayList<BackgroundTask>)map.get(messages[6]);
		final int count = tasks != null ? tasks.size() : 0;
		if (count == 0) {
			//treat empty tasks as skipped...
			notifyStatus(STATUS_STARTED, STATUS_STARTED);
			return runFrom(index + 1);
		}
		// The batch size is the group's limit minus the tasks still running across all groups,
		// with a floor of 1: a limit of 3 with 1 running gives 2, while 4 running gives 1.
		final int running = countDone();
		int limit = 1;
		final int n = counts.get(currentIndex);
		if (running < n) {
			limit = n - running;
		}
		// started state of each task
		final List<Boolean> states = (ArrayList<Boolean>)map.get(messages[15]);
		int started = 0;
		// Starts tasks in list order and stops at the first done task or when the batch is full;
		// since no task is skipped, started is also the task's position in the flag list.
		for (final Iterator<BackgroundTask> records = tasks.iterator(); records.hasNext();) {
			final BackgroundTask task = records.next();
			if (started >= limit || task.isDone()) {
				break;
			}
			states.set(started, true);
			task.execute();
			started += 1;
		}
		notifyStatus(STATUS_STARTED, STATUS_STARTED);
		return 1;
	}

	//continues the chain after the given task finished (task may be null)
	private int runTask(final BackgroundTask task) {
		final Counter2[] guard = getChecker();
		// Returns a status code: STATUS_FAILED with no current name, STATUS_CANCELLED with no map,
		// STATUS_WAITING when the last group has no tasks, or the result of the end handling
		// below; every outcome is also sent to listeners.
		final String name = getNameAt(currentIndex);
		if (name == null) {
			notifyStatus(STATUS_RUNNING, STATUS_FAILED);
			return STATUS_FAILED;
		}
		final PropertyMap map = (PropertyMap)context.get(name);
		if (map == null) {
			notifyStatus(STATUS_RUNNING, STATUS_CANCELLED);
			return STATUS_CANCELLED;
		}
		@SuppressWarnings("unchecked")
		final List<BackgroundTask> tasks = (ArrayList<BackgroundTask>)map.get(messages[21]);
		if (task != null) {
			// count finished tasks of the current name
			int n = 0;
			for (final Iterator<BackgroundTask> records = tasks.iterator(); records.hasNext();) {
				final BackgroundTask task2 = records.next();
				if (task2.isDone() || task2.isCancelled()) {
					n += 1;
				}
			}
			// A finished task is reported to listeners before any further scheduling.
			notifyTask(STATUS_RUNNING, STATUS_DONE, task);
		}
		boolean end = false;
		check: {
			if (tasks == null || tasks.size() == 0) {
				// An empty group that is not the last marks the group as ended so the chain can
				// move on.
				if (currentIndex == names.size() - 1) {
					Log.logger.error(messages[33]);
					notifyStatus(STATUS_RUNNING, STATUS_WAITING);
					return STATUS_WAITING;
				}
				end = true;
				if (guard != null) {
					break check;
				}
			}
			final int running = countDone();
			final int n = counts.get(currentIndex);
			if (running < n) {
				@SuppressWarnings("unchecked")
				final List<Boolean> states = (ArrayList<Boolean>)map.get(messages[17]);
				// Counts tasks whose flag is still false, that is, never started by this chain.
				int size = 0;
				for (final Iterator<Boolean> records = states.iterator(); records.hasNext();) {
					final Boolean state = records.next();
					if (!state) {
						size += 1;
					}
				}
				if (size == 0) {
					//all started: the name is finished when no task is still pending
					end = true;
					for (final Iterator<BackgroundTask> records = tasks.iterator(); records.hasNext();) {
						final BackgroundTask task2 = records.next();
						if (!task2.isDone() && !task2.isCancelled()) {
							end = false;
						}
					}
					if (guard != null) {
						break check;
					}
				}
				// run
				final int count = n - running;
				int index2 = 0;
				int count2 = 0;
				for (final Iterator<BackgroundTask> records = tasks.iterator(); records.hasNext();) {
					final BackgroundTask task2 = records.next();
					if (!task2.isActive()) {
						task2.execute();
						states.set(index2, true);
						count2 += 1;
						if (count2 == count) {
							break;
						}
					}
					index2 += 1;
				}
			}
		}
		if (end) {
			int n = names.size();
			int code = 2;
			// Starts the next group. When that group is started (1), the default branch reports
			// and returns 2; when no group is left (2), the code becomes 3 and, with the checker
			// set, 3 is reported and returned.
			switch (runFrom(currentIndex + 1)) {
			case 2:
				code = 3;
				if (guard == null) {
					break;
				}
				notifyStatus(STATUS_RUNNING, code);
				return code;
			case 3:
				break;
			case 4:
				notifyStatus(STATUS_RUNNING, STATUS_PAUSED);
				return STATUS_PAUSED;
			default:
				notifyStatus(STATUS_RUNNING, code);
				return code;
			}
			code = STATUS_RETRY;
			if (guard == null) {
				code = STATUS_PAUSED;
			}
			notifyStatus(STATUS_RUNNING, code);
			return code;
		}
		// The group is still in progress, so STATUS_STARTED is reported.
		final int code = STATUS_STARTED;
		notifyStatus(STATUS_RUNNING, code);
		return code;
	}

	// counts active tasks of all names that are neither done nor cancelled
	public int countDone() {
		// Returns how many active tasks in all groups are neither done nor cancelled; for example
		// 3 active tasks with 1 done and 1 cancelled give 1. With the checker set, a done task is
		// not also counted as cancelled. Every name must have a map in context, because the map is
		// used without a null check.
		final Counter2[] guard = getChecker();
		int count = 0;
		int cancelled = 0;
		int done = 0;
		for (final Iterator<String> names = this.names.iterator(); names.hasNext();) {
			final String name = names.next();
			final PropertyMap map = (PropertyMap)context.get(name);
			@SuppressWarnings("unchecked")
			final List<BackgroundTask> tasks = (ArrayList<BackgroundTask>)map.get(messages[21]);
			if (tasks == null) {
				continue;
			}
			for (final Iterator<BackgroundTask> records = tasks.iterator(); records.hasNext();) {
				final BackgroundTask task = records.next();
				if (!task.isActive()) {
					continue;
				}
				count += 1;
				if (task.isDone()) {
					done += 1;
					if (guard != null) {
						continue;
					}
				}
				if (task.isCancelled()) {
					cancelled += 1;
				}
			}
		}
		return count - done - cancelled;
	}

	public void fireEvent(final int statusCode, final int taskCode, final BackgroundTask task, final int index, final double progress) {
		//notify all listeners with one shared event:
		ChainEvent event = null;
		final ChainListener ls[] = getListeners();
		final int count = ls.length;
		for (int i = 0; i < count; i++) {
			final ChainListener listener = ls[i];
			if (event == null) {
				final PropertyMap map = new PropertyMap();
				map.put(messages[34], this);
				map.put(messages[11], statusCode);
				map.put(messages[30], taskCode);
				map.put(messages[35], currentIndex);
				map.put(messages[1], this.progress);
				if (task != null) {
					map.put(messages[22], task);
				}
				event = new ChainEvent(map);
			}
			listener.onChainEvent(event);
		}
	}

	public void notifyStatus(final int statusCode, final int taskCode) {
		// Sends no task, so the event carries no task entry.
		fireEvent(statusCode, taskCode, null, currentIndex, progress);
	}

	public void notifyTask(final int statusCode, final int taskCode, final BackgroundTask task) {
		fireEvent(statusCode, taskCode, task, currentIndex, progress);
	}

	public void onRecordStarted(final ExecutionEvent event) {
	}

	public void onRecordFinished(final ExecutionEvent event) {
	}

	public void onRecordFailed(final ExecutionEvent event) {
	}

	public void onTaskDone(final ExecutionEvent event) {
		BackgroundTask task = null;
		if (!CollectionUtil.isEmpty(tasks)) {
			final PropertyMap map = event.getData();
			task = (BackgroundTask)map.get(messages[22]);
			// Each finished task adds 1/tasks.size() to progress; with 4 tasks, each call adds
			// 0.25.
			progress += 1.0 / tasks.size();
			if (task != null) {
				task.detach(this);
				final int index = tasks.indexOf(task);
				// A task that is not in this chain is logged, and the method returns without
				// continuing the chain.
				if (index == -1) {
					Log.logger.error(new StringBuilder(messages[31]).append(task.getTaskId()).
							append(messages[26]).toString());
					return;
				}
			}
		}
		runTask(task);
	}

	public void onTaskCancelled(final ExecutionEvent event) {
		if (!CollectionUtil.isEmpty(tasks)) {
			final PropertyMap properties = event.getData();
			final BackgroundTask task = (BackgroundTask)properties.get(messages[20]);
			if (task != null) {
				task.detach(this);
			}
		}
		// Passing null skips both the task-done notification and the progress update.
		runTask(null);
	}

	public void onRecordSkipped(final ExecutionEvent event) {
	}

	public void onChainDone(final ExecutionEvent event) {
		// Re-evaluates the current group with no finished task.
		runTask(null);
	}

	public static String describeEvent(final ChainEvent event) {
		final Counter2[] guard = getChecker();
		// Returns an empty string for a null event, a null data map, or a status code other than 1
		// or 2.
		String description = "";
		if (event == null) {
			return description;
		}
		final PropertyMap properties = event.getData();
		if (properties == null) {
			return description;
		}
		// These entries are unboxed directly, so the event map must hold integer values under each
		// of the three code keys.
		final TaskChain chain = (TaskChain)properties.get(messages[2]);
		final int statusCode = (Integer)properties.get(messages[7]);
		final int taskCode = (Integer)properties.get(messages[18]);
		final int index = (Integer)properties.get(messages[12]);
		switch (statusCode) {
		case 1:
			try {
				// If the name lookup throws, for example for an index outside names, a fixed
				// message is used instead.
				description = new StringBuilder(messages[29]).append(chain.getNameAt(index)).
						append(messages[24]).toString();
			} catch (final Exception e) {
				description = messages[25];
			}
			// With the checker set, each case returns after appending its one suffix; with it
			// null, the cases fall through and append every later suffix as well.
			switch (taskCode) {
			case 1:
				description = new StringBuilder(description).append(messages[9]).toString();
				if (guard != null) {
					return description;
				}
			case 2:
				description = new StringBuilder(description).append(messages[3]).toString();
				if (guard != null) {
					return description;
				}
			case 3:
				description = new StringBuilder(description).append(messages[23]).toString();
				if (guard != null) {
					return description;
				}
			case 4:
				description = new StringBuilder(description).append(messages[28]).toString();
				break;
			default:
				break;
			}
			if (guard != null) {
				return description;
			}
		case 2:
			description = messages[13];
			switch (taskCode) {
			case 1:
				description = new StringBuilder(description).append(messages[37]).toString();
				if (guard != null) {
					return description;
				}
			case 2:
				try {
					// Task code 2 returns at once with the group name appended, and falls back to
					// a fixed suffix when the lookup throws.
					return new StringBuilder(description).append(messages[16]).
								  append(chain.getNameAt(index)).toString();
				} catch (final Exception e) {
					description = new StringBuilder(description).append(messages[32]).toString();
				}
				if (guard != null) {
					return description;
				}
			case 3:
				description = new StringBuilder(description).append(messages[5]).toString();
				if (guard != null) {
					return description;
				}
			case 4:
				description = new StringBuilder(description).append(messages[19]).toString();
				if (guard != null) {
					return description;
				}
			case 5:
				description = new StringBuilder(description).append(messages[8]).toString();
				if (guard != null) {
					return description;
				}
			case 6:
				description = new StringBuilder(description).append(messages[0]).toString();
				if (guard != null) {
					return description;
				}
			case 7:
				description = new StringBuilder(description).append(messages[36]).toString();
				if (guard != null) {
					return description;
				}
			case 8:
				description = new StringBuilder(description).append(messages[14]).toString();
				if (guard != null) {
					return description;
				}
			case 9:
				description = new StringBuilder(description).append(messages[10]).toString();
				return description;
			default:
				return description;
			}
		default:
			return description;
		}
	}

	public static void setChecker(final Counter2 value[]) {
		// Replaces the array shared by every chain; passing null switches all guarded branches to
		// their other path.
		checker = value;
	}

	public static Counter2[] getChecker() {
		return checker;
	}
}
