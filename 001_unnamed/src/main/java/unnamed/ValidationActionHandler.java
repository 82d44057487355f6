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
import org.apache.logging.log4j.Logger;

public class ValidationActionHandler implements ValidationStatusSource {
	
	private final AppContext3 context;
	private final Settings settings;
	private final List<Path> paths;
	private File folder;
	private String owner;
	private Mode mode = Mode.USER;
	private ValidationWatcher frame;
	private static final String[] STRINGS;

	// Decodes the string table: chunks of the first data string use key 50, chunks of the second use key 85.
	static {
		String[] decoded = new String[25];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u0006';
		int position = -1;
		int key = 50;
		boolean secondPart = false;
		while (true) {
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 22;
					break;
				case 1:
					mask = 60;
					break;
				case 2:
					mask = 127;
					break;
				case 3:
					mask = 41;
					break;
				case 4:
					mask = 22;
					break;
				case 5:
					mask = 52;
					break;
				default:
					mask = 15;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (secondPart) {
				break;
			}
			secondPart = true;
			data = "";
			dataLength = data.length();
			chunkLength = '+';
			position = -1;
			key = 85;
		}
		STRINGS = decoded;
	}
	
	public ValidationActionHandler( ValidationWatcher frame, @NonNull Settings config, FieldSource cache, @NonNull AppContext3 appContext ) {

        this.context = Objects.requireNonNull(appContext);
        this.settings = Objects.requireNonNull(config);
        this.frame = frame;

        List<Path> pathList = new ArrayList<>();
        List<String> pathStrings = config.getStringList(STRINGS[12]);
        for (int i = 0; i < pathStrings.size(); i++) {
            pathList.add(Paths.get(pathStrings.get(i)));
        }
        this.paths = Collections.unmodifiableList(pathList);

        if (this.paths.isEmpty()) {
            if (Log.Logs != null) {
                Log.Logs.error(STRINGS[19]);
            }
            return;
        }

        this.folder = this.getPrimaryPath().toFile();

        Settings sett = Settings.getInstance();
        String owner = sett.getOwner();

        this.owner = owner;
        String lookup = cache.lookup(owner);
        
        this.mode = Mode.valueOf(lookup.toUpperCase());

        switch (mode) {
            case USER: {
            }
            case VALIDATION:
            default:
                break;
        }
    }
	
	
		public void requestValidation(FileRecord item) {
			ChangeType2 requestSource = ChangeType2.ASK_FOR_VALIDATION;

			ComponentFactory2 componentFactory = context.getComponentFactory();

			EventRecord newEvent = componentFactory.createBinding( requestSource, item );
			componentFactory.wrap(newEvent);

			ItemStore2 itemStore = context.getItemStore();

			itemStore.notifyRecord( item, newEvent );
			componentFactory.detach(newEvent);
		}

		public void copyToFolder(FileRecord item) {
			try {
	            String folderStr = this.getPrimaryPath().toString();

	            String normalized = Settings.getInstance().resolve( folderStr, false );

	            File sourceFile = new File(item.getSourcePath());
	            File destFolder = new File(normalized);

	            FileUtils.copyFileToDirectory(sourceFile, destFolder, true);

	        } catch (IOException e) {
	        	
	        	String errorReport = Log.describe(e);
	        	
	        	Log.Logs.debug(errorReport);
	        }

	        ItemStore2 itemStore = context.getItemStore();
	        itemStore.updateStatus(item, item.getFileStatus());
		}

		public void sendRefusal(FileRecord item) {
	        String warning = STRINGS[5] + StatusLabel.Refused + STRINGS[16] + STRINGS[18] + item.getKey();

	        try {
	            Path tempDir = Files.createTempDirectory(FilenameUtils.getBaseName(item.getFile().toString()));
	            Context3 appContext = item.getContext(true);
	            FileNode node = appContext != null ? appContext.getFileNode() : null;

	            if (node == null) {
	                Log.Logs.error(STRINGS[15]);
	                return;
	            }

	            String category = item.getCategory();
	            Path temp = Settings.getInstance().getTempPath();

	            FileBackedResource result1 = FileJobRunner.runJobWithProgress( null, node, Settings.getInstance(), category, temp, item.getName(), "", item.getDescription(), item, true, warning );

	            if (result1.getStatus() == ExportType.FILEOK) {
	                node.fireChange(ChangeType.GROUP_MODIFIED_LIGHT, false, ChangeScope.globally);
	            } else {
	                JOptionPane.showMessageDialog( null, SwingLocalizedString.getMessage(STRINGS[0]), SwingLocalizedString.getMessage(STRINGS[21]), +0 );
	            }
	        } catch (IOException e) {
	            Log.Logs.error(STRINGS[20] + e.toString());
	        }

	        context.getItemStore().updateStatus( item, item.getFileStatus() );
	    }

		public void markValidation(FileRecord item) {
	        if( context == null) return;

	        ChangeType2 validationEvent = ChangeType2.VALIDATION;

	        ComponentFactory2 componentFactory = context.getComponentFactory();

	        EventRecord validation =  componentFactory.createBinding(validationEvent, item);
	        
	        componentFactory.wrap( validation );

	        ItemStore2 itemStore = context.getItemStore();
	        itemStore.notifyRecord( item, validation );

	        componentFactory.detach(validation);
	    }

		public void markRefusal(FileRecord item) {
	        if( context == null) return;

	        ChangeType2 refusalEvent = ChangeType2.REFUSAL;

	        ComponentFactory2 componentFactory = context.getComponentFactory();

	        EventRecord refusal =  componentFactory.createBinding(refusalEvent, item);
	        componentFactory.wrap( refusal );

	        ItemStore2 itemStore = context.getItemStore();
	        itemStore.notifyRecord( item, refusal );

	        componentFactory.detach(refusal);
	    }
	
	
	public Path getPrimaryPath() {
        return this.paths.get(0);
    }
	
	public List<Path> getPaths() {
        return this.paths;
    }
	
	
	public boolean isActionable( FileRecord record ) {
		
        if (record == null) {
        	
            Logger logger = Log.Logs;
            
            String message = STRINGS[13] + record.getSourcePath() + STRINGS[2];
            
            logger.error( message );
            
            return false;
        } else {
        	
            DownloadState state = record.getState();

            switch (state) {
            
                case VALIDATED:
                case PENDING:
                case REFUSED:
                    return true;
                default:
                    return false;
            }
        }
    }
	
		
    public boolean isAllowed(FileRecord item) {
    	boolean allowed = true;
    	if ( this.mode != Mode.VALIDATION ) {
    		if ( !this.isOwnedBy(item) ) {
    			allowed = false;
    		}
    	}
		return allowed;
	}

	@Override
	public boolean isOwnedBy(FileRecord item) {
		boolean userOwned = this.owner.equals( item.getName() );
		return userOwned;
	}

	public boolean isValidationMode() {
		boolean validation = this.mode.equals( Mode.VALIDATION );
		return validation;
	}

	public Mode getMode() {
		return this.mode;
	}

	
	public boolean configureShareAction(FileNode node) {
        ButtonFactory shareButton = (ButtonFactory)node.getFlagValue(TransparencyFlags.SHARE);
        String sourcePath = ItemUtils.getStringValue(node.getContextData());

        if (sourcePath == null || sourcePath.equals("")) {
            return false;
        }

        String labelKey = null;
        String descriptionKey = null;
        ActionListener actionListener = null;
        FileRecord fileRecord = context.getItemStore().findItem(Paths.get(sourcePath));

        node.setFlagged(true);

        if (fileRecord == null || fileRecord.getFileStatus() == FileStatus.DELETED || fileRecord.getState() == null) {
        	
            if (fileRecord == null || fileRecord.getFileStatus() != FileStatus.DELETED) {
                shareButton.setGroup((String)null);
                return false;
            }

            return true;
        }

        DownloadState state = fileRecord.getState();
        String ownedValidatedKey = STRINGS[8];
        String ownedValidatedTextKey = STRINGS[4];
        
        String ownedRefusedKey = STRINGS[14];
        String ownedRefusedTextKey = STRINGS[3];
        
        String ownedPendingKey = STRINGS[17];
        String ownedPendingTextKey = STRINGS[22];
        
        String outPendingKey = STRINGS[24];
        String outPendingTextKey = STRINGS[23];
        
        String outValidatedKey = STRINGS[9];
        String outValidatedTextKey = STRINGS[11];
        
        String outRefused = STRINGS[7];
        String outRefusedTextKey = STRINGS[10];
        
        String tooltipHint = STRINGS[6];
        LocalizedString tooltipText = LocalizedString.empty;
        
        AccessLevel access = shareButton.access;

        switch (state) {
        
            case VALIDATED:
                access = AccessLevel.DISABLED;
                if (this.isOwnedBy(fileRecord)) {
                    descriptionKey = ownedValidatedKey;
                    labelKey = ownedValidatedTextKey;
                    node.setContextState(ExportType.INVALIDATED, true);
                    break;
                }

                if (!this.isValidationMode() || this.isOwnedBy(fileRecord)) {
                    break;
                }

                descriptionKey = outValidatedKey;
                labelKey = outValidatedTextKey;
                actionListener = (event) -> {
                    try {
                        Files.delete(fileRecord.getFile());
                    } catch (IOException ex) {
                        if (Log.Logs != null) {
                        	Log.Logs.error(STRINGS[1] + fileRecord.getSourcePath() + "\n" + ex.toString() );
                        }
                    }

                    context.getItemStore().flush();
                };
                
                node.setContextState(ExportType.OUTVALIDATED, true);
                break;
                
            case PENDING:
                if (!this.isOwnedBy(fileRecord)) {
                    if (this.isValidationMode() && !this.isOwnedBy(fileRecord)) {
                        descriptionKey = outPendingKey;
                        labelKey = outPendingTextKey;
                        tooltipText = new LocalizedString(tooltipHint);
                        actionListener = (event) -> {
                            context.processItem(fileRecord);
                        };
                        
                        access = AccessLevel.ENABLED;
                        node.setContextState(ExportType.INPENDING, true);
                    }
                } else {
                    descriptionKey = ownedPendingKey;
                    labelKey = ownedPendingTextKey;
                    access = AccessLevel.DISABLED;
                    node.setContextState(ExportType.OUTPENDING, true);
                }
                break;
                
            case REFUSED:
                access = AccessLevel.DISABLED;
                if (this.isOwnedBy(fileRecord)) {
                    descriptionKey = ownedRefusedKey;
                    labelKey = ownedRefusedTextKey;
                    node.setContextState(ExportType.INREFUSED, true);
                    break;
                }
                if (!this.isValidationMode() || this.isOwnedBy(fileRecord)) {
                    break;
                }

                descriptionKey = outRefused;
                labelKey = outRefusedTextKey;
                node.setContextState(ExportType.OUTREFUSED, true);
                actionListener = ItemUtils.createDefaultItemListener(fileRecord, context);
                
                break;
            default:
        }

        shareButton.access = access;
        if (labelKey != null && descriptionKey != null) {
        	
            shareButton.setCode(16);
            shareButton.setGroup("");
            shareButton.label = new LocalizedString(labelKey);
            shareButton.tooltip = tooltipText;
            
            if (actionListener != null) {
                shareButton.setAction((Action) actionListener);
            }

            return true;
        } else {
        	
            return false;
        }
    }

	
	@NonNull @Override
	public ExportType getStatus( FileRecord item ) {
		 
		DownloadState state = item.getState();
		
		if ( state == null ) {
			return null;
		} 
		
		ExportType context;
		
		switch (state) {
		
        case PENDING:
        	context = isOwnedBy(item) ? ExportType.OUTPENDING : ExportType.INPENDING;
        	break;
        case REFUSED:
               context = isOwnedBy(item) ? ExportType.INREFUSED : ExportType.OUTREFUSED;
               break;
        case VALIDATED:
               context = (isOwnedBy(item)) ? ExportType.INVALIDATED : ExportType.OUTVALIDATED;
               break;
        default:
               context = ExportType.NONE;
		}
		return context;
	}

	/** Keys of the records the handler acted on (asked again, refused or validated) since it was made. */
	private final java.util.Set<String> processed = java.util.concurrent.ConcurrentHashMap.newKeySet();

	/** Whether the record's file lies in one of the validation folders. */
	public boolean contains(FileRecord item) {
		if (item == null || this.paths == null) {
			return false;
		}
		Path file = item.getPath();
		for (Path folder : this.paths) {
			if (file.startsWith(folder.toAbsolutePath().normalize())) {
				return true;
			}
		}
		return false;
	}

	/** Whether the handler already acted on the record. */
	public boolean isProcessed(FileRecord item) {
		return item != null && processed.contains(item.getKey());
	}

	/** Whether pending validations are asked again when their files come in; on unless the setting turns it off. */
	public boolean isResendEnabled() {
		Object value = settings.get("validationResend");
		return value == null || Boolean.parseBoolean(value.toString());
	}

	/** Asks again for the validation of the record's file. */
	public void resend(FileRecord item) {
		processed.add(item.getKey());
		requestValidation(item);
	}

	/** Records the refusal of the record's file: the file no longer waits. */
	public void onRefused(FileRecord item) {
		processed.add(item.getKey());
		item.setPending(false);
		markRefusal(item);
	}

	/** Records the validation of the record's file: the file no longer waits. */
	public void onValidated(FileRecord item) {
		processed.add(item.getKey());
		item.setPending(false);
		markValidation(item);
	}
}
