package unnamed;

/**
 * A data source of a project (an imported file or group) as it is selected in trees and views.
 * Callers hold and compare sources; the concrete sources derive from it.
 */
public class FileSource {
}
