package unnamed;

/**
 * What holds a toolbar whose actions open views: the application whose window the views open over.
 */
public interface ToolbarHolder {

    /** The application the toolbar acts on. */
    AppContext5 getView();
}
