package unnamed;

import annotations.NonNull;
import annotations.Nullable2;
import app.core.AbstractCache;
import app.core.FileKind;
import app.core.TextResourceKey;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

/**
 * Generates a report file from a template, stamping owner, date and images into it
 *
 */
public class ReportGenerator {

	// Resources
	public static final String appPackagePath; //$NON-NLS-1$
    public static final String outputFileName; //$NON-NLS-1$

    
    // Relative image paths, resolved against the output directory
    public Path templateDir = Paths.get(decodedStrings[2]);
    public Path dataDir = Paths.get(decodedStrings[7]);
    public Path mediaDir = Paths.get(decodedStrings[8]);
    
    @NonNull
    protected final Material3 survey;
    
    // Generation settings
    private Path workDir;
    private Path outputDir;    
    public static final LocalizedMessage titleMessage;
    
    public String title;
	public String ownerName, ownerId;
	
    public Path logoPath;   // Image stamped with code 3
    public Path chartPath;  // Image stamped with code 0
    public Path bodyImagePath;  // Image stamped with code 4, also sets width and height

	/**
	 * Creates a new generator
	 */
	public ReportGenerator(@NonNull Material3 survey ) {
		this.survey = Objects.requireNonNull( survey );
        workDir = this.survey.getDataDirectory().resolve(decodedStrings[11]); //$NON-NLS-1$
        outputDir = workDir.resolve(decodedStrings[1]); //$NON-NLS-1$
		this.initPaths();
	}

	public Path resolveMediaPath() {
		return outputDir.resolve( this.mediaDir );
	}

	public Path resolveDataPath() {
		return outputDir.resolve( this.dataDir );
	}

	public Path resolveTemplatePath() {
		return outputDir.resolve( this.templateDir );
	}
	
	private void initPaths() {
		this.title = titleMessage.toString();
		this.logoPath = this.resolveTemplatePath();
		this.chartPath = this.resolveDataPath();
		this.bodyImagePath = this.resolveMediaPath();
		this.ownerName = this.survey.getRespondentName();
		this.ownerId = this.survey.getRespondentCode();
	}	
	
	protected boolean generateReport() {
        final DataSource2 logger = LoggerFactory.createLogger( decodedStrings[14] + this.survey.getName() ); //$NON-NLS-1$
        
        // Apply settings to template. 
        final Path appPackage = Paths.get( ReportGenerator.appPackagePath );
        TextResourceKey resource = TextResourceKey.of( FileKind.APP_PACKAGE, appPackage );
        String resultHTML = AbstractCache.imageCache.getEntry( resource ).fetch();

        if( resultHTML == null ) {
            Log.r.error( decodedStrings[15] + appPackage );
            return false;
        }

        // Stamp chart image
        resultHTML = this.replaceImage( logger, resultHTML, this.chartPath, 0, new Dimension( 0, 70 ) );

        // Stamp name and id
        resultHTML = resultHTML.replace( decodedStrings[6], ownerName + decodedStrings[20] + ownerId); //$NON-NLS-1$
        
        if( ownerName.isEmpty() || ownerId.isEmpty() ) logger.warn(decodedStrings[0]); //$NON-NLS-1$
        
        // Stamp date and test details
        final String dateText = Colors.formatDate( this.survey.getValue( ItemColumn.DATE_SURVEY ) );
        if( title.isEmpty() || dateText.isEmpty() ) logger.warn(decodedStrings[13]); //$NON-NLS-1$
        resultHTML = resultHTML.replace( decodedStrings[16], title + decodedStrings[22] + dateText);	//$NON-NLS-1$
		
        // Stamp other images
		resultHTML = this.replaceImage( logger, resultHTML, this.logoPath, 3, new Dimension( 0, 70 ) );
		resultHTML = this.replaceImage( logger, resultHTML, this.bodyImagePath, 4, new Dimension( 1200, 0 ) );
        
		// Check content before saving, return false on failure
        if( resultHTML.contains( "" ) || resultHTML.contains( "" ) ) { //$NON-NLS-1$ //$NON-NLS-2$
        	logger.error(decodedStrings[3]); logger.finish();  //$NON-NLS-1$
            return false;
	    }

	    // Save the report file to the work dir
	    final Path resultPath = this.workDir.resolve( outputFileName );

		try( PrintStream ps = new PrintStream( new FileOutputStream( resultPath.toFile() ) ) ) {
			ps.print( resultHTML );
		}catch( FileNotFoundException ex ) {
			Log.r.error(Log.toErrorText(ex));
			logger.error( decodedStrings[21]+ resultPath );
            return false;
		}
		
		// Finish report generation
		logger.accept( 100f, null);
		logger.finish();
		this.notifyFinished();

        return true;
    }
	
	private void notifyFinished() {
		final AppContext2 appContext = AppContext2.getInstance();
		if( appContext != null ) appContext.reload();
	}
    
	/**
     * Replaces images inside the template
     * @param resultHTML - The html file
     * @param value - A path or a value to replace
     * @param id - The code of the image
     * @param dim - The dimension of the resized image (can be null)
     * @return The HTML code with the inserted image
     */
    public String replaceImage( DataSource2 logger, String resultHTML, Object value, int id, @Nullable2 Dimension dim ) {
    	if( value instanceof Path ) {
    		final File file = ((Path)value).toFile();
    		final String fileName = file.getName();
    		Dimension d;
    		
    		if( file.exists() ) {
    			// Read file
				BufferedImage image = ColorConverter.read(file);
    			
	    		// Resize
	    		if( dim != null ) {		
	    			image = ColorConverter.resize( image, dim );
	    		}
	    		
	    		// Save
	    		final File saveFile = this.outputDir.resolve(fileName).toFile();
                ColorConverter.write(image, saveFile);
    	           
    	        // Register to log and set dimension for later use
    	        logger.info(String.format(decodedStrings[18], file, saveFile.toString()));
	    		d = new Dimension( image.getWidth(), image.getHeight() );
    		}else {
    			logger.warn( decodedStrings[17] + file);
    			d = new Dimension( 70, 70);
    		}
    		
    		// Replace the image file name to the template
    		resultHTML = resultHTML.replace( String.format(decodedStrings[19], id), fileName );	//$NON-NLS-1$
    		
    		// Set dimensions of body image in template
	        if( id == 4 ) {
	        	resultHTML = resultHTML.replace( decodedStrings[4], Integer.toString( d.width ) ); //$NON-NLS-1$
	        	resultHTML = resultHTML.replace( decodedStrings[9], Integer.toString( d.height ) );   //$NON-NLS-1$
	        }
    	}

    	return resultHTML;
    }
    
	private static final String[] decodedStrings;
	static {
		final String[] strings = new String[23];
		int idx = 0;
		String encodedChars = ""; //$NON-NLS-1$
		int dataLen = encodedChars.length();
		char ch = 0x27;
		int i = -1;
		char salt = (char)0x7F;
		boolean secondPart = false;
		while (true) {
			final String encodedStr = encodedChars.substring(++i, i + ch);
			final char[] encodedCharData = encodedStr.toCharArray();
			for (int l = 0; l < encodedCharData.length; l++) {
				encodedCharData[l] ^= salt ^ (l % 7 == 0 ? 0x0B
						: l % 7 == 1 ? 0x0F : l % 7 == 2 ? 0x10
								: l % 7 == 3 ? 0x4B : l % 7 == 4 ? 0x67
										: l % 7 == 5 ? 0x43 : 0x37);
			}
			final String decodedStr = new String(encodedCharData).intern();
			strings[idx++] = decodedStr;
			if ((i = i + ch) < dataLen) {
				ch = encodedChars.charAt(i);
				continue;
			}
			if (secondPart)
				break;
			// The second block uses another salt
			encodedChars = ""; //$NON-NLS-1$
			dataLen = encodedChars.length();
			ch = 0x16;
			i = -1;
			salt = 0x11;
			secondPart = true;
		}
		decodedStrings = strings;
		appPackagePath = decodedStrings[10] + FileExporter2.FILE_FORMAT.getExtension(); //$NON-NLS-1$
		outputFileName = decodedStrings[5] + FileExporter2.FILE_FORMAT.getExtension(); //$NON-NLS-1$
		titleMessage = new LocalizedMessage(decodedStrings[12]);
	}

}
