/*
 * Static Swing frame helpers: switching a frame's decoration, showing or hiding its menu bar, and
 * reading decoration while tolerating a null frame.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

public class FrameUtil {
	private FrameUtil()
	{}
	public static boolean setUndecoratedSafely(@NonNull JFrame f, boolean flag)
	{
		// Swing allows setUndecorated only on a non-displayable frame, so a displayable frame is
		// disposed first and shown again afterwards.
		boolean modus = f.isDisplayable();
		if (modus)
			f.dispose();

		boolean fullscreen = flag;
		if (fullscreen)
		{
			f.setExtendedState(JFrame.MAXIMIZED_BOTH|JFrame.MAXIMIZED_HORIZ|JFrame.MAXIMIZED_VERT);

		}


		f.setUndecorated(flag);
		if (modus)
			f.setVisible(true);

		return flag;
	}
	public static void setMenuBarVisible(JFrame appContext, boolean flag)
	{
		JMenuBar menubar = appContext.getJMenuBar();
		// A frame without a menu bar is left untouched.
		if (menubar!=null)
			menubar.setVisible(flag);

	}
	public static boolean isUndecorated(@Nullable2 javax.swing.JFrame f)
	{
		return f == null ? false : f.isUndecorated();
	}

}
