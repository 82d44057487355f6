package unnamed;

import java.awt.event.ActionEvent;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

class SaveListAction extends AbstractAction { 
	final MainFrame4 frame;
	private final MainFrame4 parent;
	private static final String[] STRINGS; 

	// decodes the message table from its packed form
	static {
		final String[] decoded = new String[7];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		char chunkLength = '\u0003';
		int position = -1;
		int key = 106;
		boolean lastPart = false;
		while (true) {
			position++;
			final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				final int mask;
				switch (index % 7) {
					case 0:
						mask = 74;
						break;
					case 1:
						mask = 117;
						break;
					case 2:
						mask = 31;
						break;
					case 3:
						mask = 23;
						break;
					case 4:
						mask = 105;
						break;
					case 5:
						mask = 77;
						break;
					default:
						mask = 3;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < length) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			encoded = "";
			length = "".length();
			chunkLength = '\u0017';
			position = -1;
			key = 45;
			lastPart = true;
		}
		STRINGS = decoded;
	}

  SaveListAction( final MainFrame4 frame
				, final String title
				, final MainFrame4 parent 
				)
	{ super( title );
		this.frame  = frame;
		this .parent  = parent;

	}

	@Override
	public void actionPerformed( final ActionEvent event ) {
    
		 final int[] flags = Session.current();
	    
		String path;	
	    
		{	
			final FileChooserDialog2 chooser = new FileChooserDialog2();
			chooser.setDialogTitle( LocalizedMessage.format(STRINGS[2], new Object[0]) );
			chooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
		
			chooser.setAcceptAllFileFilterUsed( false );
	
			chooser.addChoosableFileFilter( MainFrame4.textFilter );
			chooser.addChoosableFileFilter( MainFrame4.videoFilter );
			chooser.setFileFilter( MainFrame4.textFilter );
	
			final int choice = chooser.showDialog( this .parent ,  LocalizedMessage.format(STRINGS[4], new Object[0]) );
			if ( choice != JFileChooser.APPROVE_OPTION ) return;
											
			path = chooser.getSelectedFile().getAbsolutePath()+ "";
			
			if ( chooser.getFileFilter().getDescription().equals( STRINGS[0] ) )
				path = new StringBuilder( path ).append( STRINGS[6] ).toString();
			else 
				path = new StringBuilder( path ).append( STRINGS[1] ).toString();
		} 
		
		try ( final FileOutputStream  out2 =  new FileOutputStream( path ) )  
        {
        
			final DataOutputStream  data =  new DataOutputStream( out2 );
			
			TimeFormat.writeHeader( data );
	
			final Iterator<Record3> iterator = frame.controller.getRecordGroup().getEntries().iterator();
			// with a flag array present the first record is taken before hasNext is checked
			boolean skipCheck = flags != null;
			while ( skipCheck || iterator.hasNext() )  
			{  skipCheck = false;
				Record3 record = iterator.next();
				
				record.write( data );
			}
		
		data.flush();
		data.close();
		
				final AlertButton alertButton =  AlertButton.getInstance();
				
				alertButton.setStatus( alertButton.lookupText(STRINGS[5]) );

		}catch(final Exception e){ 	
			Log.logger.error( STRINGS[3] + Log.describe(e) );
		}

			frame.setVisible( true );
	}

}
