package app.convert;

public class FeatureMatcher {
}
