/*
 * Pairs a name with a Point3dExt target as an immutable record whose compact constructor rejects a
 * null name or target.
 */
package app.effect;

import annotations.NonNull;
import geometry.Point3dExt;

import rv3D.NotNull;

public record NamedTarget(@annotations.NonNull @NotNull String name, @annotations.NonNull @NotNull Point3dExt target)
{
	public NamedTarget
	{
		java.util.Objects.requireNonNull(name);
		java.util.Objects.requireNonNull(target);
	}

	public @NonNull
	String name()
	{
		return name;
	}

	public @NonNull
	Point3dExt target()
	{
		return target;
	}
}
