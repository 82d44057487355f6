/*
 * Writes the controller's tasks to a file the user picks. The action shows a chooser limited to
 * two filters, adds an extension based on the chosen filter, writes a header with the controller's
 * name, and then has each task write itself to one shared DataOutputStream. The status text is
 * refreshed for each task, and failures are logged rather than thrown. The frame is made visible
 * afterward unless the dialog was cancelled.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

class SaveDataAction extends AbstractAction { 
	final MainFrame4 frame;
	private final MainFrame4 parent;
	private static final String[] STRINGS; 

	// decodes the message table from its packed form
	static {
		// Seven slots, filled in order through count as each chunk is unpacked.
		final String[] decoded = new String[7];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		char chunkLength = '\u001b';
		int position = -1;
		int key = 123;
		boolean lastPart = false;
		while (true) {
			position++;
			final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				final int mask;
				switch (index % 7) {
					case 0:
						mask = 127;
						break;
					case 1:
						mask = 76;
						break;
					case 2:
						mask = 46;
						break;
					case 3:
						mask = 88;
						break;
					case 4:
						mask = 124;
						break;
					case 5:
						mask = 42;
						break;
					default:
						mask = 12;
						break;
				}
				// Each character is XORed with the current key combined with one of seven masks,
				// which cycle by index modulo 7.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < length) {
				// The character right after a chunk gives the next chunk's length; the increment
				// at the top of the loop then steps past it.
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			// The second pass switches source, chunk length and key, and lastPart makes it the
			// final pass.
			encoded = "";
			length = "".length();
			chunkLength = '"';
			position = -1;
			key = 116;
			lastPart = true;
		}
		STRINGS = decoded;
	}

  SaveDataAction( final MainFrame4 frame
				, final String title
				, final MainFrame4 parent 
				)
	{ super( title );
		this.frame  = frame;
		this .parent  = parent;

	}

	@Override
	public void actionPerformed( final ActionEvent e )
	{ final int[] flags = Session.current();
				final FileChooserDialog2 chooser = new FileChooserDialog2();
				chooser.setDialogTitle( LocalizedMessage.format(STRINGS[5], new Object[0]) );
				chooser.setFileSelectionMode( JFileChooser.FILES_ONLY );	
				chooser.setAcceptAllFileFilterUsed( false );		 	
				chooser.addChoosableFileFilter( MainFrame4.textFilter );
				chooser.addChoosableFileFilter( MainFrame4.videoFilter );	
				chooser.setFileFilter( MainFrame4.textFilter);	
				final int choice = chooser.showDialog( this .parent ,  LocalizedMessage.format(STRINGS[0], new Object[0]) );
				// Cancelling returns here, so nothing is written and the frame is not shown again.
				if ( choice != JFileChooser.APPROVE_OPTION ) return;

				String path = chooser.getSelectedFile().getAbsolutePath()+ "";
				// The extension depends on the filter selected when the dialog was approved, not
				// on the name the user typed.
				if ( chooser.getFileFilter().getDescription().equals( STRINGS[1] ) )
					path = new StringBuilder( path ).append( STRINGS[6] ).toString();
				else 
					path = new StringBuilder( path ).append( STRINGS[2] ).toString();

		    // Any exception from opening or writing is caught below and only logged.
		    try ( final FileOutputStream  out =  new FileOutputStream( path ) )  
		    {

		    final DataOutputStream  data =  new DataOutputStream( out );
		    // The header comes before all task records in the file.
		    TimeFormat.writeHeader( data, frame.controller.getName() );
		    final Iterator<Map.Entry<String, Task>> iterator = frame.controller.getTaskEntries().entrySet().iterator();
		    // with a flag array present the first entry is taken before hasNext is checked
		    boolean skipCheck = flags != null;
		    while ( skipCheck || iterator.hasNext() )  
		    {
			    skipCheck = false;
			    final Map.Entry<String, Task> entry =  iterator.next();
			    final String key =  entry.getKey();
			    final Task node =  entry.getValue();
			    node.write( data );
			    
				final AlertButton alert =  AlertButton.getInstance();				
				alert.setStatus( alert.lookupText(STRINGS[4]) );			    
		    }
		    
		    data.flush();
		    data.close();
		    
		    }catch(final Exception e2){ 	
				Log.logger.error( STRINGS[3] + Log.describe(e2) );
			}

		    // Reached both after a successful write and after a logged failure.
		    frame.setVisible( true );				
		}

}
