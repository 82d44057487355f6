/*
 * Holds the settings of one element as a mutable record whose change kind and shared flag are
 * fixed by the constructors, while every other field can be changed later through its setter. Each
 * setter returns the same instance, so calls can be chained after construction, as in new
 * ElementSpec(kind).setMode(m).setEnabled(true). Getters and setters store and return the given
 * references directly, so the lists passed to setEntries or setLabels stay shared with the caller.
 */
package unnamed;

import annotations.NonNull;

import java.util.List;

import geometry.Matrix4dExt;

public class ElementSpec
{
	private Layer2 secondary;
	private Item5 primary;
	private final boolean shared;
	private List<Analysis2> entries;
	@NonNull
	
	private Format mode = Format.UNKNOWN;
	private List<Item5> labels;
	private boolean enabled;
	private Layout layout;

	public ChangeType getKind() {
		return kind;
	}

	public List<Analysis2> getEntries() {
		return entries;
	}

	public Layout getLayout() {
		return layout;
	}

	public ElementSpec setLayout(Layout layout) {
		this.layout = layout;
		return this;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public ElementSpec setEnabled(boolean enabled) {
		this.enabled = enabled;
		return this;
	}

	public ElementSpec setEntries(List<Analysis2> entries) {
		this.entries = entries;
		return this;
	}

	public ElementSpec setLabels(List<Item5> labels) {
		this.labels = labels;
		return this;
	}

	public ElementSpec setPrimary(Item5 primary) {
		this.primary = primary;
		return this;
	}

	public ElementSpec setSecondary(Layer2 secondary) {
		this.secondary = secondary;
		return this;
	}

	public List<Item5> getLabels() {
		return labels;
	}

	public Layer2 getSecondary() {
		return secondary;
	}

	public Item5 getPrimary() {
		return primary;
	}

	public boolean isShared() {
		return shared;
	}

	private final ChangeType kind;
	
	public Format getMode() {
		return mode;
	}

	public ElementSpec setMode(Format mode) {
		this.mode = mode;
		return this;
	}
	private Matrix4dExt bounds;
	
	public Matrix4dExt getBounds() {
		return bounds;
	}

	public ElementSpec setBounds(Matrix4dExt bounds) {
		this.bounds = bounds;
		return this;
	}
	private boolean editable;
	
	public boolean isEditable() {
		return editable;
	}
	
	public ElementSpec setEditable(boolean editable) {
		this.editable = editable;
		return this;
	}

	@Deprecated
	private boolean legacy;

	public boolean isLegacy() {
		return legacy;
	}

	public ElementSpec setLegacy(boolean legacy) {
		this.legacy = legacy;
		return this;
	}

	
	public ElementSpec(ChangeType kind) {
		// Leaves shared false. Kind and shared are final, so neither can change after
		// construction.
		this(kind, false);
	}

	public ElementSpec(ChangeType kind, boolean shared) {
		this.kind = kind;
		this.shared = shared;
	}
}
