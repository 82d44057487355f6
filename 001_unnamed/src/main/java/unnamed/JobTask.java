package unnamed;

public class JobTask {
}
