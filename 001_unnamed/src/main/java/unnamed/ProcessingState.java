/*
 * Carries one event: a PathNode owner and payload fixed at construction, plus state, extra and tag
 * slots that start null and are filled only through their setters.
 */
package unnamed;

public class ProcessingState {
	
	private PathNode owner =null;
	private	Object payload =null;
	private Object state =null;
	private Object extra =null;
	private Object tag =null;
	
	public ProcessingState(PathNode owner, Object payload) {
		this.owner = owner;
		this.payload = payload;
	}
	public PathNode getOwner() { return this.owner; }
	public Object getPayload() { return this.payload; }
	public Object getState() { return this.state; }
	public Object getExtra() { return this.extra; }
	public void setState(Object state) { this.state = state; }
	public void setExtra(Object extra) { this.extra = extra; }
	public Object getTag() { return this.tag; }
	public void setTag(Object tag) { this.tag = tag; }
}
