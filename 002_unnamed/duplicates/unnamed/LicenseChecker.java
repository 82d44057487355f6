/*
 * Decides, while the object is being built, whether a project may be opened under its license. At
 * the first failed check it shows a Swing dialog and returns early, which leaves accepted false.
 * The constructor finds a license file in the project's descriptor directory and passes it to
 * loadLicense. loadLicense reads the file through LicenseClient, checks the activation status and
 * copies feature values into a LicenseManager2 holder. The constructor then checks that holder in
 * turn: email against the project signature, expiry data, validation status, days left, volume
 * serial, DNS name and an optional password. All message text comes from a table built once when
 * the class loads.
 */
package unnamed;

import com.license4j.ActivationStatus;
import com.license4j.License;
import com.license4j.ValidationStatus;

import annotations.Nullable2;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;

public class LicenseChecker {
   /**
    * Days before expiry within which a warning is shown; both constructors set it to 10.
    */
   private final long warningDays;
   private static final ProductType productType = ProductType.MYSURVEYPROJECT;
	public static final boolean ENABLED = false;
	/**
	 * Becomes true only when the first constructor reaches its end without any failed check.
	 */
	private boolean accepted = false;
	/**
	 * Result of loadLicense; null when loading failed or the license had no license text.
	 */
	private LicenseManager2 holder;
	public static final FileExtension fileExtension;
	private static final String[] messages;

	static {
		// Splits each packed string into chunks. The first chunk length is preset, and each later
		// length is the char that follows the previous chunk. Each char is XORed with the part key
		// combined with a mask that cycles every seven positions. After the first string runs out,
		// the second part starts with its own key and first length; the loop stops when that part
		// ends.
		String[] decoded = new String[47];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = '1';
		int position = -1;
		int key = 28;
		boolean secondPart = false;
		while (true) {
			position++;
			String chunk = packed.substring(position, position + chunkLength);
			// each entry is xor-encoded with the part key and a seven-step mask
			char[] chars = chunk.toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 61;
					break;
				case 1:
					mask = 6;
					break;
				case 2:
					mask = 49;
					break;
				case 3:
					mask = 86;
					break;
				case 4:
					mask = 61;
					break;
				case 5:
					mask = 4;
					break;
				default:
					mask = 119;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			// Entries are interned, so equal texts share one instance.
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			secondPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u001d';
			position = -1;
			key = 6;
		}
		messages = decoded;
		// Must come after messages is assigned, since the extension is built from entry 41.
		fileExtension = new ExtensionKey(messages[41]);
	}

	public boolean isAccepted() {
		return accepted;
	}

	private void setAccepted(boolean accepted) {
		this.accepted = accepted;
	}

	public LicenseManager2 getHolder() {
		return holder;
	}

	public void setHolder(LicenseManager2 holder) {
		this.holder = holder;
	}

	/** constructor to check the license status */
	public LicenseChecker(Window parent, AppContext appContext, ProjectFolder project) {
		// Read once here. A non-null domain makes any expiry within the warning window end the
		// check, even with days still left.
		String domain = LicenseManager3.getDomain();
		warningDays = 10;

		// Gives the dialogs an owner when the caller passes none.
		if (parent == null)
			parent = new JFrame();

		setAccepted(false);
		// When the project is not usable, every check is skipped and the checker is accepted.
		if (project.isUsable()) {
			Path propertyPath = project.descriptor();
			File krakenFile = findLicenseFile(propertyPath.toFile());
			if (krakenFile == null) {
				String aMessage = messages[17] + messages[36] + propertyPath + messages[19];
				JOptionPane.showMessageDialog(parent, aMessage + messages[15], messages[2], JOptionPane.ERROR_MESSAGE, ResourceLocator.getAboutIcon());
				return;
			}
			// load the license from the file
			holder = loadLicense(parent, krakenFile);
			// loadLicense has already shown its own error dialog, so this just returns.
			if (holder == null)
				return;
			// check that the license belongs to this project
			if (holder.getUserEmail() == null || !holder.getUserEmail().equals(project.signature())) {
				String errorMessage = messages[32] + messages[23];
				if (holder.getUserEmail() == null) {
					errorMessage += messages[46];
					// With a domain set, a null email does not stop here; the text continues with
					// the null email appended below.
					if (domain == null) {
						JOptionPane.showMessageDialog(parent, errorMessage, messages[24], JOptionPane.ERROR_MESSAGE, ResourceLocator.getAboutIcon());
						return;
					}
				}
				errorMessage += holder.getUserEmail() + messages[31];
				JOptionPane.showMessageDialog(parent, errorMessage, messages[24], JOptionPane.ERROR_MESSAGE, ResourceLocator.getAboutIcon());
				return;
			}
			License license = holder.getLicense();
			if (license.getLicenseText() == null || license.getLicenseText().getLicenseExpireDate() == null) {
				String errorMessage = messages[26];
				JOptionPane.showMessageDialog(parent, errorMessage + messages[29], messages[27], JOptionPane.ERROR_MESSAGE, ResourceLocator.getAboutIcon());
				return;
			}
			long licenseNumber = license.getLicenseText().getLicenseID();
			if (!license.getValidationStatus().equals(ValidationStatus.LICENSE_VALID)) {
				String errorMessage = messages[30] + licenseNumber + messages[20] + messages[25] + messages[25];
				JOptionPane.showMessageDialog(parent, errorMessage + messages[18], messages[22], JOptionPane.ERROR_MESSAGE, ResourceLocator.getAboutIcon());
				return;
			}
			Date expirationDate = license.getLicenseText().getLicenseExpireDate();
			// Rounded up, so an expiry 36 hours ahead gives 2 and one 36 hours past gives -1.
			int dayDiff = daysBetween(new Date(), expirationDate);
			// For example, 5 days left with no domain shows a warning and goes on. -1 skips the
			// warning and fails. 3 days left with a domain shows both the warning and the error.
			if (dayDiff <= warningDays) {
				if (dayDiff >= 0) {
					String warningMessage = messages[5] + licenseNumber + messages[40] + messages[25] + messages[25];
					// Exactly one day left uses its own text, and that text adds the day count
					// only when a domain is set.
					if (dayDiff == 1) {
						warningMessage += messages[33];
						if (domain != null)
							warningMessage += messages[28] + dayDiff + messages[38] + messages[25];
					} else
						warningMessage += messages[28] + dayDiff + messages[38] + messages[25];
					JOptionPane.showMessageDialog(parent, warningMessage, messages[0], JOptionPane.WARNING_MESSAGE, ResourceLocator.getAboutIcon());
				}
				// already expired
				if (dayDiff < 0 || domain != null) {
					String errorMessage = messages[34] + licenseNumber + messages[4] + messages[25] + messages[25];
					JOptionPane.showMessageDialog(parent, errorMessage + messages[43], messages[11], JOptionPane.ERROR_MESSAGE, ResourceLocator.getAboutIcon());
					return;
				}
			}
			// The hardware binding applies only when the company field is non-empty and differs
			// from table entry 35.
			if (holder.getUserCompany() != null && !holder.getUserCompany().equals("") && !holder.getUserCompany().equals(messages[35])) {
				project.modifiedDate().substring(0, 2);

				// volume serial of the drive holding the project
				String hardWereID = volumeSerial(project.defaultPath());
				// A serial that cannot be read (null) fails just like a mismatch.
				if (hardWereID == null || !holder.getUserCompany().equals(hardWereID)) {
					String errorMessage = messages[39];
					JOptionPane.showMessageDialog(parent, errorMessage + messages[3], messages[12], JOptionPane.ERROR_MESSAGE, ResourceLocator.getAboutIcon());
					return;
				}
			}
			// The DNS binding is compared case-insensitively, and a null host name is treated as
			// empty.
			if (holder.getUserTitle() != null && !holder.getUserTitle().equals("") && !holder.getUserTitle().equals(messages[7])) {
				String licensedDNS = appContext.getDnsName();
				if (licensedDNS == null)
					licensedDNS = "";
				if (!holder.getUserTitle().equalsIgnoreCase(licensedDNS)) {
					String errorMessage = messages[44];
					JOptionPane.showMessageDialog(parent, errorMessage + messages[10], messages[45], JOptionPane.ERROR_MESSAGE, ResourceLocator.getAboutIcon());
					return;
				}
			}
			// ask for a password when the license requires it
			if (holder.isWarningShown()) {
				String password = "";
				PasswordDialog passwordDialog = new PasswordDialog(parent);
				password = passwordDialog.promptPassword();
				if (password == null || password.equals(""))
					return;
				holder.setUserName(password);
			}
		}
		setAccepted(true);
	}

	/**
	 * loads the license from the given file without any further checks
	 *
	 * @param licenseFile the license file
	 */
	public LicenseChecker(File licenseFile) {
		// Loads without an owner window and without any checks, so accepted stays false.
		warningDays = 10;
		accepted = false;
		holder = loadLicense(null, licenseFile);
	}

	/**
	 * @return the difference between two dates in number of days, rounded up
	 */
	public int daysBetween(Date fromDate, Date toDate) {
		// Negative when toDate is earlier; the double is cast to int after rounding up.
		return (int) Math.ceil((toDate.getTime() - fromDate.getTime()) / (1000.0 * 60 * 60 * 24));
	}

	/**
	 * find the first license file in the given directory
	 *
	 * @param dir the project directory
	 * @return the license file, or null if there is none
	 */
	private static File findLicenseFile(File dir) {
		// Takes only the first entry of the returned list, without recursing into subdirectories.
		List<File> files = FileUtils2.listFiles(dir, fileExtension, false);
		return files.isEmpty() ? null : files.get(0);
	}

	/**
	 * read and verify the license from the given file
	 *
	 * @param parent for client messages
	 * @param krakenFile the license file
	 * @return the license holder, or null if the license could not be loaded
	 */
	public static LicenseManager2 loadLicense(Component parent, File krakenFile) {
		License license = null;
		if (krakenFile != null) {
			try {
				// Kept as the status when fetchLicense returns null, so a missing license falls
				// into the activation error below.
				String activationStatus = messages[6];
				String licenseFileFingerPrint = FileUtils.readFileToString(krakenFile);
				LicenseClient licenseClient = new LicenseClient(licenseFileFingerPrint, productType);
				license = licenseClient.fetchLicense();
				if (license != null)
					activationStatus = license.getActivationStatus().toString();
				// Only completed or not-required activation passes.
				if (!activationStatus.equals(ActivationStatus.ACTIVATION_COMPLETED.toString()) && !activationStatus.equals(ActivationStatus.ACTIVATION_NOT_REQUIRED.toString())) {
					String aMessage = messages[37];
					JOptionPane.showMessageDialog(parent, aMessage + activationStatus + messages[25], messages[13], JOptionPane.ERROR_MESSAGE);
					return null;
				}
			} catch (IOException e) {
				String aMessage = messages[21];
				JOptionPane.showMessageDialog(parent, aMessage, messages[9], JOptionPane.ERROR_MESSAGE);
				return null;
			} catch (Exception e) {
				String aMessage = messages[42];
				JOptionPane.showMessageDialog(parent, aMessage + ErrorUtil.describe(e), messages[16], JOptionPane.ERROR_MESSAGE);
				return null;
			}
		}
		LicenseManager2 holder = null;
		// Each feature is looked up by the enum constant's name.
		String value = LicenseClient.getFeatureValue(license, LicenseField.PROJECTID.name());
		String code = LicenseClient.getFeatureValue(license, LicenseField.LICCODE.name());
		String dns = LicenseClient.getFeatureValue(license, LicenseField.LICDNS.name());
		String hwid = LicenseClient.getFeatureValue(license, LicenseField.LICHWID.name());
		String key = LicenseClient.getFeatureValue(license, LicenseField.KEYSTRING.name());
		license.getValidationStatus().toString();
		// Without license text no holder is built and null is returned, though features are still
		// applied below.
		if (license.getLicenseText() != null) {
			holder = new LicenseManager2(ProductType.MYSURVEYPROJECT, license, krakenFile);
			holder.setUserEmail(value);
			// Case-insensitive match against either of two table entries.
			holder.setWarningShown(code.equalsIgnoreCase(messages[14])
					|| code.equalsIgnoreCase(messages[1]));
			if (hwid != null)
					 holder.setUserCompany(hwid);
			if (dns != null)
					 holder.setUserTitle(dns);
			// stash key
						holder.setUserPhone(padLicenseKey(key));
		}
		LicenseClient.applyFeatures(license, false);
		return holder;
	}

	/**
	 * null stays null, and keys of 44 or more chars come back unchanged.
	 */
	public static String padLicenseKey(String licenseKey) {
		if (licenseKey == null)
			return null;
		while (licenseKey.length() < 44) {
			licenseKey += "";
		}
		return licenseKey;
	}

	/**
	 * get the volume serial number, where the project file is
	 *
	 * @param propertyPath a path on the volume
	 * @return the serial in upper-case hex, or null if it cannot be read
	 */
	@Nullable2
	public static String volumeSerial(Path propertyPath) {
		String domain = LicenseManager3.getDomain();
		// Empty paths skip the lookup and give null.
		if (!CollectionUtil.isEmpty(propertyPath))
			try {
				FileStore store = Files.getFileStore(propertyPath.getRoot());
				if (store == null)
					return null;
				// Reads a named attribute from the file store of the path's root.
				String value = store.getAttribute(messages[8]).toString();
				if (value == null)
					return null;
				// volume serials are compared as upper-case hex, padded to eight digits
				value = Integer.toHexString(Integer.parseInt(value.trim())).toUpperCase();
				if (domain != null)
					value = "" + value;
				while (value.length() < 8)
					value = "" + value;
				return value;
			} catch (IOException e) {
				ErrorUtil.log.error(e);
			}
		return null;
	}

}
