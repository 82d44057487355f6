package app.core;

public class ImageSources {
}
