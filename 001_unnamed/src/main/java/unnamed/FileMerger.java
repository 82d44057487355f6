package unnamed;

public class FileMerger implements Bindable {
}
