/*
 * A menu entry whose text depends on a supplier. The label shows only while the supplier returns
 * true; otherwise the tooltip passed to the superclass is shown. The item itself is produced by a
 * replaceable renderer factory.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.Icon;
import javax.swing.JComponent;

public class ToggleMenuEntry extends MenuEntry {

	/**
	 * Builds the entry through the fluent setters. Both callbacks may be null.
	 */
	public static ToggleMenuEntry create(LocalizedString label, LocalizedString tooltip,
			@Nullable2 Consumer<Boolean> onChange, @Nullable2 Supplier<Boolean> enabledSupplier) {
		return new ToggleMenuEntry(label, tooltip).setOnChange(onChange).setEnabledSupplier(enabledSupplier);
	}

	@Nullable2
	Consumer<Boolean> onChange;
	private LocalizedString label;

	@Nullable2
	private Supplier<Boolean> enabledSupplier;

	@NonNull
	private IconRendererFactory iconPlacement = IconRenderers.ICON;

	public ToggleMenuEntry(LocalizedString label, LocalizedString tooltip) {
		// The tooltip is passed as the superclass text, which getText falls back to.
		super(tooltip, (Icon) null);
		this.label = label;
	}

	@Override
	public @NonNull String getText() {
		// With no supplier, or one returning false, the tooltip text is shown instead of the
		// label.
		if (!checkEnabled())
			return super.getText();
		else {
			return label.toString();
		}
	}

	public ToggleMenuEntry setOnChange(@Nullable2 Consumer<Boolean> onChange) {
		this.onChange = onChange;
		return this;
	}

	public ToggleMenuEntry setEnabledSupplier(@Nullable2 Supplier<Boolean> enabledSupplier) {
		this.enabledSupplier = enabledSupplier;
		return this;
	}

	@Override
	public @NonNull JComponent createMenuItem() {
		// The component comes entirely from the current renderer factory, which is
		// IconRenderers.ICON unless replaced.
		return iconPlacement.create(this);
	}

	final boolean checkEnabled() {
		// A missing supplier counts as not enabled.
		return enabledSupplier != null && enabledSupplier.get();
	}

	public ToggleMenuEntry setIconPlacement(IconRendererFactory iconRenderer) {
		// Null is rejected at once, so createMenuItem always has a factory.
		this.iconPlacement = Objects.requireNonNull(iconRenderer);
		return this;
	}
}
