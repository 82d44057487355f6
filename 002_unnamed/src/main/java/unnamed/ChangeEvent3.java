package unnamed;

public class ChangeEvent3 {

    private ActionRunner owner;
    private Object value = null;
    private Object extra = null;

    public ChangeEvent3(ActionRunner owner) {
        this.owner = owner;
    }

    public ActionRunner getOwner() {
        return this.owner;
    }

    public Object getValue() {
        return this.value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getExtra() {
        return this.extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
