package unnamed;

public class FormatDefaults {
}
