/*
 * Base frame that wraps a content panel in a scroll pane and fills it with optional upper, middle
 * and lower panels picked by flag bits. The constructor reads the project from the owner's session
 * and the settings from the project, so it needs a non-null owner. No panels exist until
 * buildLayout is called. Subclasses extend it through the after-panel hooks and onOk and onCancel,
 * which run from the stock buttons before the frame hides. Of the SequenceListener callbacks,
 * onEvent13, 15, 16 and 18 are forwarded to the listeners registered with addPanelListener. The
 * others do nothing. Layout constraints and labels come from the TEXTS table filled in the static
 * block.
 */
package unnamed;

import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.EventListenerList;

import net.miginfocom.swing.MigLayout;

/**
 * Provides protected methods for easy configuration of common functions like public methods
 * cause you want to use them.
 */
public class OptionsFrame extends JFrame implements KeyFilter, MouseListener, 
SequenceListener {
    
    /**
     * Created in buildLayout, so it is null until then; the init methods add to it and must run
     * after it exists.
     */
    protected JPanel contentPanel;
	
    protected MainFrame owner;
    
    protected Project config = null;
    
    protected AppContext3 settings = null;
    
    protected JPanel upperPanel = new JPanel();
    
    protected JPanel middlePanel = new JPanel();

    protected JPanel lowerPanel = new JPanel();
    
    /**
     * Bits can be combined: FLAG_UPPER | FLAG_LOWER, which is 0x5, builds the upper and lower
     * panels but not the middle one.
     */
    protected static final byte FLAG_UPPER = 0x1;
    
    protected static final byte FLAG_MIDDLE = 0x2;

    protected static final byte FLAG_LOWER = 0x4;
    
    protected byte flags = 0x0;

    protected JButton okButton;

    protected JButton cancelButton;

    /**
     * Holds SequenceListener entries keyed by SequenceListener.class; the forwarding onEvent
     * methods read from it.
     */
    private final EventListenerList listeners = new EventListenerList();

    private JScrollPane scrollPane;

    private static final String[] TEXTS;

    // Decodes the text table from its packed form.
    static {
        // Room for 23 entries, filled in order from two packed blocks; the TEXTS indices used
        // below refer to this order.
        String[] texts = new String[23];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = 7;
        int key = 67;
        int pos = -1;
        boolean secondPart = false;
        while (true) {
            pos++;
            // After a chunk, the character at the next position gives the next chunk's length, and
            // the pos++ at the loop top steps past it.
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                case 0:
                    mask = 60;
                    break;
                case 1:
                    mask = 88;
                    break;
                case 2:
                    mask = 45;
                    break;
                case 3:
                    mask = 47;
                    break;
                case 4:
                    mask = 29;
                    break;
                case 5:
                    mask = 12;
                    break;
                default:
                    mask = 41;
                    break;
                }
                // Each character is XORed with the block key combined with a mask that cycles
                // every seven positions.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            texts[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPart)
                break;
            // the remaining entries come from a second block with its own key
            packed = "";
            packedLength = packed.length();
            chunkLength = 4;
            key = 87;
            pos = -1;
            secondPart = true;
        }
        TEXTS = texts;
    }

    public MainFrame getMainFrame() {
        return owner;
    }
    public Project getConfig() {
        return config;
    }
    public AppContext3 getSettings() {
        return settings;
    }
    
    /**
     * True when any bit of the argument is set in flags.
     */
    protected boolean hasFlag(byte flag) {
        return (flags & flag) != 0;
    }

	public void addPanelListener(SequenceListener listener) {
		listeners.add(SequenceListener.class, listener);
	}

	public void removePanelListener(SequenceListener listener) {
		listeners.remove(SequenceListener.class, listener);
	}

	public SequenceListener[] getPanelListeners() {
		// EventListenerList returns a new array each call, empty when nothing is registered.
		return listeners.getListeners(SequenceListener.class);
	}

    /**
     * Builds no panels; the flags are only stored here and are read later by buildLayout.
     */
    public OptionsFrame(String _title, MainFrame _owner, byte flags) {
        owner = _owner;
        config = owner.getSession();
        settings = config.getContext();
        setTitle(_title);
        setAlwaysOnTop(true);
        setBounds(100, 100, 450, 300);
        this.flags = flags; 
        registerFocusHandler();
    }
    public static void main(String[] args) {
        EventQueue.invokeLater(new NoOpRunnable2());
    }
    /**
     * Each call makes a fresh contentPanel and scroll pane, replacing the content pane. The panels
     * are added in the order upper, middle, lower, and repaint(50) asks for a repaint within 50
     * ms.
     */
    public void buildLayout() {
      contentPanel = new JPanel();
      scrollPane = new JScrollPane(contentPanel);
      setContentPane(scrollPane);
      contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
      contentPanel.setLayout(new MigLayout("", TEXTS[19], TEXTS[9]));
      if(hasFlag(FLAG_UPPER))
    	  this.initUpperPanel();
      if (hasFlag(FLAG_MIDDLE))
    	  this.initMiddlePanel();
      if (hasFlag(FLAG_LOWER))
    	  this.initLowerPanel();
      this.validate();
      this.repaint(50);
    }
    /**
     * Creates and adds an upper panel to the layout. 
     */
    protected void initUpperPanel() {
    
        upperPanel.setLayout(new MigLayout("", TEXTS[6], TEXTS[4]));
        contentPanel.add(upperPanel, TEXTS[7]);
        // Hook for subclasses, called after upperPanel has been added to contentPanel.
        this.afterUpperPanel();
    }
    protected void afterUpperPanel() {
    	
    }
    /**
     * Adds a JPanel placed in the *center* of the easy window. You should use this alot
     */
    protected void initMiddlePanel() {
        middlePanel.setLayout(new MigLayout("", TEXTS[6], TEXTS[3]));
        contentPanel.add(middlePanel, TEXTS[18]);
        this.afterMiddlePanel();
    }
    protected void afterMiddlePanel() {
    	
    }
    /**
     * Creates and adds a lower panel to the easy window.
     */
    protected void initLowerPanel() {
    	
        lowerPanel.setLayout(new MigLayout("", TEXTS[1], TEXTS[2]));
        contentPanel.add(lowerPanel, TEXTS[10]);
        // Unlike the upper and middle panels, there is no after hook here; the OK and Cancel
        // buttons are added before the help button.
        this.initButtons();
        this.initHelpButton();
    }
    /**
     * Creates and adds a help button to the 'lowerPanel'
     */
    private void initHelpButton() {
        // The summary text is built once, when the lower panel is created.
        JButton _btn = ButtonFactory.create(null, 
        		TEXTS[12], 
        		TEXTS[12], 
        		TEXTS[12], 
        		TEXTS[12], 
        		TEXTS[14], 
        		null, 
                new OptionsNoOpAction(this, ""), 
                new LocalizedString(null,
                		buildSummary()), 32);
        _btn.setSelected(false);
        lowerPanel.add(_btn, TEXTS[20]);
    }

    /**
     * Builds the text handed to the help button.
     */
    public String buildSummary() {
        String appName = TEXTS[21];
        String summary = TEXTS[16] + TEXTS[22];
        // The name segment is added only when TEXTS[21] is non-null.
        if(appName!=null)
        	summary += TEXTS[17] + appName + TEXTS[11];

        summary += TEXTS[13];
        
        return summary;
    }

    /**
     * Add the two stock buttons to the lowerPanel.
     */
    protected void initButtons() {
        this.initOkButton();
        this.initCancelButton();
    }
    /**
     * Add the okButton to lowerPanel that runs onOk and hides the frame
     */
    private void initOkButton() {
        okButton = new JButton(TEXTS[0]);
        // onOk runs while the frame is still visible; the frame is then hidden, not disposed.
        okButton.addActionListener(e -> {
            onOk();
            setVisible(false);
        });
        lowerPanel.add(okButton, TEXTS[15]);
    }
    /**
     * stub to execute code when the ok button is clicked.
     */
    protected void onOk() {
    	
    }
    /**
     * Add the cancelButton to lowerPanel that runs onCancel and hides the frame 
     */
    protected void initCancelButton() {
        // Protected, so a subclass can replace the stock Cancel button while keeping OK.
        cancelButton = new JButton(TEXTS[5]);
        cancelButton.addActionListener(e -> {
            onCancel();
            setVisible(false);
        });
        lowerPanel.add(cancelButton, TEXTS[8]);
    }
    /**
     * stub to execute code when the cancel button is clicked
     */
    protected void onCancel() {
    	
    }
    private void registerFocusHandler() {
        addWindowFocusListener(new WindowFocusHandler5(this));
    }

    @Override
    public boolean matchesKey(KeyEvent e) {
        // Returns true for every key, Control included.
        switch(e.getKeyCode()) {
        case KeyEvent.VK_CONTROL:
            return true;
        default:
            return true;
        }
    }
	@Override
	public void mouseClicked(MouseEvent e) {
		
	}
	@Override
	public void mouseEntered(MouseEvent e) {
		
	}
	@Override
	public void mouseExited(MouseEvent e) {
		
	}
	@Override
	public void mousePressed(MouseEvent e) {
		
	}
	@Override
	public void mouseReleased(MouseEvent e) {
		
	}
	@Override
	public void onEvent1(TreeEvent event) {
		
	}
	@Override
	public void onEvent2(TreeEvent event) {
		
	}
	@Override
	public void onEvent3(TreeEvent event) {
		
	}
	@Override
	public void onEvent4(TreeEvent event) {
		
	}
	@Override
	public void onEvent5(TreeEvent event) {
		
	}
	@Override
	public void onEvent6(TreeEvent event) {
		
	}
	@Override
	public void onEvent7(TreeEvent event) {
		
	}
	@Override
	public void onEvent8(TreeEvent event) {
		
	}
	@Override
	public void onEvent9(TreeEvent event) {
		
	}
	@Override
	public void onEvent10(TreeEvent event) {
		
	}
	@Override
	public void onEvent11(TreeEvent event) {
		
	}
	@Override
	public void onEvent12(TreeEvent event) {
		
	}
	@Override
	public void onEvent13(TreeEvent event) {
		// The getKeys result only decides whether the first listener is called before the loop;
		// either way each listener gets the event once, in array order.
		Diagnostics[] keys = ReservationFrame.getKeys();
		SequenceListener[] panelListeners = this.getPanelListeners();
		int i = 0;
		// without keys the first listener is notified before any length check
		if (keys == null) {
			panelListeners[i].onEvent13(event);
			i++;
		}
		for (; i < panelListeners.length; i++) {
			panelListeners[i].onEvent13(event);
		}
	}
	@Override
	public void onEvent14(TreeEvent event) {
		
	}
	@Override
	public void onEvent15(TreeEvent event) {
		Diagnostics[] keys = ReservationFrame.getKeys();
		SequenceListener[] panelListeners = this.getPanelListeners();
		int i = 0;
		// without keys the first listener is notified before any length check
		if (keys == null) {
			panelListeners[i].onEvent15(event);
			i++;
		}
		for (; i < panelListeners.length; i++) {
			panelListeners[i].onEvent15(event);
		}
	}
	@Override
	public void onEvent16(TreeEvent event) {
    	// The getKeys result is discarded. getPanelListeners is called once per check and again
    	// for the loop, building a new array each time.
    	ReservationFrame.getKeys();
    	
    	if(getPanelListeners() != null && getPanelListeners().length > 0) {
	        for (SequenceListener sl : getPanelListeners()) {
	            sl.onEvent16(event);
	        }
    	}
	}
	@Override
	public void onEvent17(TreeEvent event) {
		
	}
	@Override
	public void onEvent18(TreeEvent event) {
		ReservationFrame.getKeys();
		if(getPanelListeners() != null && getPanelListeners().length > 0) {
	        for (SequenceListener sl : getPanelListeners()) {
	            sl.onEvent18(event);
	        }
    	}
	}
	@Override
	public void onEvent19(TreeEvent event) {
		
	}
	@Override
	public void onEvent20(TreeEvent event) {
		
	}
	@Override
	public void onEvent21(TreeEvent event) {
		
	}
	@Override
	public void onEvent22(TreeEvent event) {
		
	}
	@Override
	public void onEvent23(TreeEvent event) {
		
	}
}
