package app.calib;

public class FeatureUtils {
}
