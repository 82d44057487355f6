/*
 * Extends Meter with a gross-use count. It is built from explicit numbers or from either of two
 * license meter attribute types, copying their name and counts.
 */
package unnamed;

import com.cryptlex.lexactivator.LicenseMeterAttribute;
import com.cryptlex.lexfloatclient.HostLicenseMeterAttribute;

public class UsageMeter extends Meter {

	/**
	 * The token is shared by all instances. The static block sets it to the empty string when it
	 * is unset at class load, so getToken returns null only after a later setToken(null).
	 */
	private static String token;

	static {

		if (getToken() == null) {
			setToken("");

		}
	}

	private int grossUses;

	public UsageMeter(String name, int totalUses, int allowedUses, int grossUses) {
		super(name, totalUses, allowedUses);
		this.grossUses = grossUses;
	}

	public UsageMeter(LicenseMeterAttribute attr) {
		this(attr.name, attr.totalUses, attr.allowedUses, attr.grossUses);
	}

	public UsageMeter(HostLicenseMeterAttribute attr) {
		this(attr.name, attr.totalUses, attr.allowedUses, attr.grossUses);
	}

	public int getGrossUses() {
		return grossUses;
	}

	public static void setToken(String token) {
		UsageMeter.token = token;
	}

	public static String getToken() {
		return token;
	}

}
