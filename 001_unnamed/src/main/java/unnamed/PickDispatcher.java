/*
 * Routes mouse input and picking for a 3D view. enqueueMouseEvent queues records, and a single
 * scheduler thread drains them every pollIntervalMs through flushPendingEvents, which merges moves
 * and wheel turns before calling each record's handler. The same thread runs runScheduledTasks
 * every 100 ms, running due entries from the shared scheduledTasks list, which every reader and
 * writer locks. The pick entry points (pickInto, handlePick, applyPickRequest, createOrSelectItem)
 * check layer and context matches and then funnel into dispatchPick, which applies the pick to a
 * model and moves the 3D cursor. finishPick, updateGroupTarget and showPopupMenu handle hover
 * highlighting and the context menu, and all of the class's state is static and set up by its
 * static initializer.
 */
package unnamed;

import geometry.Point2;
import geometry.Point2iExt;
import geometry.Point3dExt;
import geometry.Screen2;
import geometry.Vector3Ext;

import annotations.NonNull;
import annotations.Nullable2;

import app.core.Sampler;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.jogamp.java3d.Canvas3D;

public class PickDispatcher {
	/**
	 * Period of the drain task in milliseconds. It is read only when a schedule is created, so a
	 * later change takes effect only when enqueueMouseEvent restarts the drain.
	 */
	private static long pollIntervalMs = 50L;
    /**
     * The lambda reads strings only when a thread is created. That first happens when the static
     * initializer schedules pollTask, after strings has been assigned.
     */
    private static final ThreadFactory threadFactory = r -> {
        Thread t = new Thread(r);
        t.setName(PickDispatcher.strings[2]);
        return t;
    };
    /**
     * There is one worker thread, so event draining, the task tick and everything passed to submit
     * run one at a time in submission order, never concurrently.
     */
    private static final ScheduledExecutorService executor =
            Executors.newSingleThreadScheduledExecutor(threadFactory);
    /**
     * This list object is replaced on every drain rather than cleared. enqueueMouseEvent fills the
     * current list, and flushPendingEvents takes the whole list as one batch.
     */
    @NonNull private static List<KeyAction> pendingEvents = new ArrayList<>();
    /**
     * Handle of the periodic drain. enqueueMouseEvent schedules a new one when this one has been
     * cancelled or has finished.
     */
    private static ScheduledFuture<?> pollTask;
    /**
     * Assigned only by the static initializer. Entries 0 to 5 serve as log text, the worker thread
     * name and the two menu titles.
     */
    private static final String[] strings;

    /**
     * Runs the task on the event thread, so it is ordered with event draining and the task tick.
     * The Future carries the task's result or its exception.
     */
    public static <T> Future<T> submit(Callable<T> task) {
        return executor.submit(task);
    }

    public static Future<?> submit(Runnable task) {
    	return executor.submit(task);
    }
    /**
     * Shared by caller threads and the 100 ms tick, and every access locks on the list itself. The
     * static initializer creates it with capacity 50.
     */
    private static final ArrayList<DelayedTask> scheduledTasks;
    /**
     * Set to 5 by the static initializer.
     */
    public static int pickSlopX;
    public static int pickSlopY;
    /**
     * The number of non-group items filterItems keeps when the debug flag is non-zero. It defaults
     * to 1.
     */
    public static int resultLimit;
    /**
     * Handle of the 100 ms tick that runs runScheduledTasks.
     */
    private static ScheduledFuture<?> tickTask;

    /**
     * The lock is held only to take a shallow copy. Tasks then run without the lock, so a task can
     * itself schedule or look up tasks without blocking.
     */
    private static void runScheduledTasks() {
        try {
            List<DelayedTask> snapshot;
            synchronized (scheduledTasks) {
                snapshot = CollectionUtil.filterByType(
                        (List<DelayedTask>) scheduledTasks.clone(),
                        DelayedTask.class);
            }
            // Captured once per tick, so every task is compared against the same instant. A task
            // that falls due during the loop waits for the next tick, up to 100 ms later.
            long now = System.nanoTime();
            for (DelayedTask rt : snapshot) {
                if (rt.isDue(now)) {
                	// Runs on the event thread, so a slow task also delays mouse event draining.
                	rt.run();
                    
                    // One-shot entries are removed after their first run. Repeating entries stay
                    // in the list, and isDue decides when they run again.
                    if (!rt.isRepeating()) {
                    	synchronized (scheduledTasks) {
                    		scheduledTasks.remove(rt);	
                    	}
                    	
                    }
                }
            }
        } catch (Error | Exception err) {
        	// An Error or Exception aborts the rest of this tick's snapshot but is only logged.
        	// Catching it keeps the fixed-rate schedule alive, because an uncaught throwable would
        	// suppress every later run.
        	Log.logger.debug(Log.describe(err));            
        }
    }

    /*
     * Drains the pending event queue on the executor thread.
     *
     * Coalescing strategy:
     * Single pass through the batch in arrival order. Two coalescing slots
     * (pendingMove and pendingWheel) each hold the most recent event of their kind.
     * When an event of a different handler arrives:
     * 1. Dispatch the pending event for that handler
     * 2. Clear that slot
     * This preserves arrival order across handlers - a drag for tool A never
     * lands after a move for tool B. At the end of the batch, flush
     * any events still held in the coalescing slots.
     *
     * For moves and drags: only the last event is kept.
     * For wheel: delta accumulates (intermediate deltas summed), position follows later moves.
     * Any other event first flushes both slots and is then dispatched itself.
     *
     * Thread safety:
     * executor      single-threaded, so this method never runs concurrently with itself
     * pendingEvents drained atomically via synchronized swap: copy list and reset field
     */
    private static void flushPendingEvents() {
    	// With debug level 0, moves and wheel events are held in their slots as the block comment
    	// describes. With any other level they fall through to the dispatch steps within their own
    	// iteration.
    	int debug = AppContext.debugLevel();
    	
        try {
        	KeyAction pendingMove = null;
        	KeyAction pendingWheel = null;
        	List<KeyAction> batch = null;
        	
            // The batch is swapped out under the lock and dispatched without it, so handlers can
            // enqueue new events while the batch runs. An empty queue returns early, so an idle
            // tick allocates nothing.
            synchronized (pendingEvents) {
                if (pendingEvents.isEmpty()) {
                    return;
                }
                batch = pendingEvents;
                pendingEvents = new ArrayList<>();
            }
            
			
            for (KeyAction current : batch) {
            	// Trace with debug level 0 and the batch [move A1, move A2, click A, move B1]. A1
            	// is held, then A2 replaces it and A1 is dropped. The click flushes A2 and is then
            	// dispatched itself, and B1 is held until the end-of-batch flush.
            	if ((pendingMove != null) && (current.handler != pendingMove.handler)) {
            		pendingMove.handler.dispatch(pendingMove);
            		pendingMove = null;
            	}
            	
            	if ((pendingWheel != null) && (current.handler != pendingWheel.handler)) {
            		pendingWheel.handler.dispatch(pendingWheel);
            		pendingWheel = null;
            	}
            	
            	if (current.type == MouseEventType.MOUSE_WHEEL_MOVED) {
            		if (pendingWheel != null) {
            			// Deltas add up across consecutive wheel events for one handler. For
            			// example, 1, 1 and -3 become a single event carrying -1, and the newest
            			// record holds the sum while the older ones are dropped.
            			current.wheelDelta += pendingWheel.wheelDelta;
            		}
            		pendingWheel = current;
            		if (debug == 0) {
            			continue;
            		}
            	}
            	
            	if ((current.type == MouseEventType.MOUSE_DRAGGED) || (current.type == MouseEventType.MOUSE_MOVED)) {
            		if (pendingWheel != null) {
            			// A move that arrives after a wheel turn also updates the held wheel's
            			// position, so the merged wheel reports the latest pointer location.
            			pendingWheel.x = current.x;
            			pendingWheel.y = current.y;
            		}
            		pendingMove = current;
            		if (debug == 0) {
            			continue;
            		}
            	}
            	
            	if (pendingMove != null) {
            		pendingMove.handler.dispatch(pendingMove);
            		pendingMove = null;
            	}
            	
            	if (pendingWheel != null) {
            		// A held wheel flushed by a non-coalesced event takes that event's coordinates
            		// before it is dispatched.
            		pendingWheel.x = current.x;
            		pendingWheel.y = current.y;
            		pendingWheel.handler.dispatch(pendingWheel);
            		pendingWheel = null;
            	}

            	current.handler.dispatch(current);
            }
            		
            // At the end of a batch the held move is dispatched before the held wheel, whatever
            // their arrival order.
            if (pendingMove != null) {
            	pendingMove.handler.dispatch(pendingMove);
            }
            	
            if (pendingWheel != null) {
            	pendingWheel.handler.dispatch(pendingWheel);
            }
        } catch (Exception err) {
        	// The batch was detached before the loop, so on an exception its remaining and held
        	// events are lost. Only the error is logged, and the fixed-rate drain continues.
        	Log.logger.error(Log.describe(err));
        }
    }    

    /**
     * Adds a record to the current batch under the queue lock. A record waits up to pollIntervalMs
     * before its handler sees it.
     */
    public static void enqueueMouseEvent(KeyAction record, MouseEvent mouseEvent) {
        synchronized (pendingEvents) {
            synchronized (pollTask) {
                // Restarts the periodic drain if it is no longer scheduled, so queued events are
                // not left waiting with no consumer.
                if ((pollTask == null) || pollTask.isCancelled() || pollTask.isDone()) {
                	Log.logger.debug(strings[4]);
                    pollTask = executor.scheduleAtFixedRate(() -> flushPendingEvents(),
                            0L, pollIntervalMs, TimeUnit.MILLISECONDS);
                }
            }
            pendingEvents.add(record);
        }
    }

	/**
	 * Dispatches a pick from the render state's stored selection. It does so only when the model
	 * matches the map controller's active layer (null when there is no controller) and also
	 * matches the app context, or the view type when no app context is set. The call fixes
	 * curOver, curSelect and pop to true and edit to false, so the 3D cursor is moved.
	 */
	public static void handlePick(KeyAction hc, ActiveModel m, AppContext3 c, Context ctx, ViewType type, String what, RenderState state,
			boolean check1, boolean check2, boolean check3, boolean check4) {
		
		AppContext ac = ctx.getAppContext();
		
		MapViewController mvc = ctx.getMapController();
		Entity active = null;
		if (mvc != null) {
			active = mvc.getActiveLayer();
		}
		
		if (m == null) {
			return;
		}

		boolean ok = false;
		if (ac != null) {
			ok = m.matchesContext(ac);
		} else {
			ok = m.matchesView(type);
		}

		if ((m.matchesLayer(active)) && (ok)) {
			
			Point3dExt pick = state.flags.getSelection();
			boolean hadPick = state.flags.hasSelection();
			boolean flag = state.flags.dirty;
			boolean hidden = state.flags.hidden;
			String name = state.flags.label;
			boolean between = false;
			boolean curOver = true;
			boolean curSelect = true;
			boolean edit = false;
			boolean pop = true;
			
			int pickX = -1;
			int pickY = -1;
			// When present, pickIds holds x at index 0 and y at index 1 and must have at least two
			// entries. Without it, -1 is passed for both.
			if (state.pickIds != null) {
				pickX = state.pickIds[0];
				pickY = state.pickIds[1];
			}

			PickDispatcher.dispatchPick(m, between, check1, hc, pickX, pickY, pick, hadPick, flag, curOver, curSelect, edit, pop, hidden, name, c, ctx);
		}
	}

	/**
	 * Records which vertex the pointer hovers over into the secondary pick criteria. The overlay
	 * vertex is checked first, and with debug level 0 the overlay branch always returns, so the
	 * primary vertex is tested only when there is no overlay index.
	 */
	public static void updateHover(AppContext3 sApp, int x, int y, Context ctx, RenderState state) {
		int debug = AppContext.debugLevel();		
		Cursor3D cursor = null;
		if (sApp != null) {
			cursor = sApp.getCursor3D();
		}
 		
		ActiveModel m = state.listener;

		if (m == null) {
			return;
		}

		PickCriteria result = state.getPrimary();
		// The tolerances come from the context's slop values. Both become 20.0 when the primary
		// criteria carry a descriptor.
		double radius = ctx.getSlopX();
		double hover = ctx.getSlopY();
		if (result.toDescriptor() != null) {
			radius = 20.0;
			hover = 20.0;
		}

		// Spatial models rebuild the primary criteria from the model's current indices before the
		// hover test reads them.
		if (m.isSpatial()) {
			result.clear();
			result.setCanvas(ctx);
			result.setVertexIndex(m.getPrimaryIndex());
			result.setOverlayVertexIndex(m.indexAt((Canvas3D) ctx));
		}

		PickCriteria other = state.getSecondary();
		other.setCanvas(ctx);

		int hoverStart = result.getOverlayVertexIndex();
		int startIndex = result.getVertexIndex();
		Point2iExt pick = null;

		if (hoverStart != -1) {
			pick = m.screenPointAt(hoverStart, ctx);
			if (pick != null) {
				// Screen distance in pixels between the overlay vertex and the pointer. For
				// example, a vertex at (10,10) and a pointer at (13,14) give 5, which is a hit
				// when hover is 20.
				double dist = (Math.sqrt((pick.x - x) * (pick.x - x) + (pick.y - y) * (pick.y - y)));

				if (dist < hover) {
					other.setOverlayVertexIndex(hoverStart);
					if (debug == 0) {
						return;
					}
				}
				other.setOverlayVertexIndex(-1);
				if (debug == 0) {
					return;
				}
			}
			other.setOverlayVertexIndex(-1);
			if (debug == 0) {
				return;
			}
		}

		// If the pointer is within range of the primary vertex, the secondary index is set and the
		// cursor moves toward the target by the vertex-to-pointer distance. Otherwise the
		// secondary index is reset to -1, and a missing cursor returns with the index still set.
		if (startIndex != -1) {
			Point3dExt p3 = m.getPointAt(startIndex);
			if (isWithinPickRange(x, y, ctx, state, m, radius, p3)) {
				other.setVertexIndex(startIndex);
				double dist = VectorMath.distance((Point2) p3, (Point2) ctx.pointerAt(null));
				if (cursor == null) {
					return;
				}
				cursor.moveTowardTarget(dist);
				if (debug == 0) {
					return;
				}
			} 
			other.setVertexIndex(-1);
		}
	}

	/**
	 * A null point is never in range. Spatial models use a 3D test against the model's hit
	 * distance, and other models use a pixel test against radius.
	 */
	private static boolean isWithinPickRange(int x, int y, Context ctx, RenderState state, ActiveModel m, double radius, Point3dExt p3) {
		if (p3 == null) {
			return false;
		}
		
		if (m.isSpatial()) {
			double pickDist = m.getHitDistance();
			Point3dExt p0 = ctx.pointerAt(null);
			// The line runs from the pointer's 3D point through the vertex. Its closest approach
			// to the pick ray at (x,y) is then measured against the vertex itself.
			Vector3Ext v = new Vector3Ext(p3.x - p0.x, p3.y - p0.y, p3.z - p0.z);
			Vector3Ext u = new Vector3Ext();
			u.normalize(v);
			
			double dist = VectorMath.distance((Point2) VectorMath.intersect(p3, u, p0, ctx.pickRay(x, y, null)), (Point2) p3);
			if (dist < pickDist) {
				return true;
			}
		} else {
			Screen2 p2 = ctx.toScreenPoint( (Point2) p3);
			// The comparison is strict. With radius 20, a vertex projected 12 pixels right of and
			// 16 pixels below the pointer lies exactly 20 away and counts as a miss.
			double dist = (Math.sqrt((x - p2.x) * (x - p2.x) + (y - p2.y) * (y - p2.y)));
			if (dist < radius) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Chooses the model that receives an inner pick. If the dimension overlay already has a panel,
	 * the panel is used only when the picked model has the same class as the overlay template, and
	 * ok reflects the layer and context or view match. Without a panel, the template is filled in,
	 * added as a new item and selected, and then it receives the pick.
	 */
	private static void createOrSelectItem(boolean isInner, KeyAction hc, int[] pickIds, Point3dExt pick, boolean hadPick,
			boolean flag, AppContext3 sApp, Context ctx, ViewType type, String what, ActiveModel m,
			boolean hidden, final String name, Path path, Geometry2 gexf) { 
		int debug = AppContext.debugFlag();	
		ActiveModel active = null;
		boolean ok = true;
		
		if (sApp == null) {
			return;
		}
		
		// The pick is projected through gexf for the nearest-entity search, while the raw pick is
		// still what dispatchPick receives.
		Point3dExt pick2 = Projector3.projectPoint(pick, gexf);
		
		CellRef selected = gexf.getCellRef();

		AppContext ac = ctx.getAppContext();
		

		DimensionOverlay dimensions = DimensionOverlay.getInstance();
		boolean good = dimensions.getThirdEnabled();
		ActiveModel sec = dimensions.getPanel();
		Entity2 module = dimensions.getTemplate();		

		if (sec != null) {
			if ((m != null) && (m.getClass().equals(module.getClass()))) {
				active = sec;
				boolean e = false;
				
				MapViewController mvc = ctx.getMapController();
				Entity active2 = null;
				if (mvc != null) {
					active2 = mvc.getActiveLayer();
				}
				
				ok = m.matchesLayer(active2);	
				if (ac != null) {
					e = m.matchesContext(ac);
				} else {
					e = m.matchesView(type);
				}
				
				if (!e) {
					ok = false;
				}
			}
		} else {
			boolean e = false;
			if (ac != null) {
				e = module.matchesContext(ac);
			} else {
				e = module.matchesView(type);
			}
			
			boolean create = true;
			// A non-matching template clears ok, so dispatchPick is skipped. Creation itself is
			// skipped only when the debug flag is non-zero.
			if ((module == null) || (!e)) {
				ok = false;
				if (debug != 0) {
					create = false;
				}
			}
			
			// Creation needs either an earlier pick or a template that is not stale for the
			// overlay and context.
			if ((create) && ((hadPick) || (!module.isStaleFor(dimensions, ctx)))) {
				String sourceName = null;
				// In top view, the source is the nearest entity of the export source keyed by
				// path, measured in x and z only. For a pick at x=0, z=0, entities at (3,4) and
				// (1,1) score 25 and 2, so the second one wins.
				if (type == ViewType.TOP_VIEW) {						
					ExportSource exportSource = (path != null) ? gexf.getSources().find(path.toString()) : null;
					if ((exportSource != null) && (exportSource.getEntities() != null)) {
						Entity nearest = null;
						// Squared distances are compared, so no square root is taken, and on a tie
						// the first entity is kept.
						double cDist = Double.POSITIVE_INFINITY;
						for (Entity e2 : exportSource.getEntities()) {
							double dist = ((e2.getLocation().x - pick2.x) * (e2.getLocation().x - pick2.x))
									+ ((e2.getLocation().z - pick2.z) * (e2.getLocation().z - pick2.z));

							if (dist < cDist) {
								cDist = dist;
								nearest = e2;
							}
						}
						if (nearest != null) {
							sourceName = nearest.getName();
							// Clearing path after a nearest entity is found means setPath below is
							// skipped, and the entity name stands in its place.
							path = null;
						}
					}
				} else {
					Entity active2 = (ctx.getMapController() != null) ? ctx.getMapController().getActiveLayer() : null;
					sourceName = (active2 != null) ? active2.getName() : null;
				}
				
				module.setSourceName(sourceName, false);
				module.setCreated(new Date());
				module.setSourceType(module.getSourceType(), false);
				module.setTargetType(module.getTargetType(), false);
								
				module.setProjectName(sApp.getProjectName());			
				FileNode source = selected.getNode(true);					
				
				if (path != null) {
					module.setPath(path.toString(), true, false);
				}					
				
				boolean adjusting = true;
				boolean selectable = true;
				boolean topView = (type == ViewType.TOP_VIEW);					
				module.setVisible(adjusting);
				module.setSelectable(selectable);
				module.setTopView(topView);	
				
				
				// The item is added under the root of the selected cell's node, then selected,
				// announced with CREATE_ITEM and registered with the app, in that order. It then
				// becomes the pick target.
				selected.addItem(module, source.getRootId());				
				SelectionManager.getInstance().selectItem(module);
				sApp.fireAction(ActionTypes.CREATE_ITEM, module);
				sApp.addEntity(module);
				
				active = module;
			}
		}

		if (active == null) {
			return;
		}
		
		if (!(ok)) {
			return;
		}
		
		boolean between = false;
		boolean curOver = false;
		boolean curSelect = true;
		boolean pop = false;
		
		// pickInto passes null pickIds here, so the pick position sent is -1, -1.
		int pickX = -1;
		int pickY = -1;
		if (pickIds != null) {
			pickX = pickIds[0];
			pickY = pickIds[1];
		}

		// pop is false in this call, so dispatchPick applies the pick but leaves the 3D cursor
		// where it is.
		PickDispatcher.dispatchPick(active, isInner, good, hc, pickX, pickY, pick, hadPick, flag, between, curOver, curSelect, pop, hidden, name, sApp, ctx);

		// The view is refreshed only when the target reports needsRefresh after the pick.
		if (active.needsRefresh()) {
			sApp.refreshView(ctx.getAppContext());
		}
	}

	/**
	 * Copies a queued request's clip, name and extra into the render state and dispatches the
	 * pick. It returns the model's applyPick result, or false when the pick was not applied. The
	 * request's pop decides whether the cursor moves.
	 */
	public static boolean applyPickRequest(PickRequest pickRequest, RenderState state, AppContext3 sApp, Context ctx) {
		ActiveModel model = pickRequest.model;
		KeyAction hc = pickRequest.event;
				
		Point3dExt pick = pickRequest.getPick();
		boolean hadPick = pickRequest.hasPick();
		boolean flag = pickRequest.flag;
		boolean curOver = pickRequest.curOver;
		boolean curSelect = pickRequest.curSelect;
		boolean edit = pickRequest.edit;
		boolean pop = pickRequest.pop;
		boolean hidden = pickRequest.hidden;
		boolean dirty = pickRequest.dirty;
		int[] pickIds = pickRequest.pickIds;
		Object extra = pickRequest.extra;
		boolean useClip = pickRequest.useClip;
		String pickEntityName = pickRequest.entityName;
		boolean loc = false;
		
		// Resetting clipBox first keeps an earlier request's clip from carrying over. It is set
		// again only when useClip holds, and stays null when the pick itself is null.
		state.clipBox = null;		
		if (useClip) {
			state.clipBox = clipPoint(pickRequest.getPick());
		}
	
		state.name = pickEntityName;
		state.extra = extra;
		
		int pickX = -1;
		int pickY = -1;
		if (pickIds != null) {
			pickX = pickIds[0];
			pickY = pickIds[1];
		}
		loc = PickDispatcher.dispatchPick(model, hidden, dirty, hc, pickX, pickY, pick, hadPick, flag, curOver, curSelect, edit, pop, useClip, pickEntityName, sApp, ctx);
		
		return loc;
	}
	
	/** The clip point of the render state (its x and y) for the picked point; null for none. */
	private static geometry.Point3 clipPoint(Point3dExt pick) {
		return (pick == null) ? null : new geometry.Point3(pick.x, pick.y);
	}

	/**
	 * Applies the pick when the model is not stale for the overlay, or when both flag and hadPick
	 * hold, and returns applyPick's result or false. The overlay's user data is first set to the
	 * pointer's 3D point. The cursor moves only when one exists and pop is set.
	 */
	private static boolean dispatchPick(ActiveModel p, boolean isInner, boolean good, KeyAction hc, int x, int y, Point3dExt pick, boolean hadPick,
			boolean flag, boolean curOver, boolean curSelect, boolean edit, boolean pop, boolean hidden, String name, AppContext3 sApp, Context ctx) {
		int debug = AppContext.debugFlag();
		boolean loc = false;
		DimensionOverlay dimensions = DimensionOverlay.getInstance();
		
		if ((p != null) && (dimensions != null)) {
			DimensionOverlay.getInstance().setUserData(ctx.pointerAt(null));			
			if (!(p.isStaleFor(dimensions, ctx)) || ((flag) && (hadPick))) {
				loc = p.applyPick(isInner, ctx, hc, x, y, pick, hadPick, curOver);
			} 
		}
		
		Cursor3D cursor = null;
		if (sApp != null) {
			cursor = sApp.getCursor3D();
		}
		
		if ((cursor == null) || (!pop)) {
			return loc;
		}
		
		// With the debug flag at 0, the cursor is first placed on the pick and then overwritten by
		// the projection of the event's screen position. So the projection is where it ends up.
		if (hadPick) { 
			cursor.setPosition(pick, null);
			if (debug != 0) {
				return loc;
			}
		} 
		
		cursor.setPosition(ctx.projectAt(hc.x, hc.y, (Projector3) null), null);
		return loc;
	}

	/**
	 * Clears the context ray, then tries a surface pick when isInner holds and the listener
	 * matches, is selectable and is not locked. With debug level 0 a surface pick returns at once,
	 * skipping updateSelection. It returns pickSurface's result, or false when no surface pick
	 * runs.
	 */
	private static boolean tryPick(KeyAction hc, boolean isInner, boolean good, boolean hadPick, RenderState state, AppContext3 sApp, Context context, ViewType type, boolean hidden, double dist) {
		int debug = AppContext.debugLevel();			
		
		boolean flag = false;
		
		if (sApp == null) {
			return flag;
		}

		AppContext ac = context.getAppContext();
		
		ActiveModel p = state.listener;
		context.setRay(new Vector3Ext(), new Point3dExt(), new Vector3Ext(), null);

		boolean matches = false;
		if (p != null) {
			if (ac != null) {
				matches = p.matchesContext(ac);
			} else {
				matches = p.matchesView(type);
			}
		}
		
		if (isInner) {
    		if ((p != null) && (matches) && (p.isSelectable()) && (!p.isLocked())) {
    			// dist is passed on as the pick radius and hidden as the even flag.
    			flag = PickDispatcher.pickSurface(hc, state, sApp, context, type, hidden, dist);
    			if (debug == 0) {
    				return flag;
    			}
    		} 
		}
		
		if (good) {
			PickDispatcher.updateSelection(hc, state, sApp, context, hadPick);			
		}
		
		return flag;
	}
    
	/**
	 * Starts a tool action at the surface point under the event. The tool must be an Entity2 that
	 * matches the active layer and the context or view, is selectable and is unlocked. Once every
	 * guard passes it returns true, even when nothing was hit and the trace is null.
	 */
	private static boolean pickSurface(KeyAction hc, RenderState state, AppContext3 sApp, @NonNull Context ctx, ViewType type, boolean even, double radius) {
		if (sApp == null) {
			return false;
		}
		
		AppContext ac = ctx.getAppContext();
		
		boolean flag = false;
		DimensionOverlay dimensions = DimensionOverlay.getInstance();
		if (dimensions == null) {
			return flag;
		}
		 
		ActiveModel tool = state.listener;
		if (!(tool instanceof Entity2)) {
			return flag;
		}
		
		MapViewController mvc = ctx.getMapController();
		Entity active = null;
		if (mvc != null) {
			active = mvc.getActiveLayer();
		}
		
		if (!tool.matchesLayer(active)) {
			return flag;
		}
		
		boolean matches = false;
		if (ac != null) {
			matches = tool.matchesContext(ac);
		} else {
			matches = tool.matchesView(type);
		}
		
		if ((!(matches))) {
			return flag;
		}
		
		if (!tool.isSelectable()) {
			return flag;
		}
		
		if ((tool.isLocked())) {
			return flag;
		}		
	
		FeatureSelection flags = state.flags;	
		
		ctx.projectAt(hc.x, hc.y, (Projector3) null);
		ctx.setRay(new Vector3Ext(), new Point3dExt(), new Vector3Ext(), null);
		
		Point3dExt trace = null;
		if (ctx.hasPointer()) {		
			// This pick uses a margin of 0.0, while createPickFrame uses 20, and it filters with
			// the app's record filter.
			FeatureSelection flags2 = PickSupport.pick(hc.x, hc.y, ctx, null, even, false, false, 0.0, radius, sApp.getRecordFilter(), true);
			trace = flags2.getSelection();
			
			if ((trace != null) && (trace.x == 0.0) && (trace.y == 0.0) && (trace.z == 0.0)) {
				// should not be 0, 0, 0
				trace = null;
			}
		}

		((Entity2)tool).beginAction(hc, trace);
		((Entity2)tool).setActive(false);
		
		return true;	
	}

	/**
	 * Gives the tool the secondary criteria first. If the tool reports a changed selection,
	 * pending edits are committed and APPEARANCE_MODIFIED is sent, and nothing else happens.
	 * Otherwise, when curOver holds, an item is selected from the pick and the cursor moves to
	 * that item's primary point.
	 */
	private static void updateSelection(KeyAction hc, RenderState state, AppContext3 sApp, Context ctx, boolean curOver) {
		int debug = AppContext.debugLevel();
		if (sApp == null) {
			return;
		}
		
		ActiveModel tool = state.listener;	
		FeatureSelection flags = state.flags;
		ctx.setRay(new Vector3Ext(), new Point3dExt(), new Vector3Ext(), null);
	
		boolean loc = false;
		if (tool != null) {
			tool.setSecondaryTarget(state.getSecondary());			
			loc = tool.notifyChangedSelection();
		}
		
		if (loc) {	
			if (tool.isModified()) {
				tool.commitChanges();
				tool.notifyChange(ChangeType.APPEARANCE_MODIFIED, false);
			}
			return;
		} 
		
		if (!(curOver)) {
			return;
		}	
		
		PickDispatcher.selectFromPick(hc, sApp, ctx, flags);		
		Entity2 selectedObject = SelectionManager.getCurrentSelectedItem();
		if (selectedObject == null) {
			return;
		}
		// -1 marks an item with no primary point, so the cursor stays where it is.
		if (selectedObject.getPrimaryIndex() == -1) {
			return;
		}
		Point3dExt pick = selectedObject.getPointAt(selectedObject.getPrimaryIndex());
		Cursor3D sf = sApp.getCursor3D();
		sf.setPosition(pick, null);
		if (debug == 0) {
			return;
		}	
		
		if (tool.isModified()) {
			tool.commitChanges();
			tool.notifyChange(ChangeType.APPEARANCE_MODIFIED, false);
		}
	}

	/**
	 * The target comes from the pick flags, falling back to the entity at the event's screen
	 * point. A null item is passed to selectItem as well, while a non-null one is selected only if
	 * canSelect accepts the context.
	 */
	private static void selectFromPick(KeyAction hc, AppContext3 sApp, Context ctx, FeatureSelection flags) {	
		if (sApp == null) {
			return;
		}
		
		Entity2 item = PickSupport.findTarget(flags, ctx);
		if (item == null) {
			item = ctx.entityAt(hc.x, hc.y);
		}
		
		if ((item == null) || (item.canSelect(ctx))) {
			SelectionManager.getInstance().selectItem(item);
		}
	}	

	/**
	 * Sets the hover highlight and the owner of the render state from the pick flags, and can open
	 * the context menu. A group that contains the active layer is not highlighted during an inner
	 * pick.
	 */
	public static void finishPick(int x, int y, AppContext3 sApp, Context context, RenderState state, boolean isInner, boolean curOver, FeatureSelection flags) {
		int debug = AppContext.debugFlag();
		
		Entity active = (context.getMapController() != null) ? context.getMapController().getActiveLayer() : null;
		
		Entity2 candidate = PickSupport.findTarget(flags, context);
		Entity2 highlighted = null;
		PickGroup group = null;
		if (candidate != null) {
			highlighted = candidate;
			if (highlighted instanceof PickGroup) {
				group = (PickGroup) highlighted;
				if ((isInner) && (active != null) && (group.getMembers().contains(active))) {
					highlighted = null;
				}
			}
		}
		
		PickDispatcher.updateGroupTarget(state, isInner, group, highlighted);	
		
		// A group, or no highlight at all, always counts as having content. A single item counts
		// only if it is selectable now.
		boolean hasContent = true;
		if ((highlighted != null) && (!(highlighted instanceof PickGroup))) {
			hasContent = highlighted.isSelectableNow();
		}
		
		// With the debug flag at 0, curOver is cleared in both branches, so the popup is reached
		// only when the flag is non-zero, content exists and the caller passed curOver.
		if (hasContent) {
			SelectionManager.getInstance().hoverObject((Object) highlighted);
			if (debug == 0) {
				curOver = false;
			}
		} else {
			curOver = false;
		}
		
		state.setOwner(highlighted);	
		
		if (curOver) {			
			ItemGroup menu = AppContext.currentMenu();
			List<Entity2> owners = flags.getLayers();
			PickDispatcher.showPopupMenu(x, y, context, menu, owners, true);
		}
	}
	
	/**
	 * Every path ends with state.source equal to group when highlighted and group are non-null and
	 * isInner holds, and null otherwise. The previous context and the debug flag only change which
	 * branch gets there.
	 */
	private static void updateGroupTarget(RenderState state, boolean isInner, PickGroup group, Entity2 highlighted) {
		int debug = AppContext.debugFlag();
		
		Entity2 previous = state.context;
		state.source = null;
		if (previous == null) {
			if (highlighted != null) {
				if ((group != null) && (isInner)) {
					state.source = group;	
					if (debug != 0) {
						return;
					}
				}
				
				state.source = null;
				if (debug != 0) {
					return;
				}
			}
			
			state.source = null;
			if (debug != 0) {
				return;
			}	
		} 

		if (highlighted != previous) {
			if ((highlighted == null) || (group == null) || (!(isInner))) {
				return;
			}
			state.source = group;	
			if (debug != 0) {
				return;
			}
		}
		
		if ((highlighted != null) && (group != null) && (isInner)) {
			state.source = group;	
		}	
	}
	
	/**
	 * Builds and shows a fresh menu at (x,y) when shouldShowMenu asks for one. Otherwise the
	 * current menu is dismissed. With the debug flag at 0, dismissMenu also runs right after
	 * showing, on the newly built menu.
	 */
	public static void showPopupMenu(int x, int y, Component pick, @Nullable2 ItemGroup main, @NonNull List<Entity2> container, boolean displace) {
		int debug = AppContext.debugFlag();
		List<Entity2> filtered = PickDispatcher.filterItems(container);
		if (PickDispatcher.shouldShowMenu(main, filtered)) {
			main = PickDispatcher.buildMenu(filtered, displace);
			AppContext.showMenu(main, pick, x, y);	
			if (debug != 0) {
				return;
			}
		}		
		
		AppContext.dismissMenu(main);
	}
	
	public static boolean canShowMenu() {
		// Passing null items leaves the ownership test to matchesOwners with no owners.
		return PickDispatcher.shouldShowMenu(AppContext.currentMenu(), null);
	}
	
	/**
	 * Whether a popup menu has to be built for the given items
	 * instead of keeping the current one.
	 */
	private static boolean shouldShowMenu(ItemGroup menu, @Nullable2 List<Entity2> items) {
		if (menu == null) {
			return true;
		}
		if ((!menu.isEnabled()) && (AppContext.isPopupAllowed())) {
			return false;
		}	
		if (menu.matchesOwners(items)) {
			return false;
		}	
		return true;
	}	

	/**
	 * With the debug flag at 0 every item is kept. Otherwise all groups are kept and only the
	 * first resultLimit other items. For example, with a limit of 1, [A, group G, B] becomes [A,
	 * G].
	 */
	private static @NonNull List<Entity2> filterItems(List<Entity2> items) {
		int debug = AppContext.debugFlag();
		
		int count = 0;
		List<Entity2> cleaned = new ArrayList<Entity2>();
		for (int i = 0; i < items.size(); i++) {			
			Entity2 item = items.get(i);
			if ((item instanceof PickGroup) && (debug != 0)) {
				cleaned.add(item);
			} else {		
				if ((count < PickDispatcher.resultLimit) || (debug == 0)) {
					count++;
					cleaned.add(item);
				}
			}		
		}	
		return cleaned;	
	}
	
	/**
	 * A header title and a separator are added only when there are at least two items and
	 * highlight is off. A trailing title is added only when highlight is on and the items added
	 * something.
	 */
	private static @NonNull ItemGroup buildMenu(List<Entity2> filtered, boolean highlight) {
		int debug = AppContext.debugLevel();
		
		boolean hidden = (filtered.size() <= 1);
		ItemGroup menu = new ItemGroup().setHighlighted(highlight);
		if (!(hidden)) {	
			if (!(highlight)) {
				menu.addItem(new TitleMenuItem(new LocalizedString(PickDispatcher.strings[1])));
				menu.addItem(new SeparatorEntry());
			}		
		}
		
		for (Entity2 item : filtered) {
			item.addToMenu(menu);
		}		
		
		if (highlight) {
			if (menu.hasItems()) {
				menu.addItem(new TitleMenuItem(new LocalizedString(PickDispatcher.strings[3])));
			}
		}	
		return menu;
	}
	
	/**
	 * Main pick path for an event. It rebuilds the flags from a fresh pick frame, copies clip,
	 * name, extra and text prefix into the render state, and then chooses between creating an item
	 * and a plain pick. It returns true when an item was created or tryPick succeeded.
	 */
	public static boolean pickInto(KeyAction hc, ActiveModel m, AppContext3 c, Context ctx, ViewType type, String what, 
			RenderState state, boolean check1, boolean check2, boolean check3, boolean check4, FeatureSelection flags,
			Path path, double radius, boolean even, Geometry2 gexf) {	
		boolean pickInto = false;
	
		AppContext ac = ctx.getAppContext();
		
		flags.reset();
		// Resetting first keeps no stale selection or labels from the previous pick. The frame
		// uses check4 as isInner and radius as the override distance.
		flags.copyFrom(PickDispatcher.createPickFrame(hc.x, hc.y, m, c, ctx, check4, false, radius, true));	

		Point3dExt pick = flags.getSelection();
		boolean flag = flags.dirty;
		int debug = AppContext.debugFlag();

		Object extra = flags.labelValue;
		boolean hidden = flags.hidden;
		String name = flags.label;
		
		state.clipBox = null;
		if (hidden) {
			state.clipBox = clipPoint(pick);
		}
		state.name = name;
		state.extra = extra;
		
		if (AppContext.verbose) {
			Log.logger.error(strings[0]);				
		}
		
		state.getSecondary().setValue( (flags.textPrefix == null) ? null : flags.textPrefix);

		DimensionOverlay dimensions = DimensionOverlay.getInstance();
		boolean good = dimensions.getFirstEnabled();
		if (!dimensions.drawExtension) {
			// When the first dimension is enabled, check1 is required, and without it the method
			// returns false before any pick. With the debug flag at 0, the code then continues, so
			// tryPick's result replaces the true from item creation and the override step below
			// still runs.
			if (good) {
				if (!(check1)) {
					return pickInto;
				}
				boolean between = true;
				
				int[] pickIds = null;
				PickDispatcher.createOrSelectItem(between, hc, pickIds, pick, flags.hasSelection(), flag, c, ctx, type, what, state.listener, hidden, name, path, gexf);
				pickInto = true;
				if (debug != 0) {
					return pickInto;
				}

			}
			pickInto = PickDispatcher.tryPick(hc, check1, check2, check3, state, c, ctx, type, check4, radius);
			if (debug != 0) {
				return pickInto;
			}
		} 

		ActiveModel active = state.listener;
		if ((!good) && (check1)) {
			if (active != null) {
				boolean matches = false;
				if (ac != null) {
					matches = active.matchesContext(ac);
				} else {
					matches = active.matchesView(type);
				}
				
				// The override is cleared only when the listener has some vertex index, either its
				// primary index or one at the canvas, and the caller passed even.
				boolean noIndex = (active.getPrimaryIndex() < 0) && (active.indexAt((Canvas3D) ctx) < 0);
				
				if ((matches) && (!noIndex) && (even)) {
					active.clearOverride();
				}
			}
		}
		
		return pickInto;
	}
	
	/**
	 * Builds a FeatureSelection for the screen point (x,y). The cursor is refreshed first, and its
	 * errors are ignored so the pick still happens. Without a pointer, an empty selection is
	 * returned when the debug level is 0. Otherwise the pick runs with a 20 pixel margin, using
	 * the app's filter and overlay flip when an app context is given and Sampler's default filter
	 * when it is not.
	 */
	public static FeatureSelection createPickFrame(int x, int y, @Nullable2 ActiveModel m, AppContext3 c, Context ctx, boolean isInner, boolean hadPick, double overrideDist, boolean track) {
		int debug = AppContext.debugLevel();		

		Cursor3D cursor = null;
		if (c != null) {
			cursor = c.getCursor3D();
		}
		
		Point3dExt pick = null;
		new MapFeature(ctx, new Screen2(x, y), new Screen2(x, y), null);
		
		if (cursor != null) {
			try {
				cursor.refresh();
			} catch (Exception err) {
				// ignored
			}
		}
		
		DimensionOverlay dimensions = DimensionOverlay.getInstance();
		FeatureSelection flags = null;
		boolean usePick = true;
		if (!ctx.hasPointer()) {
			flags = new FeatureSelection(ctx);
			if (debug == 0) {
				usePick = false;
			}
		}
		
		if (usePick) {
			boolean flipped = false;
			if (c != null) {
				flipped = dimensions.getFlipped();
			}
			
			RecordFilter filter;
			if (c != null) {
				filter = c.getRecordFilter();
			} else {
				filter = Sampler.pickableFilterPointQuality;
			}
			
			double margin = 20;
			flags = PickSupport.pick(x, y, ctx, m, isInner, hadPick, flipped, margin, overrideDist, filter, track);
			
			if ((AppContext.verbose) && (flags.hasContent())) {
				Log.logger.debug(flags.toString());
			}
			
			Point3dExt pick2 = (flags != null) ? flags.getSelection() : null;
			
			// A pick at exactly (0,0,0) is rejected unless the debug level is non-zero.
			boolean zero = (pick2 != null) && (pick2.x == 0) && (pick2.y == 0) && (pick2.z == 0);
			// an all-zero result counts as no pick
			if ((pick2 != null) && ((!zero) || (debug != 0))) {
				pick = pick2;

				if (AppContext.verbose) {
					Screen2 pick3 = ctx.toScreenPoint((Point2) pick);
					if (pick3 != null) {
						double dist = Math.sqrt( (pick3.x - x) * (pick3.x - x) + (pick3.y - y) * (pick3.y - y));
						Log.logger.debug(strings[5] + dist);
					}
				}
			}
		}
		
		// Overwrites whatever selection the pick stored with the accepted point, so a rejected or
		// missing pick leaves the selection null.
		flags.setSelection(((pick == null) ? null : pick));
		return flags;
	}
	
	/**
	 * Searches a snapshot by equals on the wrapped runnable, so equals runs without the lock held.
	 * It returns the first match, or null when the runnable is not scheduled.
	 */
	public static DelayedTask findTask(Runnable task) {
		int debug = AppContext.debugLevel();
		
		ArrayList<DelayedTask> snapshot;
		synchronized (scheduledTasks) {
			snapshot = CollectionUtil.filterByType(
					(ArrayList<DelayedTask>) PickDispatcher.scheduledTasks.clone(), DelayedTask.class);
		}

		for (DelayedTask rt : snapshot) {
			if (rt.task.equals(task)) {
				return rt;
			}
		}		
		
		return null;
	}
	
	public static Long getDelay(Runnable task) {	
		DelayedTask deadline = PickDispatcher.findTask(task);
		if (deadline != null) {
			// Deadlines are in System.nanoTime units, so this is the remaining time in
			// nanoseconds. It is negative once overdue and null when no task matches.
			return (deadline.deadline - System.nanoTime());			
		}
		return null;	
	}
	
	/**
	 * Adds an entry without checking for duplicates, so the same runnable can be queued more than
	 * once, and findTask then returns the earliest one.
	 */
	public static void scheduleOnce(Runnable task, long delay) {
		DelayedTask rt = new RecurringTask(task, delay);
		synchronized (scheduledTasks) {
			scheduledTasks.add(rt);
		}		
	}
	
	/**
	 * Reuses the entry findTask returns, so one runnable keeps a single repeating entry,
	 * rescheduled with the new delay and interval. When none exists, a new one is added through
	 * addRepeatingTask.
	 */
	public static void scheduleRepeating(Runnable task, long initialDelay, long interval) {
		int debug = AppContext.debugFlag();
		
		DelayedTask rt = PickDispatcher.findTask(task);
		if (rt == null) {
			PickDispatcher.addRepeatingTask(task, initialDelay, interval);
			if (debug != 0) {
				return;
			}
		}
		rt.reschedule(initialDelay, interval);
	}
	
	/**
	 * Adds a new entry without a duplicate check and returns its deadline, in the nanoTime base
	 * that getDelay uses.
	 */
	public static long addRepeatingTask(Runnable task, long initialDelay, long intervalMs) {	
		DelayedTask rt = new DelayedTask(task, initialDelay, intervalMs);
		synchronized (scheduledTasks) {
			scheduledTasks.add(rt);
		}
		return rt.deadline;
	}

	static {
		// two packed blocks of length-prefixed parts, each xored with its own key
		String[] decoded = new String[6];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// Holds the length of the first part. Each later part's length is read from the character
		// that follows the previous part.
		char partLength = '\u001b';
		int key = 75;
		boolean lastBlock = false;
		int pos = -1;
		// pos starts at -1 and is incremented at the top of the loop, so each part begins one
		// character after its length character.
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + partLength).toCharArray();
			int n = 0;
			do {
				int mask;
				switch (n % 7) {
					case 0:
						mask = 40;
						break;
					case 1:
						mask = 53;
						break;
					case 2:
						mask = 5;
						break;
					case 3:
						mask = 6;
						break;
					case 4:
						mask = 104;
						break;
					case 5:
						mask = 15;
						break;
					default:
						mask = 31;
						break;
				}
				// Each character is XORed with the block key combined with a mask chosen by its
				// position modulo 7, so the pattern repeats every seven characters.
				chars[n] ^= (char) (key ^ mask);
				n++;
			} while (n < chars.length);
			decoded[count++] = new String(chars).intern();
			pos += partLength;
			if (pos < packedLength) {
				partLength = packed.charAt(pos);
				continue;
			}
			// After the first block runs out, the second block is loaded with its own first length
			// and key. The loop ends once that block is consumed.
			if (lastBlock) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = '\u0018';
			key = 39;
			lastBlock = true;
			pos = -1;
		}
		// The array has room for six parts, matching the indices the rest of the class reads.
		strings = decoded;
		
		PickDispatcher.pickSlopX = 5;
		PickDispatcher.pickSlopY = 5;

		scheduledTasks = new ArrayList<DelayedTask>(50);
		PickDispatcher.resultLimit = 1;
		
		// Both periodic jobs start at once and share the single worker thread: the drain every
		// pollIntervalMs and the task tick every 100 ms. A slow event handler therefore delays
		// scheduled tasks, and a slow task delays event handling.
		PickDispatcher.pollTask = PickDispatcher.executor.scheduleAtFixedRate(() -> flushPendingEvents(), 0L, pollIntervalMs, TimeUnit.MILLISECONDS);
		PickDispatcher.tickTask = PickDispatcher.executor.scheduleAtFixedRate(() -> runScheduledTasks(), 0L, 100L, TimeUnit.MILLISECONDS);
	}
}
