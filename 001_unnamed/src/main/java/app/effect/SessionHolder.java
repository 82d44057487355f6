/*
 * Keeps one AppState instance, created when the class is initialized.
 */
package app.effect;

import annotations.NonNull;

@NonNull
class SessionHolder {

	private SessionHolder() {
	}
	
	static AppState instance = new AppState();	
}
