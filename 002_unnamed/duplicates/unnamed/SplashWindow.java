package unnamed;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Undecorated splash window showing project details and loading progress.
 *
 */
public class SplashWindow extends JFrame implements Panel, KeyFilter
{
	private static final long serialVersionUID = 1L;

	/** The application context. */
	private AppContext2 context;

	/** The resource locator. */
	static ResourceLocator resources;

	static boolean loaded = false;

	/** Progress bar located within the bottom panel. */
	private ProgressPanel progressBar;

	/** Status message displayed at the bottom of the splash. */
	private JLabel statusLabel;

	/** Stores the point where the mouse is first clicked. */
	static java.awt.Point DRAG_POINT;

	@Override
	public void setStatus(String message)
	{
		statusLabel.setText(message + " ");
	}

	@Override
	public void setProgress(double maxProgress)
	{
		int maxValue = progressBar.getProgressBar().getMaximum();
		int minValue = progressBar.getProgressBar().getMinimum();
		progressBar.getProgressBar().setValue((int) (minValue + (maxValue - minValue) * maxProgress));
	}

	@Override
	public void hideSplash()
	{
		setVisible(false);
	}

	@Override
	public boolean accepts(KeyEvent keyEvent)
	{
		return true;
	}

	public SplashWindow(AppContext2 appData, String title, ProjectFolder project)
	{
		/** Builds the window; any setup failure exits the application. */
		try
		{
			/** Sets the icon image. */
			setIconImage(Toolkit.getDefaultToolkit().getImage(ResourceLocator.getLogoUrl()));
			
			/** Sets the application context. */
			context = appData;

			/** Gets the content pane. */
			Container container = getContentPane();

			/** Closing the window exits the application. */
			setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			setTitle(title);

			/** Sets options for the splash window. */
			setUndecorated(true);

			/** Allows dragging the undecorated window with the mouse. */
			DRAG_POINT = null;
			addMouseListener(new DragStartListener(this));
			addMouseMotionListener(new WindowDragListener(this));

			getContentPane().setLayout(new MigLayout("", STRINGS[31], STRINGS[37]));

			JPanel topPanel = new JPanel();
			topPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
			topPanel.setBackground(UIManager.getColor(STRINGS[35]));
			container.add(topPanel, STRINGS[14]);
			topPanel.setLayout(new MigLayout("", STRINGS[45], STRINGS[48]));

			JPanel titlePanel = new JPanel();
			topPanel.add(titlePanel, STRINGS[29]);
			titlePanel.setLayout(new MigLayout("", STRINGS[30], STRINGS[7]));

			if (project == null)
			{
				/** Without a project there is nothing to show. */
				Log.LOGGER.error(STRINGS[39]);
				System.exit(1);
			}

			/** Sets the project name label. */
			JLabel nameLabel = new JLabel(project.getName());
			titlePanel.add(nameLabel, STRINGS[0]);
			nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
			nameLabel.setFont(new Font(STRINGS[44], Font.BOLD, 14));

			/** Sets the version and build label. */
			JLabel versionLabel = new JLabel(project.getVersion() + STRINGS[36] + project.getBuild());
			titlePanel.add(versionLabel, STRINGS[16]);
			versionLabel.setHorizontalAlignment(SwingConstants.CENTER);
			versionLabel.setFont(new Font(STRINGS[8], Font.BOLD, 14));

			/** Sets the localized build label. */
			JLabel appLabel = new JLabel(SwingLocalizedMessage.getLocalString(STRINGS[18]) + STRINGS[26] + project.getBuild());
			titlePanel.add(appLabel, STRINGS[1]);
			appLabel.setHorizontalAlignment(SwingConstants.CENTER);
			appLabel.setFont(new Font(STRINGS[8], Font.BOLD, 14));

			JPanel centerPanel = new JPanel();
			topPanel.add(centerPanel, STRINGS[46]);
			centerPanel.setLayout(new MigLayout("", STRINGS[11], STRINGS[2]));

			/** Caption for the application version. */
			JLabel appVersionLabel = new JLabel(SwingLocalizedMessage.getLocalString(STRINGS[47]));
			centerPanel.add(appVersionLabel, STRINGS[3]);
			appVersionLabel.setFont(new Font(STRINGS[24], Font.PLAIN, 10));

			/** Shows the application version. */
			JLabel appVersionNoteLabel = new JLabel(context.getVersionName());
			centerPanel.add(appVersionNoteLabel, STRINGS[32]);
			appVersionNoteLabel.setFont(new Font(STRINGS[4], Font.PLAIN, 10));

			/** Caption for the install details. */
			JLabel appInstallVersionLabel = new JLabel(SwingLocalizedMessage.getLocalString(STRINGS[9]));
			centerPanel.add(appInstallVersionLabel, STRINGS[42]);
			appInstallVersionLabel.setFont(new Font(STRINGS[4], Font.PLAIN, 10));

			/** Shows the install details; the tooltip repeats the full text. */
			JLabel appInstallVersionDetailsLabel = new JLabel(project.getInstallDescription());
			centerPanel.add(appInstallVersionDetailsLabel, STRINGS[20]);
			appInstallVersionDetailsLabel.setToolTipText(appInstallVersionDetailsLabel.getText());
			appInstallVersionDetailsLabel.setFont(new Font(STRINGS[4], Font.PLAIN, 10));
			appInstallVersionDetailsLabel.setMaximumSize(new Dimension(430, 20));
			UiStyles.addPathMouseListener(this, appInstallVersionDetailsLabel, project.getInstallPath());
			
			/** Sets the install folder label. */
			JLabel installFolderLabel = new JLabel(SwingLocalizedMessage.getLocalString(STRINGS[33]));
			centerPanel.add(installFolderLabel, STRINGS[12]);
			installFolderLabel.setFont(new Font(STRINGS[4], Font.PLAIN, 10));

			/** Shows the Project folder as a label. */
			Path shortenedPath = context.getProjectPath(project, false);
			JLabel shortedPathLabel = new JLabel(shortenedPath.toString());
			centerPanel.add(shortedPathLabel, STRINGS[5]);
			shortedPathLabel.setToolTipText(shortedPathLabel.getText());
			shortedPathLabel.setFont(new Font(STRINGS[4], Font.PLAIN, 10));
			shortedPathLabel.setMaximumSize(new Dimension(430, 20));
			UiStyles.addPathMouseListener(this, shortedPathLabel, shortenedPath);

			JPanel topImagePanel = new JPanel();
			topImagePanel.setBorder(null);
			getContentPane().add(topImagePanel, STRINGS[21]);
			topImagePanel.setLayout(new MigLayout("", STRINGS[34], STRINGS[19]));

			/** Displays the application icon. */
			JLabel icon = new JLabel("");
			icon.setIcon(ResourceLocator.getIconImage(false));
			topImagePanel.add(icon, STRINGS[13]);

			/** Gets the current locale. */
			Locale currentLocale = SwingLocalizedMessage.getLocale();
			String displayName = currentLocale.getDisplayLanguage(currentLocale);

			/** Displays the language. */
			JLabel lblLocaleLanguageText = new JLabel();
			lblLocaleLanguageText.setText(displayName);
			lblLocaleLanguageText.setHorizontalAlignment(SwingConstants.LEFT);
			lblLocaleLanguageText.setFont(new Font(STRINGS[8], Font.ITALIC, 9));
			topImagePanel.add(lblLocaleLanguageText, STRINGS[17]);

			JLabel lblUnnamedVersionValue = new JLabel();
			String versionString = LocalizedMessage.format(STRINGS[6], new Object[0]) + context.getSettings().getProfile().getName() + STRINGS[43] + VersionInfo2.getVersionText() + STRINGS[43] + VersionInfo2.getBuildVersion();
			/** Check whether the application is running in safe mode. */
			if (Feature.SafeMode.isEnabled())
			{
				/** Appends the safe mode note. */
				versionString += STRINGS[28] + LocalizedMessage.format(STRINGS[22], new Object[0]) + "";
			}
			lblUnnamedVersionValue.setText(versionString);
			lblUnnamedVersionValue.setHorizontalAlignment(SwingConstants.RIGHT);
			lblUnnamedVersionValue.setFont(new Font(STRINGS[8], Font.ITALIC, 9));
			topImagePanel.add(lblUnnamedVersionValue, STRINGS[10]);

			JPanel bottom = new JPanel();
			getContentPane().add(bottom, STRINGS[38]);
			bottom.setLayout(new MigLayout(STRINGS[15], STRINGS[27], STRINGS[40]));

			/** Adds the status label. */
			statusLabel = new JLabel(STRINGS[41]);
			statusLabel.setFont(new Font(STRINGS[4], Font.ITALIC, 10));
			bottom.add(statusLabel, STRINGS[49]);

			/** Adds the progress bar. */
			progressBar = new ProgressPanel();
			progressBar.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			progressBar.getProgressBar().setBounds(10, 260, 348, 18);
			bottom.add(progressBar.getProgressBar(), STRINGS[23]);

			/** Sets the size, packs and centers the window. */
			setSize(508, 375);
			pack();
			setLocationRelativeTo(null);

			/** Make sure we are on top. */
			if (Feature.TOUCH_SCREEN.isEnabled())
			{
				setAlwaysOnTop(true);
				toFront();
			}

		}
		catch (IllegalArgumentException | SecurityException e)
		{
			Log.LOGGER.error(e.getMessage());
			Log.LOGGER.info(STRINGS[25]);
			System.exit(0);
		}
	}

	/** Decoded string table used by the constructor. */
	private final static String[] STRINGS;
	static
	{
		String[] decoded = new String[50];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u0016';
		int index = -1;
		int key = 63;
		while (true)
		{
			++index;
			char[] chars = data.substring(index, index + chunkLength).toCharArray();
			int pos = 0;
			do
			{
				int mask;
				switch (pos % 7)
				{
				case 0:
					mask = 44;
					break;
				case 1:
					mask = 44;
					break;
				case 2:
					mask = 6;
					break;
				case 3:
					mask = 45;
					break;
				case 4:
					mask = 62;
					break;
				case 5:
					mask = 33;
					break;
				default:
					mask = 70;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				++pos;
			}
			while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((index += chunkLength) < dataLength)
			{
				chunkLength = data.charAt(index);
				continue;
			}
			if (key == 7)
			{
				break;
			}
			/** The second block is decoded with its own key. */
			data = "";
			dataLength = "".length();
			chunkLength = '\u0012';
			index = -1;
			key = 7;
		}
		STRINGS = decoded;
		resources = new ResourceLocator();
	}
}
