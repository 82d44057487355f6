/*
 * A popup menu owned by a folder button. Whenever it is hidden, it clears the owner's popup field
 * if that field still points at it. Errors raised while showing or hiding are logged rather than
 * thrown.
 */
package unnamed;

import javax.swing.JPopupMenu;

class ContextMenu extends JPopupMenu {
	final BlinkingFolderButton owner;
		 ContextMenu(final BlinkingFolderButton owner) {
			 super();
			this.owner = owner;
		}
		@Override
		public void setVisible(final boolean visible) {
			try {
				super.setVisible(visible);
			} catch (final Exception e) {
				Logs.log.error(clazz2);
				Logs.log.error(Logs.describe(e));
			}
			// The identity check leaves the field alone when the owner has since moved on to
			// another popup.
			if (!visible && owner.popup == this) {
				
				owner.popup = null;
			}
		}

		private static final String clazz2 = decode("", 92);

		// Decodes a packed string
		private static String decode(final String packed, final int key) {
			final char[] chars = packed.toCharArray();
			int index = 0;
			do {
				final int mask;
				switch (index % 7) {
				case 0: mask = 75; break;
				case 1: mask = 58; break;
				case 2: mask = 48; break;
				case 3: mask = 55; break;
				case 4: mask = 62; break;
				case 5: mask = 12; break;
				default: mask = 24; break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			return new String(chars).intern();
		}


	}
