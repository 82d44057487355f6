package unnamed;

public class DataEvent {
	public DataEvent(Object value) {
		this.value = value;
	}
	private Object value = null, tag = null, payload = null;
	
	public Object getValue() {
		return value;
	}

	public Object getTag() {
		return tag;
	}
	
	public Object getPayload() {
		return payload;
	}
	public void setTag(Object tag) {
		this.tag = tag;
	}
	public void setPayload(Object payload) {
		this.payload = payload;
	}
}
