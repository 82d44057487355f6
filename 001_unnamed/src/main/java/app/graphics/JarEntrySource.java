package app.graphics;

public class JarEntrySource {
}
