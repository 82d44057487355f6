/*
 * Records one pending transfer: a mode, a source and target AccessPolicy, and a date, tied to an
 * AppContext3. begin fills in the mode, source and date, and reset clears them. isValid accepts
 * the state only when the active flag is set and every part is present, unexpired and readable.
 */
package unnamed;

import java.util.Date;

public class TransferState {
	public AppContext3 context = null;

	public AccessPolicy source = null;

	public AccessPolicy target = null;

	public boolean active = false;

	public TransferMode mode = null;

	public Date date = null;

	public TransferState(AppContext3 ancestor) {
		context = ancestor;
	}

	public void reset() {
		source = null;
		target = null;
		date = null;
		active = false;
		mode = null;
	}

	/**
	 * Checks run in order and stop at the first failure. Expiry of the source and target is judged
	 * against the stored date, and the target is then asked whether it can read this state.
	 */
	public boolean isValid() {
		if (!active)
			return false;

		if (context == null)
			return false;

		if (source == null)
			return false;

		if (target == null)
			return false;

		if (date == null)
			return false;

		if (source.isExpired(date))
			return false;

		if (target.isExpired(date))
			return false;

		if (!target.canRead(this))
			return false;

		return true;
	}

	public boolean begin(TransferMode modus, AccessPolicy data, Date time) {
		// begin always clears active and never sets it again, so isValid stays false until a
		// caller sets active itself.
		active = false;
		if (data == null)
			return false;

		// A null mode throws NullPointerException from the switch. Only CUT requires read-only
		// data, and every mode requires hidden data.
		switch (modus) {
			case CUT:
				if (!data.isReadOnly())
					return false;

				break;
			default:
				break;
		}

		if (!data.isHidden())
			return false;

		mode = modus;
		source = data;
		date = time;
		return true;

	}

	/**
	 * Always returns false, whatever date is passed in.
	 */
	public boolean isExpired(Date precondition) {
		return false;
	}

}
