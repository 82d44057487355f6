/*
 * Carries the details of one change to its listeners. The change kind and the final flag are fixed
 * when the object is built. Everything else is optional payload added through setters that return
 * the same instance, so they can be chained: the group, layers, layer, file items, gizmo, node,
 * bounds, style, status and flags. A listener such as GroupsRemovedListener checks getKind first
 * and then reads only the fields that kind fills in. Fields that are never set stay null or false.
 */
package unnamed;

import annotations.NonNull;
import geometry.Matrix4dExt;

import java.util.List;

public class EventContext2 {
  private final ChangeType kind;
  
  private boolean flagGroups;
  
  private Context3 group;
  
  private List<Entity2> layers;
  
  private Entity2 layer;
  
  private List<FileNode> items;
  
  public ChangeType getKind() {
    return this.kind;
  }
  
  public List<FileNode> getItems() {
    return this.items;
  }
  
  public ChangeScope getStyle() {
    return this.style;
  }
  
  /**
   * Like every setter here, this returns this, so a builder can write new
   * EventContext2(kind).setGroup(g).setStatus(s).
   */
  public EventContext2 setStyle(ChangeScope style) {
    this.style = style;
    return this;
  }
  
  public EventContext2 setFlagGroups(boolean flagGroups) {
    this.flagGroups = flagGroups;
    return this;
  }
  
  public EventContext2 setItems(List<FileNode> items) {
    this.items = items;
    return this;
  }
  
  public EventContext2 setLayers(List<Entity2> layers) {
    this.layers = layers;
    return this;
  }
  
  public EventContext2 setLayer(Entity2 layer) {
    this.layer = layer;
    return this;
  }
  
  public EventContext2 setGroup(Context3 group) {
    this.group = group;
    return this;
  }
  
  public List<Entity2> getLayers() {
    return this.layers;
  }
  
  public Context3 getGroup() {
    return this.group;
  }
  
  public Entity2 getLayer() {
    return this.layer;
  }
  
  private ChangeScope style;
  
  private final boolean finalFlag;
  
  public boolean isFinal() {
    return this.finalFlag;
  }
  
  /**
   * Starts as UNKNOWN, so an event whose step is never set reports UNKNOWN rather than null.
   */
  @NonNull
  private EventStatus status = EventStatus.UNKNOWN;
  
  public EventStatus getStatus() {
    return this.status;
  }
  
  public EventContext2 setStatus(EventStatus status) {
    this.status = status;
    return this;
  }
  
  private Matrix4dExt bounds;
  
  public Matrix4dExt getBounds() {
    return this.bounds;
  }
  
  public EventContext2 setBounds(Matrix4dExt bounds) {
    this.bounds = bounds;
    return this;
  }
  
  private boolean enabled;
  
  public boolean isEnabled() {
    return this.enabled;
  }
  
  public EventContext2 setEnabled(boolean enabled) {
    this.enabled = enabled;
    return this;
  }
  
  @Deprecated
  private boolean legacy;
  
  public boolean isLegacy() {
    return this.legacy;
  }
  
  public EventContext2 setLegacy(boolean legacy) {
    this.legacy = legacy;
    return this;
  }
  
  /**
   * Delegates with false, so an event built from a kind alone is not final.
   */
  public EventContext2(ChangeType kind) {
    this(kind, false);
  }
  
  /**
   * Only kind and finalFlag are assigned here; both are final and cannot change later, unlike the
   * payload fields.
   */
  public EventContext2(ChangeType kind, boolean _final) {
    this.kind = kind;
    this.finalFlag = _final;
  }

  /** The kind of the change (the same as {@link #getKind()}). */
  public ChangeType getType() {
    return this.kind;
  }

  /** The step of the change (the same as {@link #getStatus()}). */
  public EventStatus getPhase() {
    return this.status;
  }

  private AbstractGizmo item;

  /** The gizmo that was added, removed or moved, if the change is about one. */
  public AbstractGizmo getItem() {
    return this.item;
  }

  public EventContext2 setItem(AbstractGizmo item) {
    this.item = item;
    return this;
  }

  private AppState node;

  /** The node whose matrix, group or structure changed, if the change is about one. */
  public AppState getNode() {
    return this.node;
  }

  public EventContext2 setNode(AppState node) {
    this.node = node;
    return this;
  }
}
