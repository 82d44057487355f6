package app.layer;

public class KindPredicate {
}
