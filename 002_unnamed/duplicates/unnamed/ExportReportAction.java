package unnamed;

import java.awt.event.ActionEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class ExportReportAction extends AbstractAction
{
	final MainFrame owner;
	private static final String[] messages;

	static {
		// decode the two packed, length-prefixed message literals
		String[] decoded = new String[20];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		int segmentLength = '\u0004';
		int pos = -1;
		int key = 43;
		boolean secondPart = false;
		while (true) {
			pos++;
			char[] chars = packed.substring(pos, pos + segmentLength).toCharArray();
			int i = 0;
			do {
				int mask;
				switch (i % 7) {
				case 0:
					mask = 51;
					break;
				case 1:
					mask = 59;
					break;
				case 2:
					mask = 27;
					break;
				case 3:
					mask = 82;
					break;
				case 4:
					mask = 105;
					break;
				case 5:
					mask = 45;
					break;
				default:
					mask = 89;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
				i++;
			} while (i < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += segmentLength) < packedLength) {
				segmentLength = packed.charAt(pos);
				continue;
			}
			if (secondPart) {
				break;
			}
			packed = "";
			packedLength = "".length();
			segmentLength = '\u0004';
			pos = -1;
			key = 119;
			secondPart = true;
		}
		messages = decoded;
	}

	ExportReportAction(MainFrame owner, String name) {
		super(name);
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (owner.controller == null) {
			return;
		}
		Path suggestedPath = FileChooserDialog2.showFileChooser(
				LocalizedMessage.format(messages[12], new Object[0]),
				null,
				messages[9],
				AppContext5.getMainFrame().getComponent(),
				0,
				null,
				true);
		if ((suggestedPath != null) && (!FileUtil.isValidDirectory(suggestedPath.getParent()))) {
			suggestedPath = null;
		}
		if (suggestedPath == null) {
			return;
		}
		String baseName = suggestedPath.toFile().getAbsolutePath();
		String extension = messages[13];
		if (baseName.endsWith(extension)) {
			baseName = baseName.substring(0, baseName.length() - extension.length());
		}
		Map<String,String> headers = new LinkedHashMap<String,String>();
		headers.put(messages[18], messages[0]);
		headers.put(messages[4], messages[10]);
		headers.put(messages[14], messages[17]);
		headers.put(messages[2], messages[5]);
		headers.put(messages[8], messages[6]);
		File outFile = new File(baseName + extension);
		try(BufferedWriter writer = new BufferedWriter(new FileWriter(outFile))) {
			String headerLine = String.join((CharSequence) "", headers.values());
			writer.write(headerLine + "\n");
			List<Mesh> meshes = owner.controller.getMeshes();
			if (!CollectionUtil.isEmpty(meshes)) {
				for (Mesh m : meshes) {
					List<String> row = new ArrayList<String>();
					String name = m.getName();
					row.add(name != null ? name : "");
					String pct1 = String.format(messages[19], 100.0 * m.getPrimaryRatio());
					row.add(pct1 != null ? pct1 : "");
					String pct2 = String.format(messages[16], 100.0 * m.getSecondaryRatio());
					row.add(pct2 != null ? pct2 : "");
					String pct3 = String.format(messages[16], 100.0 * m.getTertiaryRatio());
					row.add(pct3 != null ? pct3 : "");
					String desc = m.describe(false);
					row.add(desc != null ? desc : "");
					String line = String.join((CharSequence) "", row);
					writer.write(line + "\n");
				}
			}
		} catch (IOException e1) {
			Log.logger.error(messages[15] + Log.describe(e1));
			return;
		}
		Log.logger.info(messages[1] + outFile);
		Path parentDir = outFile.toPath().getParent();
		String msg = LocalizedMessage.format(messages[3], new Object[0])
				+ parentDir + "\n"
				+ LocalizedMessage.format(messages[11], new Object[0]);
		int choice = JOptionPane.showConfirmDialog(owner, msg, messages[7], 0);
		if (choice == 0) {
			BrowserLauncher.open(parentDir);
		}
	}
}
