/*
 * Action that asks the user for one file to save to and writes the bound source's text form, built
 * by ModelExporter, into it. The chooser gets one extension filter built from the class's three
 * static strings, and when no file is chosen the method returns before anything is exported or
 * written.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.stage.FileChooser.ExtensionFilter;

import javax.swing.AbstractAction;


class SaveFileAction extends AbstractAction {
	private static final String[] strings;	
	final ObjectSettingsBuilder owner;
	private final Bindable source;

	SaveFileAction(ObjectSettingsBuilder owner, String name, Bindable source) {
		super(name);
		this.owner = owner;
		this.source = source;
	}

	@Override
	public void actionPerformed(ActionEvent ignored) {
		List<ExtensionFilter> filters = new ArrayList<>();
		// ExtensionFilter takes a description and then extension patterns, so strings[2] labels
		// the filter and strings[0] is its pattern.
		filters.add(new ExtensionFilter(strings[(2)], strings[(0)]));
		FileSelection fs = FileChooserFactory.create(ChooserMode.SAVE_ONE, null, strings[(1)], filters);
		if (!fs.hasFile())
			return;
		File f = fs.getFirstFile();
		final String text = ModelExporter.toText(source); 
		TextUtils.writeToFile(text, f);
	}
	static {
		{
			// Three slots, so the packed text can hold at most three chunks before index runs past
			// the array.
			strings  = new String[3];
			int index  = 0;
			{
				// packed chunks, each preceded by its length except the first
				final String packed = "";
				final int packedLength = packed.length();
				// pos starts at -1 so the pre-increment below gives 0 for the first chunk, whose
				// length is fixed at 5.
				for(int pos=-1, chunkLength = 5;;) {
					{
						final char[] chars = packed.substring(++pos, pos+chunkLength).toCharArray();
	final int length = chars.length;
	for (int i = 0, j = 0, key = 96; i<length; i = ((i + 1) | 0), j = ((j + 1) | 0)) {
		switch (j % 7) {
			case 0: 
			{ 
 chars[(i)] ^= ((key ^ (104))); break; 
}
			case 1: 
			{ 
 chars[(i)] ^= ((key ^ (43))); break; 
}
			case 2: 
			{ 
 chars[(i)] ^= ((key ^ (34))); break; 
}
			case 3: 
			{ 
 chars[(i)] ^= ((key ^ (97))); break; 
}
			case 4: 
			{ 
 chars[(i)] ^= ((key ^ (44))); break; 
}
			case 5: 
			{ 
 chars[(i)] ^= ((key ^ (65))); break; 
}
			default: 
			{ 
 chars[(i)] ^= ((key ^ (61))); break; 
}
		}
	}
	strings[(index++)] = (new String(chars).intern());
					}
					// After a chunk, pos points at the next length character; for example the
					// first chunk spans 0 to 4, the next length sits at 5, and the pre-increment
					// then starts that chunk at 6.
					if ((pos += chunkLength) < packedLength) {
						chunkLength = packed.charAt(pos);
					} else {
						break;
					}
				}
			}
		}
	}
}
