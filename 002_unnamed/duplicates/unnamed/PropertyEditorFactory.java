/*
 * Registers with PropertyEditors a factory that builds a ColorBinding for COLOR contexts while
 * LayoutSpecBase reports a default prefix, and yields null otherwise.
 */
package unnamed;

public class PropertyEditorFactory {
    public static void registerEditorFactory() {
        PropertyEditors.setEditorFactory(PropertyEditorFactory::createEditor);
    }

    private static ValueBinding<?> createEditor(ControlContext context) {
        ValueBinding<?> editor = null;

        String prefix = LayoutSpecBase.getDefaultPrefix();

        switch (context.getType()) {
            case COLOR:
                // the colour editor is only created while a default prefix is available
                if (prefix != null) {
                    editor = new ColorBinding(context);
                }
                break;
            default:
                break;
        }

        // Null whenever the type is not COLOR or no default prefix was found.
        return editor;
    }
}
