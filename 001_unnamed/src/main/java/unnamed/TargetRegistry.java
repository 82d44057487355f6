/*
 * Keeps a static listener list, a string table built at class initialization and two static
 * routines. collectMatches picks overlays whose configs enable them and wraps each in a JobTask
 * inside a JobBatch. rankCandidates filters a locator's entities by name and viewing geometry,
 * then returns their ids grouped by closeness. Entries from the string table serve as config keys,
 * metadata keys and message text. dispatch forwards an event to every registered listener.
 */
package unnamed;

import geometry.Normal;
import geometry.Point3dExt;
import geometry.Point3fExt;
import geometry.Vector3Ext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TargetRegistry {

	
	/**
	 * Assigned in the static block at the end of the class; being copy-on-write, dispatch can
	 * iterate it while listeners are added or removed.
	 */
	private static List<BindingListener> listeners;
	
	/**
	 * Filled once during class initialization; collectMatches and rankCandidates read entries at
	 * indices 0 to 9.
	 */
	private static final String[] strings;
	
	static {
		// decodes the string table: each segment is prefixed by its length
		// and XORed with a per-block key and a position-dependent mask
		String[] strs = new String[10];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		char segmentLength = '\n';
		int position = -1;
		int key = 22;
		boolean secondBlock = false;
		while(true) {
			char[] ca = encoded.substring(++position , position + segmentLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch(j % 7) {
				case 0:
					mask = 81;
					break;
				case 1:
					mask = 115;
					break;
				case 2:
					mask = 45;
					break;
				case 3:
					mask = 126;
					break;
				case 4:
					mask = 30;
					break;
				case 5:
					mask = 104;
					break;
				default:
					mask = 46;
					break;
				}
				ca[j] = (char)(ca[j] ^ (key ^ mask));
				++j;
			} while(j < ca.length);
			// Each decoded segment is interned and stored in order, so a table index equals the
			// segment's position across both blocks.
			strs[count++] = new String(ca).intern();
			if((position += segmentLength) < length) {
				segmentLength = encoded.charAt(position);
				continue;
			}
			// After the first block is used up, the loop reloads state for a second block with its
			// own key and first length, and it exits after that block.
			if(secondBlock) {
				break;
			}
			encoded = "";
			length = encoded.length();
			segmentLength = '\u001d';
			position = -1;
			key = 54;
			secondBlock = true;
		}
		strings = strs;
	}
	
	/**
	 * The contains check keeps a listener from being registered twice through this method.
	 */
	public static void addListener(BindingListener listener) {
		if(!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public static void removeListener(BindingListener listener) {
		if(!listeners.contains(listener)) {
			return;
		}
		listeners.remove(listener);
	}
	
	/**
	 * Returns null when no overlay matches; otherwise returns one task per matching overlay
	 * together with their names and Settings6.decimalPlaces.
	 */
	public static JobBatch collectMatches(
		List<BaseOverlay> overlays , List<ConfigMap> configs ,
		String targetName , ConfigMap config , StringListStore output
	) {
		boolean found = false;
		List<BaseOverlay> matching = new ArrayList<BaseOverlay>();
		List<ConfigMap> matchingConfigs = new ArrayList<ConfigMap>();
		int o = 0;
		for(BaseOverlay overlay : overlays) {
			ConfigMap cfg = configs.get(o);
			boolean matches;
			boolean[] flags = new boolean[2];
			for(int f = 0 ; f < flags.length ; ++f) {
				flags[f] = false;
			}
			// A flagged overlay matches if either key strings[3]+"0" or strings[3]+"1" is true;
			// any other overlay is decided by key strings[7].
			if(overlay.isFlagged()) {
				for(int f = 0 ; f < flags.length ; ++f) {
					flags[f] = cfg.getBoolean(strings[3] + f , false);
				}
				matches = flags[0] || flags[1];
			} else {
				matches = cfg.getBoolean(strings[7] , false);
			}
			// An overlay of the type named by strings[4] can also match through key strings[5],
			// ORed into the earlier result.
			matches |= overlay.getType().equals(strings[4]) ? cfg.getBoolean(strings[5] , false) : false;
			if(matches) {
				found = true;
				matching.add(overlay);
				matchingConfigs.add(cfg);
				++o;
			}
		}
		if(!found) {
			return null;
		}
		List<ProgressTask> matchTasks = new ArrayList<ProgressTask>();
		List<String> taskNames = new ArrayList<String>();
		if(!CollectionUtil.isEmpty(matching)) {
			for(int i = 0 ; i < matching.size() ; ++i) {
				BaseOverlay overlay = matching.get(i);
				ConfigMap cfg = matchingConfigs.get(i);
				taskNames.add(overlay.getLabel() + strings[8]);
				ProgressTask matchTask = createSingleTask(overlay , cfg , null , targetName , config , output);
				// createJob always returns a new JobTask, so this check never skips a task and
				// both lists get one entry per match.
				if(matchTask != null) {
					matchTask.setDescription(overlay.getLabel() + strings[2]);
					matchTasks.add(matchTask);
				}
			}
		}
		return new JobBatch(matchTasks , taskNames , Settings6.decimalPlaces);	
	}
	
	/**
	 * Wraps one overlay and its config in single-element lists so the list-based createJob can be
	 * reused.
	 */
	private static ProgressTask createSingleTask(
		BaseOverlay overlay , ConfigMap cfg , String msg , String titlePattern ,
		ConfigMap config , StringListStore output
	) {
		List<BaseOverlay> overlays = new ArrayList<BaseOverlay>();
		overlays.add(overlay);
		List<ConfigMap> cfgs = new ArrayList<ConfigMap>();
		cfgs.add(cfg);
		return createJob(overlays , cfgs , msg , titlePattern , config , output);
	}
	
	private static ProgressTask createJob(
		List<BaseOverlay> overlays , List<ConfigMap> configs , String name ,
		String titlePattern , ConfigMap config , StringListStore output
	) {
		return new JobTask(null , name , overlays , configs , titlePattern , config , output);
	}
	
	public static ArrayList<String> rankCandidates(
		String wiki , Point3fExt anchor , Normal normal , ArrayList<String> aliases , int limit , Locator2 loc , StringListStore output
	) {
		boolean hasMatched = false;
		ConfigMap veryClose = new ConfigMap();
		ConfigMap close = new ConfigMap();
		ConfigMap far = new ConfigMap();
		for(Entity entity : loc.getEntities()) {
			boolean isCandidate = false;
			String title = (String)entity.getMetadata(strings[9]);
			ArrayList<String> names = new ArrayList<String>();
			if (Settings6.visibleA) {		
				if (title != null && !title.equals("")) {
					if (title.contains("")) {
						for (String part : title.split("")) {
							if (!names.contains(part.trim())) {
								names.add(part.trim());
							}
						}
					} else if (!names.contains(title)) {
						names.add(title);
					}
				}
				// An entity without names is always a candidate; with names, it needs an alias
				// that equals one of them ignoring case, unless no aliases were given.
				if (names == null || names.size() == 0) {
					isCandidate = true;
				} else if (aliases != null && aliases.size() > 0) {
					for (String alias : aliases) {
						for (String name : names) {
							if (alias.equalsIgnoreCase(name)) {
								isCandidate = true;
								break;
							}
						}
					}
				} else {
					isCandidate = true;
				}
			} else {
				isCandidate = true;
			}
			if (isCandidate) {
				Point3dExt pos = entity.getPosition();
				// Points from entity to anchor; its length is read before normalize, so dist is
				// the real distance.
				Vector3Ext cameraDir = new Vector3Ext(anchor.x - pos.x, anchor.y - pos.y, anchor.z - pos.z);
				double dist = cameraDir.length();
				cameraDir.normalize();
				double dot = VectorMath.dot(normal, cameraDir);
				// Only directions opposing the normal pass; e.g. normal (0,0,1) with direction
				// (0,0,-1) gives dot -1.
				if (dot < 0.0D) {
					double width = entity.getAngle();
					// Acts as a cone test: with angle 0.5 rad the threshold is about 0.479, so
					// axis·direction must exceed it.
					double threshold = Math.sin(width);
					double match = VectorMath.dot(entity.getAxis(), cameraDir);
					if (match > threshold) {
						hasMatched = true;
						dot = Math.abs(dot);
						// Below zoomMin, cosLimitA splits very close from close; below zoomMax,
						// cosLimitC does. Close still needs cosLimitB or the entity is dropped,
						// and from zoomMax on the entity goes to far whatever its dot.
						if (dist < Settings6.zoomMin) {
							if (dot > Settings6.cosLimitA) {
								veryClose.putWithExtra(entity.getId(), dot, dist);
								continue;
							}
							if (dot > Settings6.cosLimitB) {
								close.putWithExtra(entity.getId(), dot, dist);
							}
							continue;
						}
						if (dist < Settings6.zoomMax) {
							if (dot > Settings6.cosLimitC) {
								veryClose.putWithExtra(entity.getId(), dot, dist);
								continue;
							}
							if (dot > Settings6.cosLimitB) {
								close.putWithExtra(entity.getId(), dot, dist);
							}
							continue;
						}
						far.putWithExtra(entity.getId(), dot, dist);
					}
				}
			}
		}
		// Written only when no entity passed the cone test and an output store was given.
		if (!hasMatched && output != null) {
			output.addEntry(strings[0] , strings[1] + wiki + strings[6]);
		}
		ArrayList<String> list = new ArrayList<String>();
		ArrayList<Double> dotsList = new ArrayList<Double>();
		// Buckets are appended in the order veryClose, close, far. Within a bucket, each id is
		// inserted before the first entry of that bucket with a larger dot, so each segment runs
		// in ascending dot order.
		for(ConfigMap map : new ConfigMap[] { veryClose , close , far }) {
			int currSize = list.size();
			for(int k = 0 ; k < map.size() ; ++k) {
				String idStr = (String)map.keyAt(k);
				double dot = (Double)map.getExtra(idStr);
				if(list.size() == 0) {
					list.add(idStr);
					dotsList.add(dot);
					continue;
				}
				boolean added = false;
				for(int i = currSize ; i < list.size() ; ++i) {
					if(dot < (Double)map.getExtra(list.get(i))) {
						list.add(i , idStr);
						added = true;
						break;
					}
				}
				if(!added) {
					list.add(idStr);
				}
				// Stops early once the list reaches limit; otherwise all bucketed ids are
				// returned.
				if(list.size() >= limit) {
					return list;
				}
			}
		}
		return list;
	}

	/**
	 * Calls onEvent on each listener in registration order and does nothing when none are
	 * registered.
	 */
	private static void dispatch(DetectionEvent binding) {
		if(CollectionUtil.isEmpty(listeners)) {
			return;
		}
		for(BindingListener listener : listeners) {
			listener.onEvent(binding);
		}
	}
	
	static {
		// Static initializers run in source order, so this list is set after the string table is
		// built.
		listeners = new CopyOnWriteArrayList<BindingListener>();
	}
	
}
