package unnamed;

public interface FilterSorter {
}
