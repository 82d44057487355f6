/*
 * Holds the layer state of a map view (source and active Entity, texture format, scale, tile
 * indices) along with a registry of MapListener objects kept in a Swing EventListenerList. The
 * constructor and updateLayers set the layers the same way, and getMatrix derives a transform from
 * the active layer. A static exit code is shared by all instances, set through setExitCode and
 * read by FileSorter through getExitCode and getDefaultExitCode.
 */
package unnamed;

import javax.swing.event.EventListenerList;

public class MapViewController {
    private final EventListenerList listeners = new EventListenerList();
    /**
     * Добавляет слушателя событий.
     *
     * @param x слушатель для добавления
     */
    public void addListener(MapListener x) {
        // Listeners are keyed by MapListener.class; EventListenerList ignores a null listener and
        // keeps duplicates, so one added twice is stored twice.
        listeners.add(MapListener.class, x);
    }

    /**
     * Удаляет слушателя событий.
     *
     * @param x слушатель для удаления
     */
    public void removeListener(MapListener x) {
        // Removes one stored occurrence under MapListener.class; a listener that was never added
        // is ignored.
        listeners.remove(MapListener.class, x);
    }

    /**
     * Возвращает массив всех зарегистрированных слушателей.
     *
     * @return массив слушателей или пустой массив
     */
    public MapListener[] getListeners() {
        return listeners.getListeners(MapListener.class);
    }

    /**
     * getSettings hands out this same instance, so changes made by one caller are seen by every
     * later caller.
     */
    private PropertyBag settings = new PropertyBag();

    public PropertyBag getSettings() {
        return settings;
    }

    private double scale = 1d;
    private int[] tileIndices = null;
    private Entity sourceLayer = null;
    private Entity activeLayer = null;
    private TextureFormat layerType;
    /**
     * Returned by getMatrix when the active layer has no transform; the same instance is handed
     * out on each such call.
     */
    private geometry.Matrix4 identityMatrix = new geometry.Matrix4(new double[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1});

    static {
        if (getExitCode() != 0) {
            setExitCode(56);
        }

        // Сообщение хранится в закодированном виде
        char[] charArray = "".toCharArray();
        int index = 0;
        do {
            char c2;
            switch (index % 7) {
                case 0 -> c2 = '4';
                case 1 -> c2 = '1';
                case 2 -> c2 = 'w';
                case 3 -> c2 = 'u';
                case 4 -> c2 = 'F';
                case 5 -> c2 = 'S';
                default -> c2 = (char) 6;
            }

            charArray[index] = (char) (charArray[index] ^ (75 ^ c2));
            index++;
        } while (index < charArray.length);
        errorMessage = new String(charArray).intern();
    }

    public Entity getSourceLayer() {
        return sourceLayer;
    }

    public Entity getActiveLayer() {
        return activeLayer;
    }

    /**
     * Gives an empty string when there is no active layer; otherwise it gives whatever getName
     * returns.
     */
    public String getLayerName() {
        String string = "";
        if (this.activeLayer != null) {
            string = this.activeLayer.getName();
        }
        return string;
    }

    /**
     * Shared by every instance; it keeps its default of 0 until setExitCode is called.
     */
    private static int exitCode;

    /**
     * Пишет в журнал постоянное сообщение об ошибке; параметры не используются.
     *
     * @param message не используется
     * @param fatal   не используется
     */
    public void reportError(String message, boolean fatal) {
        Logs.LOGGER.error(errorMessage);
    }

    public double getScale() {
        return this.scale;
    }

    public int[] getTileIndices() {
        return this.tileIndices;
    }

    /**
     * sourceLayer is unwrapped one level to its original when one exists, while activeLayer is
     * resolved from the entity as passed, so the two can differ.
     */
    public MapViewController(Entity entity, TextureFormat type, String name, boolean flag) {
        this.layerType = type;
        sourceLayer = entity;
        if (sourceLayer != null && sourceLayer.getOriginal() != null) {
            sourceLayer = sourceLayer.getOriginal();
        }
        activeLayer = Entity.resolve(entity, flag);
    }

    /**
     * Repeats the constructor's assignments, so one controller can be pointed at another entity
     * without being rebuilt.
     */
    public void updateLayers(Entity entity, String z, boolean b, TextureFormat type) {
        this.layerType = type;
        sourceLayer = entity;
        if (sourceLayer != null && sourceLayer.getOriginal() != null) {
            sourceLayer = sourceLayer.getOriginal();
        }
        activeLayer = Entity.resolve(entity, b);
    }

    /**
     * Builds a new Matrix4 on each call from the active layer's transform, and falls back to the
     * shared identity matrix when there is no active layer or no transform.
     */
    public geometry.Matrix4 getMatrix() {
        if (activeLayer == null || activeLayer.getTransform() == null) {
            return identityMatrix;
        }
        return new geometry.Matrix4(activeLayer.getTransform());
    }

    public void refresh() {
        if (activeLayer == null) {
            return;
        }
    }

    public static void setExitCode(int code) {
        exitCode = code;
    }

    public static int getExitCode() {
        return exitCode;
    }

    /**
     * Turns the exit code into a flag: 0 gives 0x32 (50), and any other value, such as 56, gives
     * 0; FileSorter branches on whether this result is 0.
     */
    public static int getDefaultExitCode() {
        return getExitCode() == 0 ? 0x32 : 0;
    }

    private static final String errorMessage;
}
