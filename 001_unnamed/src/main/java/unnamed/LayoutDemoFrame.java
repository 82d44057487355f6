package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

public class LayoutDemoFrame extends JFrame
{
private JPanel      contentPane;

static ColorPickerPanel iconLabel;
private JTextField nameField;
private JCheckBox checkBox;

private static final String[] strings;

public static void main( String[] args )
{
	EventQueue.invokeLater( () -> {
		try
		{
			LayoutDemoFrame frame = new LayoutDemoFrame();
			frame.setVisible( true );
		}
		catch (Exception e)
		{
			Logs.logger.error( e );
		}
	} );
}

/**
 * Create the frame.
 */
public LayoutDemoFrame()
{
	super();

	setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
	setBounds( 100, 100, 450, 300 );
	contentPane = new JPanel();
	contentPane.setBorder( new EmptyBorder( 5, 5, 5, 5 ) );
	contentPane.setLayout( new BorderLayout( 0, 0 ) );
	setContentPane( contentPane );

	JPanel pane0 = new JPanel();
	contentPane.add( pane0, strings[6] );
	pane0.setLayout( new MigLayout( "", strings[4], strings[2] ) );

	iconLabel.setBounds( 0, 0, 32, 32 );
	LineBorder blackline = new LineBorder( Color.BLACK, 2 );
	iconLabel.setBorder( blackline );
	iconLabel.addActionListener( new ResetAction( this, null, strings[3], iconLabel ) );
	pane0.add( iconLabel, strings[0] );

	checkBox = new JCheckBox( strings[7] );
	pane0.add( checkBox, strings[1] );

	nameField = new JTextField();
	pane0.add( nameField, strings[5] );
	nameField.setColumns( 10 );
}

static
{
	String[] decoded = new String[8];
	int count = 0;
	String encoded = "";
	int length = encoded.length();
	char segmentLength = '\r';
	int index = -1;
	int key = 4;

	while ( true )
	{
		index++;
		char[] chars = encoded.substring( index, index + segmentLength ).toCharArray();

		for ( int j = 0; j < chars.length; j++ )
		{
			int mask;
			switch ( j % 7 )
			{
				case 0:
					mask = 108;
					break;
				case 1:
					mask = 82;
					break;
				case 2:
					mask = 117;
					break;
				case 3:
					mask = 28;
					break;
				case 4:
					mask = 68;
					break;
				case 5:
					mask = 33;
					break;
				default:
					mask = 82;
					break;
			}
			chars[j] = (char) (chars[j] ^ (key ^ mask));
		}

		decoded[count++] = new String( chars ).intern();

		/* Each segment is followed by the length of the next one. */
		if ( (index += segmentLength) < length )
		{
			segmentLength = encoded.charAt( index );
			continue;
		}

		if ( key == 4 )
		{
			/* First block is done; the second block uses its own key. */
			encoded = "";
			length = encoded.length();
			segmentLength = '\u0005';
			index = -1;
			key = 113;
			continue;
		}
		break;
	}

	strings = decoded;
	iconLabel = new ColorPickerPanel();
}

}
