package app.graphics;

public enum ExportFormat {
    defaultDim,
    _8K,
    _2K;
}
