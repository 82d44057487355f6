package unnamed;

import annotations.Nullable2;

/** Accepts all {@link AbstractNode}s, whose node is {@code null} */
public class NullFilter implements Filter2 {

	/** {@inheritDoc} */
	@Override
	public boolean matches(@Nullable2 Object node) {

		return node instanceof AbstractNode a && a.getNode() == null;
	}


	/** {@inheritDoc} */
	@Override
	public boolean matchesFilter(@Nullable2 Filter2 other) {

		return other != null;
	}
}
