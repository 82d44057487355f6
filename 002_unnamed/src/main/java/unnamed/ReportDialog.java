package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.logging.log4j.util.Strings;

/**
 * Displays the findings after an analysis is run.
 */
public class ReportDialog implements Supplier<JFrame> {

	private JPanel contentPanel;
	private JLabel messageLabel;
	final JFrame frame;
	private JLabel pathLabel;

	private static final String[] texts;

	// Decodes the string table.
	static {
		final String[] strings = new String[19];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char partLength = '\u0013';
		int position = -1;
		int key = 5;
		boolean lastBlock = false;
		while (true) {
			position++;
			final char[] chars = data.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				final int mask;
				switch (index % 7) {
					case 0:
						mask = 118;
						break;
					case 1:
						mask = 86;
						break;
					case 2:
						mask = 58;
						break;
					case 3:
						mask = 11;
						break;
					case 4:
						mask = 14;
						break;
					case 5:
						mask = 71;
						break;
					default:
						mask = 4;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			strings[count++] = new String(chars).intern();
			position += partLength;
			if (position < dataLength) {
				partLength = data.charAt(position);
			} else if (!lastBlock) {
				data = "";
				dataLength = "".length();
				partLength = '\u0007';
				position = -1;
				key = 74;
				lastBlock = true;
			} else {
				break;
			}
		}
		texts = strings;
	}

	public ReportDialog(final Component parent, final Analysis analysis_) {
		this.frame = new JFrame(texts[7] + analysis_.getTitle() + texts[6]);
		this.contentPanel = new JPanel();

		frame.setContentPane(contentPanel);
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPanel.setLayout(new MigLayout("", texts[8], texts[0]));

		final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();

		JPanel pathPanel = new JPanel();
		pathPanel.setLayout(new MigLayout("", texts[1], texts[10]));
		contentPanel.add( pathPanel, texts[16]);

		messageLabel = new JLabel(texts[2]);
		pathPanel.add( messageLabel , texts[15]);

		final Path filename = analysis_.getFile().getFileName();
		pathLabel = new JLabel(texts[5] + filename + texts[4] + texts[17]);
		pathLabel.setToolTipText( analysis_.getFile().toString() );
		pathPanel.add(pathLabel, texts[11]);
		pathLabel.addMouseListener( new HandCursorAdapter(this, analysis_) );

		final JPanel ruleList = new JPanel();
		JScrollPane scrollPane = new JScrollPane( ruleList );
		scrollPane.setViewportBorder(new LineBorder(new Color(0, 0, 0)));

		scrollPane.setHorizontalScrollBarPolicy( JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED );

		JScrollBar verticalScrollBar = scrollPane.getVerticalScrollBar();
		verticalScrollBar.setUnitIncrement( verticalScrollBar.getUnitIncrement() * 10);

		ruleList.setLayout(new BoxLayout(ruleList, BoxLayout.Y_AXIS));

		final String msg = texts[18] + analysis_.getTitle();

		setMessage(msg);
		addFindings(analysis_.getReport(), ruleList);

		ruleList.add( Box.createVerticalGlue() );
		contentPanel.add( scrollPane, texts[9]);

		final JLabel ruleListLabel = new JLabel(texts[14]);
		ruleListLabel.setHorizontalAlignment(SwingConstants.CENTER);
		scrollPane.setColumnHeaderView(ruleListLabel);

		final JPanel buttonPanel = new JPanel();

		contentPanel.add( buttonPanel,  texts[3]);
		buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

		buttonPanel.add( Box.createHorizontalGlue() );

		JButton okButton = new JButton(LocalizedMessage.format(texts[13], new Object[0]));
		okButton.addActionListener(e -> frame.setVisible( false ));

		buttonPanel.add(okButton);

		frame.pack();
		frame.setLocationRelativeTo(parent);
		frame.setSize( new Dimension(screen.width / 3, (2 * screen.height) / 3) );

		if ( Counter2.getCount() != 0 ) {
			MainWindow.setFlags(new int[1]);
		}
	}

	public void show() {

		frame.setVisible( true );
		frame.toFront();
		frame.repaint();
		frame.requestFocus();

	}

	private void addFindings(final CheckReport ruleFindings, final JPanel ruleListPanel) {
		for ( final Category category : Category.values() ) {
			if ( ruleFindings == null ) {
				Log.logger.error(texts[12]);
				break;
			}
			final List<Finding> findings1 = ruleFindings.getChecks(category);
			final List<Finding> groupFindings = new ArrayList<>();

			int countGroup = 0;
			for (final Finding f : findings1) {
				if ( f.isSuppressed() ) {
					continue;
				}
				++countGroup;
				groupFindings.add( f );
			}

			if ( countGroup != 0 )
				addGroup(ruleListPanel, category, countGroup, groupFindings);
		}
	}

	private void addGroup(final JPanel ruleListPanel, final Category category, final int count, final List<Finding> findings) {
		final GroupPanel2 groupPanel = new GroupPanel2(category);
		final StringBuilder sbhtml = new StringBuilder();
		final List<Integer> lines = new ArrayList<>();
		sbhtml.append(GroupPanel2.formatCount(count));
		String lastSourceFile = "";
		for (final Finding finding : findings) {
			if ( Strings.isEmpty( lastSourceFile )
				|| lastSourceFile.equals( finding.getSource()) ) {
				;
			} else {
				if (Strings.isNotEmpty( lastSourceFile )) {
					sbhtml.append(GroupPanel2.formatName( lastSourceFile ) );
					sbhtml.append(GroupPanel2.formatNumbers( lines ) );
				}
				lines.clear();
			}
			lines.add( finding.getLine() );
			lastSourceFile = finding.getSource();
		}
		sbhtml.append(GroupPanel2.formatName( lastSourceFile ) );
		sbhtml.append(GroupPanel2.formatNumbers( lines ) );
		groupPanel.setContent( sbhtml.toString() );
		ruleListPanel.add( groupPanel );
	}

	public void setMessage(final String newMessage ) {
		setMessages(new String[] { newMessage });
	}

	public String getMessage() {
		return messageLabel.getText();
	}

	public void setMessages(final String[] newMessages) {
		final StringBuilder b = new StringBuilder("");

		for (String str : newMessages) {
			b.append( str + "\n" );
		}
		messageLabel.setText( b.toString() );
		messageLabel.repaint();
	}

	@Override
	public JFrame get() {
		return frame;
	}
}
