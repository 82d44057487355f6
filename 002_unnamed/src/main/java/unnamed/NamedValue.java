/*
 * Record pairing a name with its ValueData. The compact constructor rejects null for either, so
 * both getters return non-null values.
 */
package unnamed;

import annotations.NonNull;

import java.util.Objects;

import rv3D.NotNull;

record NamedValue(@NonNull @NotNull String name, @NonNull @NotNull ValueData value) {
	NamedValue {
		Objects.requireNonNull(value);
		Objects.requireNonNull(name);
	}

	@NonNull
	public String getName() {
		return name;
	}

	@NonNull
	public ValueData getValue() {
		return value;
	}
}
