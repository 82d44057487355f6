package app.convert;

public class FeatureFactory {
}
