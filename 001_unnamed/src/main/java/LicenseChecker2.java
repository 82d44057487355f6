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
import unnamed.*;

public class LicenseChecker2 {
	private final long warningDays = 10;
	private static final ProductType product;
	public static final boolean debugMode = false;

	private boolean checked = false;
	private LicenseManager license;

	public boolean isChecked() {
		return checked;
	}

	private void setChecked(boolean checked) {
		this.checked = checked;
	}

	public LicenseManager getLicense() {
		return license;
	}

	public void setLicense(LicenseManager license) {
		this.license = license;
	}

	public LicenseChecker2(Window parent, Settings settings, SurveyProfile profile) {
		if (parent == null) {
			parent = new JFrame();
		}

		setChecked(false);

		if (!profile.isReadyToUse()) {
			setChecked(true);
			return;
		}

		Path dir = profile.getArchive();

		File file = findLicenseFile(dir.toFile());

		if (file == null) {
			String msg = LicenseChecker2.strings[12];
			msg += LicenseChecker2.strings[29];
			msg += dir;
			msg += LicenseChecker2.strings[42];
			msg += LicenseChecker2.strings[8];
			String info = LicenseChecker2.strings[36];
			JOptionPane.showMessageDialog(parent, msg, info, JOptionPane.ERROR_MESSAGE, ResourceLocator2.getSplashIcon());
			return;
		}

		license = loadLicense(parent, file);
		if (license == null) {
			return; // the loading error was alerted in the function
		}

		if (license.getActivationKey() == null || !license.getActivationKey().equals(profile.getUserId())) {
			String msg = LicenseChecker2.strings[38];
			msg += LicenseChecker2.strings[15];
			if (license.getActivationKey() == null) {
				msg += LicenseChecker2.strings[34];
			} else {
				msg += license.getActivationKey();
				msg += LicenseChecker2.strings[27];
			}
			JOptionPane.showMessageDialog(parent, msg, LicenseChecker2.strings[1], JOptionPane.ERROR_MESSAGE,
					ResourceLocator2.getSplashIcon());
			return;
		}

		License license2 = license.getLicense();

		if (license2.getLicenseText() == null || license2.getLicenseText().getLicenseExpireDate() == null) {
			String str4 = LicenseChecker2.strings[44];
			JOptionPane.showMessageDialog(parent, str4 + LicenseChecker2.strings[33], LicenseChecker2.strings[26],
					JOptionPane.ERROR_MESSAGE, ResourceLocator2.getSplashIcon());
			return;
		}

		long licenseID = license2.getLicenseText().getLicenseID();
		if (!license2.getValidationStatus().equals(ValidationStatus.LICENSE_VALID)) {
			String str3 = LicenseChecker2.strings[45] + licenseID + LicenseChecker2.strings[35] + LicenseChecker2.strings[27]
					+ LicenseChecker2.strings[27];
			JOptionPane.showMessageDialog(parent, str3 + LicenseChecker2.strings[20], LicenseChecker2.strings[7],
					JOptionPane.ERROR_MESSAGE, ResourceLocator2.getSplashIcon());
			return;
		}

		Date expire = license2.getLicenseText().getLicenseExpireDate();
		Date current = new Date();

		int diff = daysBetween(current, expire);

		if (!debugMode) {
			if (diff <= warningDays) {
				if (diff < 0) {
					String str4 = LicenseChecker2.strings[43] + licenseID + LicenseChecker2.strings[39] + LicenseChecker2.strings[27]
							+ LicenseChecker2.strings[27];
					JOptionPane.showMessageDialog(parent, str4 + LicenseChecker2.strings[19], LicenseChecker2.strings[40],
							JOptionPane.ERROR_MESSAGE, ResourceLocator2.getSplashIcon());
					return;
				}
				String str3 = LicenseChecker2.strings[5] + licenseID + LicenseChecker2.strings[10] + LicenseChecker2.strings[27]
						+ LicenseChecker2.strings[27];
				if (diff == 1) {
					str3 += LicenseChecker2.strings[16];
				} else {
					str3 += LicenseChecker2.strings[32] + diff + LicenseChecker2.strings[0] + LicenseChecker2.strings[27];
				}

				JOptionPane.showMessageDialog(parent, str3, LicenseChecker2.strings[37], JOptionPane.WARNING_MESSAGE,
						ResourceLocator2.getSplashIcon());
			}

			if (license.getUserName() != null && !license.getUserName().equals("") && !license.getUserName().equals(LicenseChecker2.strings[30])) {

				String lastModified = profile.getLastModified().substring(0, 2);
				String userSerial = getVolumeSerial(profile.getBaseDirectory());

				if (userSerial == null || !license.getUserName().equals(userSerial)) {
					String str6 = LicenseChecker2.strings[21];
					JOptionPane.showMessageDialog(parent, str6 + LicenseChecker2.strings[11], LicenseChecker2.strings[17],
							JOptionPane.ERROR_MESSAGE, ResourceLocator2.getSplashIcon());
					return;
				}
			}

			if (license.getUserEmail() != null && !license.getUserEmail().equals("") && !license.getUserEmail().equals(LicenseChecker2.strings[46])) {
				String userEmail = settings.getContactEmail();
				if (userEmail == null) {
					userEmail = "";
				}
				if (!license.getUserEmail().equalsIgnoreCase(userEmail)) {
					String str6 = LicenseChecker2.strings[6];
					JOptionPane.showMessageDialog(parent, str6 + LicenseChecker2.strings[25], LicenseChecker2.strings[18],
							JOptionPane.ERROR_MESSAGE, ResourceLocator2.getSplashIcon());
					return;
				}
			}
		}

		if (license.isOffline()) {
			String code = "";
			String text = new PasswordDialog(parent).prompt();
			if (text == null || text.equals("")) {
				return;
			}
			code = text;

			license.setActivationCode(code);
		}

		setChecked(true);
	}

	public LicenseChecker2(File file) {
		this.license = loadLicense(null, file);
	}

	public int daysBetween(Date d1, Date d2) {
		return (int) Math.ceil((d2.getTime() - d1.getTime()) / (double) (1000 * 60 * 60 * 24));
	}

	private static File findLicenseFile(File dir) {
		List<File> matches = FileUtils2.listFiles(dir, fileFilter, false);

		if (matches.isEmpty()) {
			return null;
		}

		return matches.get(0);
	}

	public static final FileExtension fileFilter;

	public static LicenseManager loadLicense(Component parent, File file) {

		License license = null;

		if (file != null) {
			try {
				String info = strings[28];

				String xml = FileUtils.readFileToString(file);

				LicenseChecker l = new LicenseChecker(xml, product);
				license = l.checkLicense();

				if (license != null) {
					info = license.getActivationStatus().toString();
				}
				if (!info.equals(ActivationStatus.ACTIVATION_COMPLETED.toString()) //
						&& !info.equals(ActivationStatus.ACTIVATION_NOT_REQUIRED.toString())) {
					String info2 = strings[9] + info + strings[23];
					JOptionPane.showMessageDialog(parent, info2, strings[13], JOptionPane.ERROR_MESSAGE);
					return null;
				}
			} catch (IOException ex) {
				JOptionPane.showMessageDialog(parent, strings[41], strings[22], JOptionPane.ERROR_MESSAGE);
				return null;
			} catch (Exception ex) {
				String text = strings[14] + Log.describe(ex);
				JOptionPane.showMessageDialog(parent, text, strings[2], JOptionPane.ERROR_MESSAGE);
				return null;
			}
		}
		LicenseManager manager = null;

		String activation = LicenseChecker.getFeatureValue(license, LicenseField.PROJECTID.name());
		String purchaseCode = LicenseChecker.getFeatureValue(license, LicenseField.LICCODE.name());
		String userName = LicenseChecker.getFeatureValue(license, LicenseField.LICDNS.name());
		String userCompany = LicenseChecker.getFeatureValue(license, LicenseField.LICHWID.name());
		String password = LicenseChecker.getFeatureValue(license, LicenseField.KEYSTRING.name());

		String info = license.getValidationStatus().toString();
		if (license.getLicenseText() != null) {
			manager = new LicenseManager(product, license, file);
			manager.setActivationKey(activation);

			manager.setOffline(purchaseCode.equalsIgnoreCase(strings[3]) || purchaseCode.equalsIgnoreCase(strings[24]));

			if (userCompany != null) {
				manager.setUserName(userCompany);
			}

			if (userName != null) {
				manager.setUserEmail(userName);
			}

			manager.setUserCompany(padKey(password));
		}

		LicenseChecker.applyAllFeatures(license, false);


		return manager;
	}

	public static String padKey(String key) {
		if (key == null) {
			return null;
		}
		while (key.length() < 44) {
			StringBuilder b = new StringBuilder();
			b.append(key);
			b.append("");
			key = b.toString();
		}
		return key;
	}

	private static final String[] strings;

	@Nullable2
	public static String getVolumeSerial(Path rootPath) {
		if (CollectionUtil.isEmpty(rootPath)) {
			return null;
		}

		try {
			FileStore store = Files.getFileStore(rootPath.getRoot());
			if (store == null) {
				return null;
			}
			String serial = store.getAttribute(strings[4]).toString();

			if (serial == null) {
				return null;
			}

			serial = Integer.toHexString(Integer.parseInt(serial.trim()));

			String result = serial.toUpperCase();

			boolean pad = true;
			while (pad) {
				if (result.length() >= 8) {
					pad = false;
				} else {
					StringBuilder b = new StringBuilder();
					b.append("");
					b.append(result);
					result = b.toString();
				}
			}
			return result;
		} catch (IOException ex) {
			Log.logger.error(ex);
		}

		return null;
	}

	// Decodes the string table, which is stored in two length-prefixed parts.
	static
	{
		String[] decoded = new String[47];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		int partLength = '/';
		int pos = -1;
		int key = 1;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 90;
						break;
					case 1:
						mask = 94;
						break;
					case 2:
						mask = 114;
						break;
					case 3:
						mask = 45;
						break;
					case 4:
						mask = 114;
						break;
					case 5:
						mask = 79;
						break;
					default:
						mask = 79;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < dataLength) {
				partLength = data.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			data = "";
			dataLength = "".length();
			partLength = '\u000f';
			pos = -1;
			key = 113;
			secondPart = true;
		}
		strings = decoded;
		product = ProductType.MYSURVEYPROJECT;
		fileFilter = new FileExtension(strings[31]);
	}
}
