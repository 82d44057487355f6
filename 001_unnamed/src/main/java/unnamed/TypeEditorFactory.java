/*
 * Installs createEditor as the editor factory; it returns a color binder for COLOR properties only
 * while ItemStyle.flags() is zero, and null in every other case.
 */
package unnamed;

public class TypeEditorFactory {
	public static void register() {
		PropertyEditorFactory.setEditorFactory(TypeEditorFactory::createEditor);
	}

	private static BasePropertyEditor<?> createEditor(final PropertySpec property) {
		final int flags = ItemStyle.flags();
		BasePropertyEditor<?> editor;

		switch (property.getPropertyType()) {
		case COLOR:
			editor = new ColorBinder(property);
			if (flags != 0) {
				editor = null;
			}
			break;
		default:
			editor = null;
		}

		return editor;
	}
}
