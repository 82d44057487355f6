package unnamed;

import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Watches the files of shared entries: holds the validation handler of the shared folder and the validation
 * mode in force, and checks a watched entry against its file (gone: deleted; changed: outdated; else up to date).
 */
public class FileWatchValidator {

    private ValidationHandler validator;
    private ValidationMode validationMode;

    public FileWatchValidator(ValidationMode validationMode) {
        // A null mode stands for ValidationMode.DEFAULT, here and in the setter, so
        // getValidationMode never returns null.
        this.validationMode = validationMode == null ? ValidationMode.DEFAULT : validationMode;
    }

    public ValidationHandler getValidator() {
        return validator;
    }

    public void setValidator(ValidationHandler validator) {
        this.validator = validator;
    }

    public ValidationMode getValidationMode() {
        return validationMode;
    }

    public void setValidationMode(ValidationMode validationMode) {
        this.validationMode = validationMode == null ? ValidationMode.DEFAULT : validationMode;
    }

    /**
     * Checks an entry against its file and records the outcome in the entry's state.
     *
     * @param checkSize whether a changed size counts as a change as well as a changed date
     * @return the state given to the entry
     */
    public EntryState validate(Style2 entry, boolean checkSize) {
        Path path = entry.getPath();
        EntryState state;
        // The existence check comes first, so hasChanged is only asked about a file that exists. A
        // null path counts as deleted.
        if (path == null || !Files.exists(path)) {
            state = EntryState.DELETED;
        } else if (entry.hasChanged(checkSize)) {
            state = EntryState.OUTDATED;
        } else {
            state = EntryState.UP_TO_DATE;
        }
        // The entry is marked on every path before the state is returned.
        entry.markAs(state);
        return state;
    }
}
