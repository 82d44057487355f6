package unnamed;

import java.awt.event.ActionEvent;
import java.io.FileOutputStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

class ExportAction extends AbstractAction { 
	final MainFrame4 frame;
	private final MainFrame4 parent;
	private static final String[] STRINGS; 

	// decodes the message table from its packed form
	static {
		final String[] decoded = new String[9];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		char chunkLength = '\u001b';
		int position = -1;
		int key = 63;
		boolean lastPart = false;
		while (true) {
			position++;
			final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				final int mask;
				switch (index % 7) {
					case 0:
						mask = 91;
						break;
					case 1:
						mask = 126;
						break;
					case 2:
						mask = 45;
						break;
					case 3:
						mask = 79;
						break;
					case 4:
						mask = 19;
						break;
					case 5:
						mask = 69;
						break;
					default:
						mask = 76;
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
			chunkLength = '\u0004';
			position = -1;
			key = 31;
			lastPart = true;
		}
		STRINGS = decoded;
	}

  ExportAction( final MainFrame4 frame
				, final String title
				, final MainFrame4 parent 
				)
	{ super( title );
	this.frame  = frame;
	this.parent  = parent;

	}

	@Override
	public void actionPerformed( final ActionEvent e )
	{ FileChooserDialog2 chooser = new FileChooserDialog2();
	Session.current();
	
	chooser.setDialogTitle( LocalizedMessage.format(STRINGS[3], new Object[0]) );
	chooser.setFileSelectionMode( JFileChooser.FILES_ONLY );
					
	chooser.setAcceptAllFileFilterUsed( false );
					
	chooser.addChoosableFileFilter( MainFrame4.imageFilter );
	chooser.setFileFilter( MainFrame4.imageFilter );
	
	if ( chooser.showDialog( this.parent
			, LocalizedMessage.format(STRINGS[0], new Object[0]))
			== JFileChooser.APPROVE_OPTION )
	{
				final String path =   chooser.getSelectedFile().getAbsolutePath() + STRINGS[1] + "";					
			
		{
			
		 try ( final FileOutputStream  out =  new FileOutputStream( path ) )
        		{	
					final ExportWriter writer =  new ExportWriter( out );
			
					{
						final AlertButton alert =  AlertButton.getInstance();				
						alert.setStatus( alert.lookupText(STRINGS[6]) );	
						
				}
			
			frame.controller.exportData( writer , STRINGS[2] 
								 , STRINGS[7]
								 , null, false
											 , null, null
			);
		
				
				Log.logger.info( STRINGS[8] );
				
				{
						final AlertButton doneAlert =  AlertButton.getInstance();				
						doneAlert.setStatus( doneAlert.lookupText(STRINGS[5]) );	
						
				}
						
							}catch(final Exception e2){ 
				Log.logger.error( STRINGS[4] + Log.describe(e2) );
			}
		
		}

			frame.setVisible( true );
		}

	}

}
