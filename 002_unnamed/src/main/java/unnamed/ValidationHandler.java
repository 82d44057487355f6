/*
 * Decides, for each table entry and the current user, which validation actions apply, and sets up
 * the share button to match. The constructor reads the configured paths from the settings context
 * and reads the user's mode from the stored value, and every later check depends on that state.
 * askForValidation, validate and refuse each build a styled element for one change type, resolve
 * it, publish it with the entry and detach it. copyFile and sendRefusal copy or export the entry's
 * file and then republish the entry's state. configureButton and getState map an entry's
 * validation status and ownership to an export state.
 */
package unnamed;

import annotations.NonNull;

import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.Action;
import javax.swing.JOptionPane;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class ValidationHandler implements ValidationPolicy {
	
	private final AppContext2 host;
	private final AppContext settings;
	private final List<Path> paths;
	private File directory;
	private String userId;
	private HandlerMode mode = HandlerMode.USER;	
    private FileWatchValidator parent;
    /**
     * Table of messages and keys, filled once by the static block and then read by index
     * throughout the class.
     */
    private static final String[] STRINGS;

    static {
    	// The capacity of 25 covers the highest index read, STRINGS[24]. The second call keeps
    	// writing at the index that the first call returned.
    	String[] decoded = new String[25];
    	int count = decodeInto(decoded, 0, "", 35, 110);
    	decodeInto(decoded, count, "", 40, 24);
    	STRINGS = decoded;
    }
	
    /** Décode les segments successifs de data ; chaque segment est précédé de sa longueur. */
    private static int decodeInto(String[] target, int index, String data, int firstLength, int key) {
    	// Position starts at -1 so that the pre-increment reads the first segment from 0. For
    	// example, with firstLength 3 and data "abcXdefg", where X has char value 4, the method
    	// reads "abc", takes length 4 from position 3, then reads "defg" and returns at position
    	// 8.
    	int position = -1;
    	int length = firstLength;
    	while (true) {
    		position++;
    		target[index++] = decode(data.substring(position, position + length), key);
    		position += length;
    		if (position >= data.length()) {
    			return index;
    		}
    		length = data.charAt(position);
    	}
    }

    private static String decode(String chunk, int key) {
    	char[] chars = chunk.toCharArray();
    	int index = 0;
    	// Each char is XORed with key^mask, and the mask cycles through the seven constants by
    	// index modulo 7, so the same key gives a different mask at each position.
    	do {
    		int mask;
    		switch (index % 7) {
    			case 0:
    				mask = 114;
    				break;
    			case 1:
    				mask = 14;
    				break;
    			case 2:
    				mask = 7;
    				break;
    			case 3:
    				mask = 74;
    				break;
    			case 4:
    				mask = 105;
    				break;
    			case 5:
    				mask = 111;
    				break;
    			default:
    				mask = 29;
    				break;
    		}
    		chars[index] = (char) (chars[index] ^ (key ^ mask));
    		index++;
    	} while (index < chars.length);
    	// Interning returns the canonical shared instance of each decoded string.
    	return new String(chars).intern();
    }
    
	/**
	 * Only component and appMap are checked for null here, while fileWatchValidator and
	 * storedValue are stored or used as given.
	 */
	public ValidationHandler(FileWatchValidator fileWatchValidator, @NonNull AppContext appMap, StoredValue storedValue, @NonNull AppContext2 component) {	
		
		this.host = Objects.requireNonNull(component);
		this.settings = Objects.requireNonNull(appMap);
		
		this.parent = fileWatchValidator;
		
		List<Path> modifiablePaths = new ArrayList<>();		
		// Each configured string becomes a Path, and the order is kept, so getPath returns the
		// first entry.
		for(String s: appMap.getList(STRINGS[21])){
			modifiablePaths.add(Paths.get(s));
		}
		paths = Collections.unmodifiableList(modifiablePaths);
		// With no configured path the constructor logs the problem and returns early. Directory
		// and userId then stay null, and mode stays USER.
		if (paths.isEmpty()) {
			if (Log.logger != null) {
				Log.logger.error(STRINGS[17]);
			}
			return;
		}		
		directory = getPath().toFile();
		userId = AppContext.getInstance().getUserId();
        // The stored value for the user is upper-cased before lookup, so "validation" selects
        // VALIDATION. A name that matches no constant makes valueOf throw
        // IllegalArgumentException.
        mode = HandlerMode.valueOf(storedValue.get(userId).toUpperCase());
        
		switch (mode) {
			case USER:							
				break;
			case VALIDATION:			
				
				break;		
			default:
		}
	}
	
	
	/**
	 * Envoi un message pour demande de validation. 
	 * @param entry une entrée de la table
	 */	
	public void askForValidation(Context4 entry) {		
	
		// Publishing follows the order create, resolve, publish, detach, and validate and refuse
		// use the same order.
		ChangeType2 section_item = ChangeType2.ASK_FOR_VALIDATION;
		ElementFactory generator = host.getElementFactory();
		ActionResult item = generator.createStyled(section_item, entry);		
		generator.resolve(item); 
		host.getEntries().publish(entry, item);			
		generator.detach(item);
			
	}
	
	
	
	public void copyFile(Context4 context4) {
		try{
			// The first configured path is resolved through the application context, and the file
			// is copied into that directory with its modification date preserved.
			String imported = getPath().toString();
			AppContext replicator = AppContext.getInstance();
			String exported = replicator.resolvePath(imported, false);
			FileUtils.copyFileToDirectory(new File(context4.getFilePath()), 
					new File(exported), 
					true);
		}catch(IOException e){
			// A copy failure is only logged at debug level, and the entry's state is still
			// published below.
			Log.logger.debug(Log.describe(e));
		}

		host.getEntries().publishState(context4, context4.getState());
	}
	
	

	public void sendRefusal(Context4 context) {		
		// The message is built from table pieces, the Refused status label and the entry label,
		// and is passed as the final export argument.
		String imported = STRINGS[20] + StatusLabel.Refused + STRINGS[12] + STRINGS[7] + context.getLabel();
		try {
			Files.createTempDirectory(FilenameUtils.getBaseName(context.getPath().toString()));
			Document5 hostLayer = context.getLayer(true);
			Analysis2 analysis = null;
			if (hostLayer != null) {
				analysis = hostLayer.getAnalysis();
			}
			// A missing layer or analysis logs and returns before the state is published, unlike
			// the other exit paths.
			if (analysis == null) {
				Log.logger.error(STRINGS[24]);
				return;
			}
			ExportTarget result = DocumentExporter.exportDocumentTo(
					null,
					analysis,
					AppContext.getInstance(),
					context.getTitle(),  
					AppContext.getInstance().getExportPath(),
					context.getOwner(), 
					"",
					context.getDescription(),  
					context, 
					true, 
					imported);
			// When the export returns FILEOK, the group-modified flag is cleared globally. Any
			// other result shows a localized error dialog instead.
			if (result.getType() == ExportType.FILEOK) {
				analysis.setChangeFlag(ChangeType.GROUP_MODIFIED_LIGHT, false, ChangeScope.globally);
			} else {
				JOptionPane.showMessageDialog(null, SwingLocalizedMessage.getLocalString(STRINGS[15]), SwingLocalizedMessage.getLocalString(STRINGS[5]), JOptionPane.ERROR_MESSAGE);
			}
		} catch (IOException e) {
			Log.logger.error(STRINGS[13] + e.toString());
		}
		host.getEntries().publishState(context, context.getState());
	}

	
	public void validate(Context4 entry) {	
		if(host == null)return;
		ChangeType2 section_item = ChangeType2.VALIDATION;
		ElementFactory generator = host.getElementFactory();
		ActionResult item = generator.createStyled(section_item, entry);	
		generator.resolve(item);
		host.getEntries().publish(entry, item);			
		generator.detach(item);
	}

	
	public void refuse(Context4 entry) { 
		if(host == null)return;
		ChangeType2 section_item = ChangeType2.REFUSAL;
		ElementFactory generator = host.getElementFactory();
		ActionResult item = generator.createStyled(section_item, entry);
		generator.resolve(item);
		host.getEntries().publish(entry, item);			
		generator.detach(item);
	}
	
	
	/** Premier chemin configuré */
	public Path getPath() {
		return paths.get(0);
	}
	
	
	/** Liste non modifiable des chemins configurés */
	public List<Path> getPaths() {
		return paths;
	}
	
	
	public boolean isActionable(Context4 entry) {
		// A null entry is logged and treated as not actionable.
		if(entry == null){
			Log.logger.error(STRINGS[14] + entry + STRINGS[6]);
			return false;
		}
		// Only the pending, refused and validated statuses are actionable, and any other status
		// returns false.
		switch(entry.getValidationStatus()) {
			case PENDING:
			case REFUSED:
			case VALIDATED:
				return true;
			default: return false;			
		}
	}
	
	
	/** Indique si l'action est autorisée sur une entrée donnée */
	public boolean isAllowed(Context4 entry) {		
		// For example, in USER mode with userId "a" and entry owner "b", this returns false, while
		// in VALIDATION mode it returns true for any owner.
		if ((mode != HandlerMode.VALIDATION) && !isOwnedBy(entry)) {			
				return false; //if not validation mode and the entry is not created by current user
		}
		return true;	//if validation mode or if the user and the entry are from the same owner		
	}
	
	
	/** L'utilisateur est le propritaire de l'entry */
	@Override 
	public boolean isOwnedBy(Context4 entry) {
		// An entry with a null owner is never owned, because equals is called on userId.
		return userId.equals(entry.getOwner());
	}
	
	
	/** Vrai si le programme est en mode validation. */
	public boolean isValidationMode() {		
		if (mode.equals(HandlerMode.VALIDATION)) {
			return true;
		}
		return false;
	}
	
	
	/** Indique le mode du programme */
	public HandlerMode getMode() {
		return mode;
	}
	
	
	/** Les actions possibles sur la touche Share sont sélectionnée selon le status de validation 
	 * du fichier entrant. Le mode de validation est également pris en compte. 
	 * @param analysis l'analyse à mettre à jour */
	public boolean configureButton(Analysis2 analysis) {
		ButtonFactory shareButton = (ButtonFactory) analysis.getElement(ElementKeys.SHARE);
		String value = ShareActions.getText(analysis.getFileField());
		// An empty file field returns false before the entry is looked up or the button is
		// touched.
		if(value == null || value.equals("")){
			return false;
		}
		Context4 entry = host.getEntries().find(Paths.get(value));
		// The analysis is marked shared as soon as a file path is present, even if no entry
		// matches that path.
		analysis.setShared(true);
		if (entry != null && entry.getState() != EntryState.DELETED && entry.getValidationStatus() != null) {
			ValidationStatus2 status = entry.getValidationStatus();
			
			String message = null;
			String tooltip = null;			
			ActionListener shareMethod = null;					
			LocalizedMessage label = LocalizedMessage.EMPTY;
			// The method starts from the button's current state, so statuses that match no case
			// leave that state unchanged.
			ComponentState2 state = shareButton.state;
			
			switch (status) {				
			
				case PENDING:
					// The owner case takes precedence, and its break skips the reviewer branch. A
					// non-owner outside validation mode sets no message, so the method returns
					// false.
					if (isOwnedBy(entry)) { //label: user
						tooltip = STRINGS[22];
						message = STRINGS[1];
						state = ComponentState2.DISABLED; 
						analysis.setExportState(ExportType.OUTPENDING, true); 
						break;
					}
					
					if (isValidationMode()&& !isOwnedBy(entry)) { //label: reviewer	
						tooltip = STRINGS[16]; 
						message = STRINGS[19]; 
						state = ComponentState2.ENABLED; 
						analysis.setExportState(ExportType.INPENDING, true); 
						// For a reviewer, the enabled button hands the entry to the host for
						// review.
						shareMethod = manager -> {
							host.review(entry);	
						};
						label = new LocalizedMessage(STRINGS[9]); 
					}	

					break;					
				case REFUSED:
					state = ComponentState2.DISABLED; 
					if (isOwnedBy(entry)) { //label: user
						tooltip = STRINGS[11];
						message = STRINGS[4];						
						analysis.setExportState(ExportType.INREFUSED, true); 
						break;
					}
					if (isValidationMode()&& !isOwnedBy(entry)) { //label: reviewer		
						tooltip = STRINGS[18];
						message = STRINGS[3]; 						
						analysis.setExportState(ExportType.OUTREFUSED, true); 
						
						shareMethod = ShareActions.createActionListener(entry, host);
					}
					break;
				case VALIDATED:
					state = ComponentState2.DISABLED; 
					if (isOwnedBy(entry)) { //label: user
						tooltip = STRINGS[10];
						message = STRINGS[8];						
						analysis.setExportState(ExportType.INVALIDATED, true); 
						break;
					}					
					if (isValidationMode()&& !isOwnedBy(entry)) { //label: reviewer	
						tooltip = STRINGS[23]; 
						message = STRINGS[0];  						
						analysis.setExportState(ExportType.OUTVALIDATED, true); 
						// The reviewer's action deletes the entry's file and refreshes the entries
						// even when the deletion fails.
						shareMethod = manager -> {
							try {
								Files.delete(entry.getPath());
							} catch (IOException e) {
								if (Log.logger != null) {
									Log.logger.error(STRINGS[2] + entry.getFilePath() + "\n" +e.toString());
								}
							}
							host.getEntries().refresh();
						};
					}	
					break;		
				default: 
					break;
			}			
			// The state is applied even on the paths that go on to return false.
			shareButton.state = state;
			// The tooltip is only checked here and is not passed to the button.
			if (message != null && tooltip != null) {				
				shareButton.withSize(16)
					.withText("")
					.withMessage(new LocalizedMessage(message)) 
					.withLabel(label); 
				if (shareMethod != null) {
					shareButton.setAction((Action) shareMethod); 
				}
				return true;
			}else {
				return false;
			} 
		}else if (entry != null && entry.getState() == EntryState.DELETED) {
			return true;
		}else {
			// When no entry is found or the entry has no status, the button text is cleared and
			// the method returns false.
			shareButton.withText((String) null);
			return false;
		}
	}


	@Override
	@NonNull
	public ExportType getState(Context4 entry) {
		// A null status yields null. A pending entry owned by the user maps to OUTPENDING, and one
		// owned by someone else maps to INPENDING. Refused and validated entries map the owner to
		// the IN variant, matching configureButton.
		ValidationStatus2 status = entry.getValidationStatus();
		if (status == null) return null;
		switch (status) {
			case PENDING:
				return this.isOwnedBy(entry) ? ExportType.OUTPENDING : ExportType.INPENDING;
			case REFUSED:
				return this.isOwnedBy(entry) ? ExportType.INREFUSED : ExportType.OUTREFUSED;				
			case VALIDATED:
				return this.isOwnedBy(entry) ? ExportType.INVALIDATED : ExportType.OUTVALIDATED;				
			default:
				return ExportType.NONE;				
		}
	}
}
