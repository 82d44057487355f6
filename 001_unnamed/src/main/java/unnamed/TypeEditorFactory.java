package unnamed;

public class TypeEditorFactory {
	public static void register() {
		PropertyEditorFactory.setEditorFactory(TypeEditorFactory::createEditor);
	}

	private static ComponentBinder<?> createEditor(final PropertyContext property) {
		final int flags = ItemStyle.flags();
		ComponentBinder<?> editor;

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
