package unnamed;

public class ConvertRequest {
}
