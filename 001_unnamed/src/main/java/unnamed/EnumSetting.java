package unnamed;

public class EnumSetting<T> {
}
