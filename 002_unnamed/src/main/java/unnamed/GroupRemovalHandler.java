package unnamed;

/** Listener that marks a group as deleted when the analysis it belongs to is removed. */
class GroupRemovalHandler extends AbstractEventHandler2 {

	/** Component that holds the groups */
	final GroupOwner owner;

	/** Name of the watched group */
	private final String groupName;

	/** Group object updated on removal */
	private final Property group;

	GroupRemovalHandler(GroupOwner owner, String groupName, Property group) {
	    this.owner = owner;
	    this.groupName = groupName;
	    this.group = group;
    }
	/**
	 * On a GROUPS_REMOVED event for the analysis owning the group, marks the group as deleted
	 * and clears its owner and details.
	 *
	 * @param evt the event
	 */
	@Override
	public void onProjectChanged(ElementSpec evt) {
		try {
			if(evt.getKind()==ChangeType.GROUPS_REMOVED) {
				Layer2 argument = evt.getSecondary();
				Analysis2 item = argument==null ? null : argument.getAnalysis();

				if(argument!=null && item!=null && owner.groups.containsKey(groupName) && item==group.owner) {
					group.type = Resources.DELETED;
					group.owner = null;
					group.details = null;
				}
			}
		} catch (Exception exc) {
			Log.logger.error(ERROR_MESSAGE);
			Log.logger.error(Log.stackTrace(exc));
		}
	}
	private static final String ERROR_MESSAGE = "ä/8Zh[@Kk==ÞdÅî5?Åú¯Ïb!ÜaÍv" ;
}
