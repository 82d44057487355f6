package unnamed;

public interface ShareMarker {}
