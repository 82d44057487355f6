/*
 * Attaches a model item to the controller's cell list as a new cell and makes that cell current.
 * addChildNode returns early when the frame or its controller is null, or when the model already
 * carries the property keyed by strings[1]. Otherwise it stamps a child id on the model and wraps
 * the model in a ColumnCell whose view is the session's own. It adds the cell to the list and the
 * view only if the list does not already contain it. The static block fills the strings table once
 * at class load, before addChildNode can read it.
 */
package unnamed;

import java.util.List;

public class NodeFactory {

	// DEFINE STRINGS

	private static final String[] strings;

    // decodes the packed strings; each part is preceded by its length
    static {
         // Each segment is rewritten char by char with a key chosen by the index mod 7, interned,
         // and stored in the next slot of results. The char right after a segment gives the length
         // of the following one, and the loop stops once the position reaches the end.
         String[] results = new String[2];
         int count = 0;
         String stringPart = "";
         int length = stringPart.length();
         char stringBreak = 25;
         int nextPos = -1;
         while (true) {
              nextPos++;
              char[] stringChars = stringPart.substring(nextPos, nextPos + stringBreak).toCharArray();
              int i = 0;
              do {
                   char c = stringChars[i];
                   switch (i % 7) {
                   case 0: c ^= 101 ^ 43; break;
                   case 1: c ^= 101 ^ 118; break;
                   case 2: c ^= 101 ^ 25; break;
                   case 3: c ^= 101 ^ 83; break;
                   case 4: c ^= 101 ^ 97; break;
                   case 5: c ^= 101 ^ 73; break;
                   default: c ^= 101 ^ 56; break;
                   }
                   stringChars[i] = c;
                   i++;
              } while (i < stringChars.length);
              results[count++] = new String(stringChars).intern();
              if ((nextPos += stringBreak) >= length)
                   break;
              stringBreak = stringPart.charAt(nextPos);
         }
         strings = results;
    }

	// STATIC METHODS

	public static void addChildNode(MainFrame4 mf,
		Item3 model) {
		if(mf == null)
			return;
		Session s = mf.getController();
		if(s == null)
			return;
		mf.getConfig();
		List<ColumnCell> list = (List) s.getCells();
		ItemView str = s.getItemView();
		String id = (String) model.getProperty(strings[1]);
		if(id != null)
			return;
		String name = "";
		// Concatenation runs left to right, so the size and the 1 are appended as separate text:
		// with 3 cells the id is "31", not "4".
		String childId = name + (name.equals("") ? "" : "")
			+ list.size() + 1;
		model.setProperty(strings[0], childId , false);
		// The cell is built over a fresh ItemView on the same source, and setView then points it
		// at the session's current view.
		ColumnCell desc = new ColumnCell(new ItemView(s
			.getItemView().getSource()));
		desc.setItem(model);
		desc.setLabel(model.getLabel());
		desc.setView(str);
		if(model == null)
			return;
		// This depends on ColumnCell's equality. A matching cell is not added again, but it is
		// still made current below.
		if(!list.contains(desc)) {
			list.add(desc);
			// insert Node
			str.addCell(desc);
		}
		s.setCurrentCell(desc);
	}
}
