/*
 * Reacts to a group-removal change by clearing a shared LoadState. This happens only when the
 * removed group's file node is the very node the state holds, and only while the registry still
 * has an entry under key. In that case the state is marked DELETED and its file node and data are
 * dropped. Any exception is caught and logged as a fixed message followed by a description of the
 * exception, so no failure reaches the caller that dispatched the event.
 */
package unnamed;

class GroupsRemovedListener extends BaseEventListener {
  
  final ModelRegistry target;
  
  private final String key;
  
  private final LoadState state;
  
  GroupsRemovedListener(ModelRegistry target,
      String key,
      LoadState state) {
    super();
    this.target = target;
    this.key = key;
    this.state = state;
  }
  
  @Override
  public void onEvent(EventContext2 evt) {
    try {
      // Every other change kind is ignored.
      if (evt.getKind() != ChangeType.GROUPS_REMOVED)
        return;
      Context3 dataset = evt.getGroup();
      // The ternary guards against a null group; the two checks below then leave the method when
      // either the group or its file node is missing.
      FileNode dm = dataset != null ? dataset.getFileNode() : null;
      if (dataset == null)
        return;
      if (dm == null)
        return;
      // Reads the registry's entries map directly; once the key is gone, removals no longer touch
      // the state.
      if (!this.target.entries.containsKey(this.key))
        return;
      // Compares references rather than equality, so a distinct but equal FileNode does not match.
      // After a match fileNode is null, so a repeated event returns here and does nothing.
      if (dm != this.state.fileNode)
        return;
      this.state.status = ResourceLoader2.DELETED;
      this.state.fileNode = null;
      this.state.data = null;
    } catch (Exception e) {
      // Logged as two separate lines: the fixed message first, then the description of the
      // exception.
      Log.Logs.error(ERROR_MESSAGE);
      Log.Logs.error(Log.describe(e));
    }
  }
  
  private static final String ERROR_MESSAGE;
  
  // Decodes the packed error message.
  static {
    char[] chars = "".toCharArray();
    int i = 0;
    do {
      int mask;
      switch (i % 7) {
        case 0:
          mask = 16;
          break;
        case 1:
          mask = 87;
          break;
        case 2:
          mask = 99;
          break;
        case 3:
          mask = 7;
          break;
        case 4:
          mask = 26;
          break;
        case 5:
          mask = 110;
          break;
        default:
          mask = 118;
          break;
      }
      chars[i] = (char) (chars[i] ^ (77 ^ mask));
      i++;
    } while (i < chars.length);
    ERROR_MESSAGE = new String(chars).intern();
  }
}
