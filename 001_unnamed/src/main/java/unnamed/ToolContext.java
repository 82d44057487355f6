package unnamed;

import geometry.Matrix4dExt;

/**
 * Holds the values used by the measuring tool: transformation matrix, mode and options.
 */
public class ToolContext {
    /**
     * The current transformation matrix.
     */
    private Matrix4dExt transform = null;

    /**
     * @return the current transformation matrix
     */
    public Matrix4dExt getTransform() {
        return transform;
    }

    /**
     * Sets the current transformation matrix.
     *
     * @param transform the transformation matrix to set
     */
    public void setTransform(Matrix4dExt transform) {
        this.transform = transform;
    }

    /**
     * The {@link TransformMode} of the context.
     */
    protected TransformMode mode; // transform mode

    /**
     * The key action holding the options of the context.
     */
    protected KeyAction options; // options

    /**
     * @return the transform mode
     */
    public TransformMode getMode() {
        return mode;
    }

    /**
     * Sets the transform mode.
     *
     * @param mode The {@link TransformMode} to set.
     * @return this context
     */
    public ToolContext setMode(TransformMode mode) {
        this.mode = mode;
        return this;
    }

    /**
     * @return the options of the context
     */
    public KeyAction getOptions() {
        return options;
    }

    /**
     * Sets the options of the context.
     *
     * @param options The options to set
     * @return this context
     */
    public ToolContext setOptions(KeyAction options) {
        this.options = options;
        return this;
    }

    /**
     * Legacy configuration values.
     */
    @Deprecated
    protected ConfigMap legacyConfig;

    /**
     * @return the legacy configuration values
     */
    @Deprecated
    public ConfigMap getLegacyConfig() {
        return legacyConfig;
    }

    /**
     * Sets the legacy configuration values.
     *
     * @param legacyConfig The configuration to set
     * @return this context
     */
    @Deprecated
    public ToolContext setLegacyConfig(ConfigMap legacyConfig) {
        this.legacyConfig = legacyConfig;
        return this;
    }

    /**
     * Retrieves the legacy value associated with the specified {@code key}.
     *
     * @param key The key name
     * @return the value, or {@code null} if there is no legacy configuration
     */
    @Deprecated
    public Object getLegacyValue(String key) {
        return legacyConfig != null ? legacyConfig.get((Object) key) : null;
    }

    /**
     * Retrieves the legacy integer value associated with the specified {@code key}.
     *
     * @param key       The key name.
     * @param otherwise The default value passed to the configuration.
     * @return An {@code int} value associated with the specified {@code key} name
     */
    @Deprecated
    public int getLegacyInt(String key, int otherwise) {
        return legacyConfig != null ? legacyConfig.getInt(key, otherwise) : otherwise;
    }

    /** The value stored under key in the legacy configuration, or null. */
    public Object getValue(String key) {
        return getLegacyValue(key);
    }

    /** Same as getValue. */
    public Object get(String key) {
        return getLegacyValue(key);
    }
}
