package unnamed;

import annotations.NonNull;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javafx.stage.FileChooser.ExtensionFilter;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * A {@linkplain JFileChooser} that always carries a {@linkplain CursorResetOnShowListener}, gives its dialog
 * an icon, and offers helpers for choosing a single path.
 */
public class PathChooser extends JFileChooser implements FileDialogProvider
{
private JDialog dialog;

private static File defaultDirectory;

public static void setDefaultDirectory( File defaultDirectory )
{ PathChooser.defaultDirectory = defaultDirectory; }

public File getDefaultDirectory()
{ return defaultDirectory; }

public PathChooser( File currentDirectory )
{
	super();

	setCurrentDirectory( currentDirectory );
	addComponentListener( new CursorResetOnShowListener( this ) );
}

public PathChooser()
{
	this( defaultDirectory );
}

/**
 * Resets the current directory to the default, if one is set and it exists.
 */
public void restoreDefaultDirectory()
{
	if ( (defaultDirectory != null) && defaultDirectory.exists() )
		setCurrentDirectory( defaultDirectory );
}

/**
 *	Creates a dialog with an icon.
 */
@Override
protected JDialog createDialog( Component parent ) throws HeadlessException
{
	JDialog dialog = super.createDialog( parent );

	dialog.setIconImage( Toolkit.getDefaultToolkit().getImage( ResourceLocator2.getLogoUrl() ) );
	this.dialog = dialog;
	return dialog;
}

@Override
public int showOpenDialog( Component parent )
{
	StringTable.setEnabled( false );
	var button = super.showOpenDialog( parent );
	StringTable.setEnabled( true );

	return button;
}

@Override
public void approveSelection()
{
	super.approveSelection();

	if ( getSelectedFile() == null )
		return;
}

@Override
public void setFileSelectionMode( int mode )
{
	super.setFileSelectionMode( mode );

	if ( mode == JFileChooser.DIRECTORIES_ONLY )
		addChoosableFileFilter( new DirectoryFileFilter() );
}

@Override
public int showDialog( Component parent, String approveButtonText )
{
	StringTable.setEnabled( false );
	var button = super.showDialog( parent, approveButtonText );
	StringTable.setEnabled( true );

	return button;
}

@Override
public int showSaveDialog( Component component )
{
	StringTable.setEnabled( false );
	var decision = super.showSaveDialog( component );
	StringTable.setEnabled( true );

	return decision;
}

/**
 *      Sets the title bar icon for this file chooser dialog.
 * @param resourceName Name of the icon image resource.
 */
public void setDialogIcon( String resourceName )
{
	Image image = Toolkit.getDefaultToolkit().getImage( ResourceLocator2.getBasedResourceUrl( resourceName ) );
	dialog.setIconImage( image );
}

@Override
public void updateUI()
{
	/*
	Builds the UI under the system look and feel, then restores the previous look and feel.
	 */

	LookAndFeel currentLookAndFeel = UIManager.getLookAndFeel();

	try
	{
		UIManager.setLookAndFeel( UIManager.getSystemLookAndFeelClassName() );
	}
	catch (Throwable t)
	{
		/* Set a null reference that will be tested for below. */
		currentLookAndFeel = null;
	}

	super.updateUI();

	if ( currentLookAndFeel != null )
	{
		setBackground( UIManager.getColor( labels[1] ) );
		setOpaque( true );

		try
		{
			UIManager.setLookAndFeel( currentLookAndFeel );
		}
		catch (UnsupportedLookAndFeelException e)
		{
			Logs.logger.debug( Logs.describe( e ) );
		}
	}
}

public File resolveSelection( FileExtension extension, boolean isExport )
{
	return extension.resolve( getSelectedFile(), isExport );
}

public static Path chooseFile( String title, Path initialDirectory, Component parent )
{
	return PathChooser.chooseFileWithOptions( title, initialDirectory, null, parent, DIRECTORIES_ONLY, null, false );
}

/**
 * Shows a dialog for choosing a single path.
 * <p>
 * <br> {@literal title} Shown in the dialog title bar and used as the approve button text.
 * <br> {@literal initialDirectory} can be null.
 * <br> {@literal defaultFileName} preselected file name. Can be null or empty.
 * <br> {@literal filters} the file filters offered to the user. If null, the accept-all filter is used.
 * <br> {@literal restrictToArgExtension} if {@literal true}, the default file name gets the first extension of the
 * last filter in {@literal filters}, and the chosen file is constrained to the extensions of the selected filter.
 *
 * @return the chosen path, or null if the dialog was not approved.
 */

public static Path chooseFileWithOptions( String title, Path initialDirectory, String defaultFileName,
                                          Component parent, int fileSelectionMode,
                                          List<ExtensionFileFilter> filters, boolean restrictToArgExtension )
{
	PathChooser chooser = new PathChooser();

	if ( initialDirectory != null )
		chooser.setCurrentDirectory( initialDirectory.toFile() );

	if ( !Checks.isNullOrEmpty( defaultFileName ) )
	{
		if ( restrictToArgExtension && !Checks.isEmpty( filters ) )
			defaultFileName += "" + filters.get( filters.size() - 1 ).getExtensions()[0];

		chooser.setSelectedFile( new File( defaultFileName ) );
	}

	chooser.setDialogTitle( title );

	return chooser.runDialog( title, parent, fileSelectionMode, filters, restrictToArgExtension );
}

/**
 * 	If {@literal constrainToExtension} is true and the chosen file does not match the extensions of the
 * 	selected {@linkplain ExtensionFileFilter}, it is given that filter's first extension.
 */
public Path runDialog( String title, Component parent, int fileSelectionMode,
                       List<ExtensionFileFilter> filters, boolean constrainToExtension )
{
	int dialogButtonType = JFileChooser.APPROVE_OPTION;
	setMultiSelectionEnabled( false );

	setFileSelectionMode( fileSelectionMode );
	/* The accept-all filter is offered only when no filters are given. */
	setAcceptAllFileFilterUsed( filters == null );

	if ( filters != null )
		for ( ExtensionFileFilter filter : filters )
			setFileFilter( filter );

	int resultCode = showDialog( parent, title );

	if ( dialogButtonType != (resultCode) )
		return null;

	File selected = getSelectedFile();

	ExtensionFileFilter filter;

	if ( getFileFilter() instanceof ExtensionFileFilter )
	{
		filter = (ExtensionFileFilter) getFileFilter();
	}
	else
	{
		filter = new ExtensionFileFilter( labels[0], FileExtension.ANY );
		constrainToExtension = false;
	}

	Path path = selected.toPath();

	if ( constrainToExtension && !FileUtils2.matches( path, filter.getExtensions() ) )
		return FileUtils2.withExtension( path, filter.getExtensions()[0], true );

	return path.toAbsolutePath();
}

@Override @NonNull
public FileSelection openSelection( DialogMode mode, File initialDirectory,
                                    String extensionClass, List<ExtensionFilter> filters,
                                    LocalizedString title )
{
	throw new UnsupportedFeatureException();
}

private static final String[] labels;

static
{
	String[] decoded = new String[2];
	int count = 0;
	String encoded = "";
	int length = encoded.length();
	char segmentLength = '\t';
	int index = -1;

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
					mask = 69;
					break;
				case 1:
					mask = 7;
					break;
				case 2:
					mask = 102;
					break;
				case 3:
					mask = 65;
					break;
				case 4:
					mask = 29;
					break;
				case 5:
					mask = 32;
					break;
				default:
					mask = 126;
					break;
			}
			chars[j] = (char) (chars[j] ^ (88 ^ mask));
		}

		decoded[count++] = new String( chars ).intern();

		/* Each segment is followed by the length of the next one. */
		if ( (index += segmentLength) < length )
		{
			segmentLength = encoded.charAt( index );
			continue;
		}
		break;
	}

	labels = decoded;
}

}
