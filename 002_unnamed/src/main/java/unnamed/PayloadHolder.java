package unnamed;

import annotations.NonNull;

public interface PayloadHolder extends Node2 {
	@NonNull BoundingBox2 getStyle();
}
