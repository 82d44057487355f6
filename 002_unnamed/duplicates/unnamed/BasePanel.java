package unnamed;

import annotations.Nullable2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/** Base for panels that show a current target and refresh their view when it changes.
 */
public abstract class BasePanel extends JPanel implements ActionListener
{
	protected static final String lookupKey;
	protected Context3 current;
	protected boolean dirty;
	/** Prevents event handling while view is changing. */
	private boolean busy;
	protected AppContext2 owner=null;
	protected static Map<Class<? extends Context3>, Handler> handlers;
	private static String[] strings;
	private static final String[] messages;
	static {
		// decodes the class's string table
		String[] decoded = new String[2];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0007';
		int pos = -1;
		setStrings(null);
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 10;
						break;
					case 1:
						mask = 32;
						break;
					case 2:
						mask = 10;
						break;
					case 3:
						mask = 44;
						break;
					case 4:
						mask = 100;
						break;
					case 5:
						mask = 64;
						break;
					default:
						mask = 55;
						break;
				}
				chars[k] = (char) (chars[k] ^ (90 ^ mask));
				k++;
			} while (k < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			break;
		}
		messages = decoded;
		lookupKey = messages [0];
		handlers = new HashMap<>();
	}
	/**
	 * @return the owner
	 */
	public AppContext2 getOwner() {
		return owner;
	}
	public synchronized void setBusy(boolean value) {
		busy = value;
	}
	public boolean isBusy() {
		return busy;
	}
	public void setCurrent(@Nullable2 Context3 value)
	{
		Context3 now = value;
		if (null != value) {
			Context3 prev = this.current;
			now=resolveTarget(value);
			if (prev!=null &&
				prev == now) return;
		}
		this.current = now;
		markDirty();
	}
	public void markDirty() {
		dirty = true;
	}
	/** Replaces a target whose delegate is a compound node by that node, with its list assembly cleared. */
	private Context3 resolveTarget(final Context3 target) {
		Context3 value = target;
		if (value instanceof Identifiable) {
			Identifiable key = ((Identifiable) value).getDelegate();
			if (key instanceof MutableCompoundNode) {
				MutableCompoundNode obj = (MutableCompoundNode) key;
				obj.setProperty((PropertyKey) ListKeys.LIST_ASSEMBLY, (Object) null);
				value=obj;
			}
		}
		return value;
	}
	public boolean replaceIfCurrent(Context3 existing, Context3 replacement) {
		if (current == existing) {
			setCurrent(replacement);
			return true;
		}
		return false;
	}
	
	protected void registerHandler(Class<? extends Context3> type, Handler handler) {
		handlers.put(type, handler);
	}
	public BasePanel(AppContext2 owner)
	{
		this.dirty = false;
		this.busy = false;
		this.owner = owner;
		if (Counter2.getFlag()==0) setStrings(new String[4]);
	}
	public static JPanel createPanel() {
		
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		panel.setOpaque(true);
		panel.setPreferredSize(new Dimension(300, 100));
		JPanel v = new JPanel(new GridBagLayout());
			v.setOpaque(true);
			panel.add(v);
			String[] current=getStrings();
			v.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(""), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
				
			JLabel a = new JLabel(LocalizedMessage.format(messages[1], new Object[0]), SwingConstants.CENTER);
			a.setForeground(Color.red);
			v.add(a, UiStyles.createCellConstraints(0, 0));
			if (current != null) {
				int count = Counter2.getCount();
				count++;
				Counter2.setCount(count);
			}
		
		return panel;
	}
	public abstract void refreshView();
	@Override
	public void actionPerformed(ActionEvent event) {
	}
	/** Process target change alert.
	 * @param target
	 */
	public void onTargetChanged(Context3 target) {
		if (!isBusy() && target == current) {
			refreshView();
		}
	}
	public void onWidgetChanged(RequestContext target) {
		if (!isBusy() && target != null && !target.isFlagged() && target.getParent() == current) {
			refreshView();
		}
	}
	public void onNodeChanged(ElementSpec target) {
		if (!isBusy() && target != null && target.getSecondary() != null && target.getSecondary().getContext() == current) {
			refreshView();
		}
	}
	public void forceUpdate() {
		markDirty();
		refreshView();
	}
	/**
	 * @param strings1 the strings to set
	 */
	public static void setStrings(String[] strings1) {
		strings = strings1;
	}
	/**
	 * @return the strings
	 */
	public static String[] getStrings() {
		return strings;
	}
}
