package unnamed;

public enum ItemKind2 {
    MESSAGEWITHACTION,
    SUBSCRIPTIONNOTIFICATION,
    PROGRESSBAR;
}
