/*
 * Box editor shown in a popup. Two vector editors move the box's center and change its size. Each
 * edit builds a new BoundingBox2 and passes it to setCurve, which stores it and hands a copy to
 * every registered listener. Toggle clicks also resend the current box. Showing the panel
 * registers it as a key filter with the shared AppContext2 and opens a JPopupMenu over the owner
 * component; hiding it unregisters the filter and closes the popup.
 */
package unnamed;

import geometry.Point3dExt;
import geometry.Vector3dExt;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class CurveEditorPanel extends JPanel implements KeyFilter
{

	private Component owner;
	private JPopupMenu popup;
	/**
	 * Edits replace this box through setCurve rather than changing it in place.
	 */
	private BoundingBox2 curve = new BoundingBox2();
	
	/**
	 * A copy-on-write list lets listeners be added or removed while notifyListeners is iterating,
	 * without a ConcurrentModificationException.
	 */
	private final List<Consumer<BoundingBox2>> listeners = new CopyOnWriteArrayList<Consumer<BoundingBox2>>();
	private JCheckBox toggle;
	private JTextField textField;
	private static final String[] labels;

	// decodes the stored captions chunk by chunk
	static
	{
		String[] decoded = new String[13];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\r';
		int position = -1;
		int key = 126;
		boolean lastPart = false;
		while ( true )
		{
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			// the first character is processed before the length is checked
			do
			{
				int mask;
				switch ( index % 7 )
				{
					case 0:
						mask = 110;
						break;
					case 1:
						mask = 23;
						break;
					case 2:
						mask = 12;
						break;
					case 3:
						mask = 11;
						break;
					case 4:
						mask = 105;
						break;
					case 5:
						mask = 81;
						break;
					default:
						mask = 86;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while ( index < chars.length );
			
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if ( position < dataLength )
			{
				chunkLength = data.charAt(position);
				continue;
			}
			if ( lastPart )
				break;
			
			data = "";
			dataLength = data.length();
			chunkLength = '\u001b';
			position = -1;
			key = 70;
			lastPart = true;
		}
		labels = decoded;
	}

	/**
	 * Queues a MainWindow2 to run on the Swing event thread.
	 */
	public static void main(String[] args)
	{
        EventQueue.invokeLater(new MainWindow2());
	}

	public CurveEditorPanel(Component owner, BoundingBox2 curve, boolean checked)
	{
		// Uses a default title taken from the label table.
		this(owner, labels[9], curve, checked);
	}
	
	public CurveEditorPanel(Component owner, String title, BoundingBox2 curve, boolean checked)
	{
		this.owner = owner;
		
		// With no box given, starts from the cube spanning -1 to 1 on each axis, by extending an
		// empty box to two opposite corners. No listeners are registered yet, so the setCurve
		// branch notifies nobody either.
		if ( curve == null )
		{
			this.curve.extendTo(-1.0, -1.0, -1.0);
			this.curve.extendTo(1.0, 1.0, 1.0);
		}
		else
			this.setCurve(curve);
		
		this.setBorder(BorderFactory.createTitledBorder(
				BorderFactory.createEmptyBorder(5, 5, 5, 5), title));
		this.setLayout(new MigLayout("", labels[3], labels[2]));
		
		{
			// Center editor: seeded with the current center, and each edit moves the box through
			// translateCurve.
			Vector3Editor ed = new Vector3Editor(labels[1]);
			ed.setValue(this.curve.getCenter());
			ed.addListener(this::translateCurve);
			this.add( ed, labels[0]);
		}
		
		{
			// Size editor: seeded with the box's extent, and each edit rebuilds the box around the
			// current center through scaleCurve.
			Vector3Editor ed = new Vector3Editor(labels[10], false);
			ed.addListener(this::scaleCurve);
			ed.setVector(this.curve.getSize());
			this.add( ed, labels[5]);
		}
		
		{		
			// A disabled checkbox with no listener attached; it only displays its label.
			final JCheckBox cb = new JCheckBox(labels[8]);
			cb.setEnabled(false);
			this.add(cb, labels[11]);
		}
		
		{
			this.toggle = new JCheckBox(labels[4], checked);
			this.add(this.toggle, labels[6]);
		}
		
		{
			this.textField = new JTextField();
			this.textField.setText(labels[7]);
			this.add(textField, labels[12]);
			this.textField.setColumns(10);
		}
		
		// Toggle clicks resend the unchanged box to listeners, which can then query isChecked.
		this.toggle.addActionListener(this::onToggleChanged);
	}
	
	/**
	 * Listeners run on the calling thread while this lock is still held.
	 */
	private synchronized void setCurve(BoundingBox2 curve)
	{
		this.curve = curve;
		notifyListeners();
	}
	
	private void onToggleChanged(ActionEvent e)
	{
		notifyListeners();
	}
	
	/**
	 * Calls copy() on the current box once for each listener instead of passing the field itself.
	 */
	private void notifyListeners()
	{
		Iterator<Consumer<BoundingBox2>> i = this.listeners.iterator();
		while ( i.hasNext() )
		{
			Consumer<BoundingBox2> f = i.next();
			f.accept(curve.copy());
		}
	}

	public boolean addListener(Consumer<BoundingBox2> e)
	{
		return this.listeners.add(e);
	}
	
	public boolean removeListener(Consumer<BoundingBox2> e)
	{
		return this.listeners.remove(e);
	}
	
	/**
	 * Moves both corners by one vector, taken from the old center and the new point p, and
	 * rebuilds the box from the moved corners.
	 */
	private void translateCurve(Point3dExt p)
	{
		BoundingBox2 curve = new BoundingBox2();

		Vector3dExt v = Geometry2.difference(this.curve.getCenter(), p);

		Point3dExt p1 = this.curve.getMax();
		curve.include( Geometry2.add(this.curve.getMin(), v));
		curve.include( Geometry2.add(p1, v));

		setCurve(curve);
	}
	
	/**
	 * Uses p as the full size. The vector is scaled by 0.5, then combined with the current center
	 * through Geometry2.subtract and Geometry2.add to give the new box's two corners.
	 */
	private void scaleCurve(Point3dExt p)
	{
		BoundingBox2 curve = new BoundingBox2();

		Point3dExt p1 = this.curve.getCenter();
		Vector3dExt v = new Vector3dExt(p);
		v.scale(0.5);
		Point3dExt p2 = Geometry2.add(p1, v);
		
		curve.include( Geometry2.subtract(p1, v));
		curve.include(p2);

		setCurve(curve);	
	}
	
	public boolean isChecked()
	{
		return this.toggle.isSelected();
	}

	@Override
	public void setVisible(boolean b)
	{
		AppContext2 context = AppContext2.getInstance();
		if ( b )
		{
			// The key filter is registered before the owner check, so it stays registered even
			// when no popup opens.
			if ( context != null )
				context.addKeyFilter(this);
			
			Component comp = this.owner;
			// getLocationOnScreen needs a showing component, so without a visible owner the panel
			// is not shown at all.
			if ( comp == null || !comp.isVisible() )
				return;
	
			Point p = comp.getLocationOnScreen();
			// Each show creates a new popup, and this panel is its only item.
			this.popup = new JPopupMenu();
			this.popup.add(this);
			this.popup.show(comp, p.x + 5, p.y + 5);
			this.popup.addPopupMenuListener(new PopupCloseListener(this));
		}
		else
		{
			if ( context != null )
				context.removeKeyFilter(this);
			
			// Hiding only closes a popup that already exists. The field is not cleared, so a later
			// hide closes the same popup again.
			if ( this.popup != null )
				this.popup.setVisible(false);
		}
	}
	
	@Override
	public boolean accepts(KeyEvent e)
	{
		// Every key passes the filter except Escape.
		return !(e.getKeyCode() == KeyEvent.VK_ESCAPE);
	}
}
