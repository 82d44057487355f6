package unnamed;

public class FilterSource implements Bindable {
}
