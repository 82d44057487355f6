/*
 * Builds a modal dialog that lists one row per item name, with a separator after every row and an
 * OK button that disposes the dialog. Each row is built from the feature that the given manager
 * returns for that name. The constructor stores the item list first, then buildLayout sets the
 * size and layout and calls buildItemList, which reads that list to size its row layout and fill
 * the panel. All visible texts and layout constraints come from the static strings array, which
 * the static block fills once at class load, before any constructor can run.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Dimension;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog that shows a list of items.
 *
 */
public class ItemListDialog extends JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * Read by buildItemList during construction, so it must be set before buildLayout runs. The
	 * varargs constructor supplies a fixed-size list view of its array.
	 */
	private List<String> items; 

	public ItemListDialog(JFrame parent, LicenseManager3 manager, List<String> items2) {
		super(parent, Dialog.ModalityType.APPLICATION_MODAL);
		Counter2[] flags = FlowFlags.getFlags();

		// Assigned before buildLayout because buildItemList iterates this list; in the other order
		// the iteration would see a null list.
		this.items = items2;
		buildLayout(manager);
		if (Counter2.getCount() == 0) {
			FlowFlags.setFlags(new Counter2[4]);
		}
	}

	public ItemListDialog(JFrame parent, LicenseManager3 manager, String... items) {
		this(parent, manager, Arrays.asList(items));
	}

	


	private void buildLayout(LicenseManager3 manager) {
		Counter2[] flags = FlowFlags.getFlags();
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(strings[0]); //$NON-NLS-1$
		getContentPane().setLayout(new MigLayout("", strings[4], strings[7])); //$NON-NLS-1$
		setResizable(false);

		// With a parent, the dialog starts at the parent's origin with a cap of half the parent's
		// size. When flags is non-null the block falls through, and the fallback position 100,100
		// with a 512 by 512 cap replaces those values. pack() at the end then resizes the dialog
		// to its preferred size.
		bounds: {
			if(getParent() != null) {
				setBounds(getParent().getX(), getParent().getY(), 356, 356);
				setMaximumSize(new Dimension(getParent().getWidth()/2, getParent().getHeight()/2));
				if (flags == null) {
					break bounds;
				}
			}
			setBounds(100, 100, 356, 356);
			setMaximumSize(new Dimension(512, 512));
		}
		
		JScrollPane scrollPane = buildItemList(manager);
		
		getContentPane().add(scrollPane, strings[6]); //$NON-NLS-1$
		
		
		
		JButton btnOk = new JButton(strings[10]); //$NON-NLS-1$
		btnOk.addActionListener(actionEvent -> {
			this.dispose();
		});
		getContentPane().add(btnOk, strings[1]); //$NON-NLS-1$
		
		pack();
	}
	private JScrollPane buildItemList(LicenseManager3 manager) {
		JPanel panel = new JPanel();
		Counter2[] flags = FlowFlags.getFlags();
		StringBuilder builder = new StringBuilder();
		
		// construct row specs
		builder.append(strings[2]);
		// Row specs get one strings[5] entry per item after the strings[2] prefix. When flags is
		// set, the first entry is appended before the loop and i starts at 1, so three items still
		// give three entries.
		int i = 0;
		if (flags != null) {
			builder.append(strings[5]);
			i++;
		}
		for(; i < items.size(); i++) {
			builder.append(strings[5]);
		}
		
		panel.setLayout(new MigLayout("", strings[8], builder.toString()));
		
		// Each item takes two consecutive cell indices, one for its row and one for its separator.
		// With three items the rows get 0, 2 and 4, and the separators get 1, 3 and 5.
		int counter = 0;
		Iterator<String> iterator = items.iterator();
		// with flags set, the first entry is taken without checking hasNext
		boolean skipCheck = flags != null;
		while(skipCheck || iterator.hasNext()) {
			skipCheck = false;
			String name = iterator.next();
			Vendor3 vendor = manager.getFeature(name);

			// The row shows the feature the manager returned for this name, not the name string
			// itself.
			ItemRow row = new ItemRow(vendor);
			panel.add(row, String.format(strings[9], counter));
			counter++;

			JSeparator separator = new JSeparator();
			panel.add(separator, String.format(strings[3], counter));
			counter++;
		}
		
		JScrollPane scrollPane = new JScrollPane(panel);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		// With a parent, the scroll pane is capped at the parent's width and half its height. When
		// flags is non-null, that cap is replaced by 356 by 356, the same cap used without a
		// parent.
		if(getParent() != null) {
			scrollPane.setMaximumSize(new Dimension(getParent().getWidth(), getParent().getHeight()/2));
			if (flags == null) {
				return scrollPane;
			}
		}
		scrollPane.setMaximumSize(new Dimension(356, 356));
		return scrollPane;
	}

	/**
	 * Filled only by the static block below; the layout code reads indices 0 to 10.
	 */
	private static final String[] strings;

	// decodes the dialog's texts at class load
	static {
		String[] decoded = new String[11];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		// Length of the first chunk; each later length is read from the packed text itself, one
		// char before its chunk.
		char chunkLength = '\u001c';
		int offset = -1;
		outer: while (true) {
			int key = 5;
			offset++;
			String chunk = packed.substring(offset, offset + chunkLength);
			int stage = -1;
			while (true) {
				int mode = stage;
				int modeCopy = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int pos = 0;
				int limit = charCount;
				char[] buffer = chars;
				int currentKey = key;
				int checkEnd;
				// A chunk of one char or less is transformed before the end check. Longer chunks
				// check first, then alternate between transforming one char and testing whether
				// pos has reached the chunk length.
				if (charCount <= 1) {
					checkEnd = 0;
				} else {
					checkEnd = 1;
				}
				while (true) {
					if (checkEnd != 0) {
						int limitCopy = limit;
						char[] bufferCopy = buffer;
						int keyCopy = currentKey;
						limit = limitCopy;
						if (limitCopy <= pos) {
							String value = new String(buffer).intern();
							int limitValue = limit;
							// mode is -1 on the first pass, so the default branch stores the value
							// and moves to the next chunk. Once the first input is used up, the
							// state is reset for a second input with key 50 and stage 0. In that
							// pass, case 0 stores each value and, after the last chunk, publishes
							// the array to strings.
							switch (mode) {
								case 0:
									decoded[count++] = value;
									if ((offset += chunkLength) < packedLength) {
										chunkLength = packed.charAt(offset);
										break;
									}
									strings = decoded;
									break outer;
								default:
									decoded[count++] = value;
									if ((offset += chunkLength) < packedLength) {
										chunkLength = packed.charAt(offset);
										continue outer;
									}
									packed = "";
									packedLength = "".length();
									chunkLength = '\r';
									offset = -1;
									break;
							}
							key = 50;
							offset++;
							chunk = packed.substring(offset, offset + chunkLength);
							stage = 0;
							break;
						}
						checkEnd = 0;
						continue;
					}
					int keyValue = currentKey;
					char[] target = buffer;
					int index = pos;
					while (true) {
						char[] targetCopy = target;
						int indexCopy = index;
						int keyValueCopy = keyValue;
						char original = target[index];
						int mask;
						// Each char is XORed with the pass key combined with a mask chosen by its
						// position modulo 7; position 9, for example, uses the mask for 9 % 7 = 2.
						switch (pos % 7) {
							case 0:
								mask = 39;
								break;
							case 1:
								mask = 22;
								break;
							case 2:
								mask = 74;
								break;
							case 3:
								mask = 119;
								break;
							case 4:
								mask = 20;
								break;
							case 5:
								mask = 40;
								break;
							default:
								mask = 55;
								break;
						}
						targetCopy[indexCopy] = (char) (original ^ (keyValueCopy ^ mask));
						pos++;
						if (currentKey != 0) {
							checkEnd = 1;
							break;
						}
						keyValue = currentKey;
						target = buffer;
						index = currentKey;
					}
				}
			}
		}
	}
	        
}
