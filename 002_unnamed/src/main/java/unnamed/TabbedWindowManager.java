/*
 * Keeps a static, synchronized map of named pages and shows them as tabs in one frame. addPage and
 * addPages fill the map. getInstance makes the single manager from the map on its first call, then
 * builds the frame and its tabs on every call. The manager also listens to its own frame: it adds
 * a key filter to AppContext2 while the frame has focus and removes it when focus leaves or the
 * window closes.
 */
package unnamed;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;

public class TabbedWindowManager extends WindowAdapter {
    private JFrame frame;
    private KeyFilter focusFilter = KeyFilter.forConstant(true);
    private static TabbedWindowManager instance;
    private static Map<String, JComponent> pages;

    public TabbedWindowManager(Map<String, JComponent> pageMap) {
        // Copies the map entries once, at construction; tab order follows the map's iteration
        // order, which a HashMap does not fix.
        pageMap.entrySet().stream().map(entry -> new PageEntry(entry.getKey(), entry.getValue())).forEach(tabs::add);
    }

    public static void addPages(String tabName, ComponentProvider[] providers) {
        // Builds a single panel from all the providers and registers it under one tab name.
        JComponent component = PropertyEditors.createPanel(providers);
        addPage(tabName, component);
    }

    private static boolean isPageEnabled(String string) {
        return false;
    }

    /**
     * Stores the page even when no manager exists yet, so pages can be registered before
     * getInstance is called.
     */
    public static void addPage(String title, JComponent component) {
        TabbedWindowManager.pages.put(title, component);
        if (instance != null) {
            instance.onPageAdded(title, component);
        }

    }

    public static Map<String, JComponent> getPages() {
        return TabbedWindowManager.pages;
    }

    private void onPageAdded(String title, JComponent component) {
    }

    public static JFrame getInstance() {
        if (TabbedWindowManager.instance == null) {
            TabbedWindowManager.instance = new TabbedWindowManager(TabbedWindowManager.pages);
        }
        return TabbedWindowManager.instance.buildFrame();
    }

    private JFrame buildFrame() {
        int[] counters1 = Stopwatch.getCachedMap();
        // The frame is reused across calls until windowClosing disposes it and clears this field.
        if (frame == null) {
            frame = new JFrame(new LocalizedMessage(title).toString());
            frame.addWindowListener(this);
            frame.addWindowFocusListener(this);
        }

        // Each call sets a new tabbed pane as the content, built from the entries copied at
        // construction.
        JTabbedPane tabbedPane = new JTabbedPane();

        int[] counters2 = counters1;
        Iterator iterator;
        boolean checkHasNext;
        // with counters present the first entry is taken before hasNext() is checked
        for (iterator = tabs.iterator(), checkHasNext = (counters2 == null); !checkHasNext || iterator.hasNext(); ) {
            PageEntry ds = (PageEntry) iterator.next();
            tabbedPane.addTab(new LocalizedMessage(ds.key).toString(), ds.component);
            checkHasNext = true;
        }

        this.frame.setContentPane(tabbedPane);
        frame.setVisible(true);
        frame.pack();

        return frame;
    }

    @Override
    public void windowGainedFocus(WindowEvent e) {
        AppContext2.keyFilters().addKeyFilter(focusFilter);
    }

    @Override
    public void windowOpened(WindowEvent ex) {
        AppContext2.keyFilters().addKeyFilter(focusFilter);
    }

    @Override
    public void windowActivated(WindowEvent e) {
        AppContext2.keyFilters().addKeyFilter(focusFilter);
    }

    @Override
    public void windowLostFocus(WindowEvent e) {
        AppContext2.keyFilters().removeKeyFilter(focusFilter);
    }

    @Override
    public void windowClosing(WindowEvent e) {
        AppContext2.keyFilters().removeKeyFilter(focusFilter);
        frame.dispose();
        // Clearing the field makes the next buildFrame create a new frame.
        frame = null;
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
        AppContext2.keyFilters().removeKeyFilter(focusFilter);
    }

    private final List<PageEntry> tabs = new ArrayList<>();
    private static final String title;

    static {
        // Each character is XORed with a key chosen by its position modulo 7, and the result is
        // interned as the frame title.
        char[] s = "".toCharArray();
        int e = s.length;
        for (int i = 0; e > i; ++i) {
            s[i] = (char) (s[i] ^ (4 ^ (i % 7 == 0 ? 11 :
                    i % 7 == 1 ? 22 :
                            i % 7 == 2 ? 111 :
                                    i % 7 == 3 ? 28 :
                                            i % 7 == 4 ? 103 :
                                                    i % 7 == 5 ? 77 : 25)));
        }
        title = new String(s).intern();
        // The page map is created here; Java runs this initializer before any static method, so
        // addPage always finds the map.
        pages = Collections.synchronizedMap(new HashMap<>());
    }

}
