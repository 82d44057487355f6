package unnamed;

/**
 * How the keyboard controls pan the view while a movement button is held: by the offset of the mouse from the
 * view's centre from the transform the drag started with (manual), or steadily towards the mouse, by the time
 * since the last frame, from the camera's transform (continuous).
 */
public enum PanMode {
	/**
	 * values() and ordinal() follow this order; reordering the constants changes both.
	 */
	MANUAL,
	CONTINUOUS
}
