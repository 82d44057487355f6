package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.util.ArrayList;
import java.util.List;

/**
 * Наблюдатель директорий, обрабатывающий изменения файлов с учётом режима валидации
 */
public class ValidationWatcher extends FileWatcher {

    @Nullable
    private ValidationActionHandler validator;
    @NonNull
    private final ValidationMode mode;

    public ValidationWatcher(@NonNull AppContext3 context) throws IOException {
        super(context);
        FieldSource fieldSource = (FieldSource) Settings.getInstance().get((Object) messages14[10]);
        Object value = fieldSource != null ? fieldSource.getValue() : null;
        String valueStr = value != null ? value.toString() : null;
        String valueMode = valueStr;
        if (valueMode != null){
            ValidationMode savedMode = ValidationMode.valueOf(valueMode);
            switch (savedMode) {
                case DEFAULT:
                    mode = ValidationMode.DEFAULT;
                    break;
                case VALIDATION:
                case MANDATORYVALIDATION:
                    mode = savedMode;
                    validator = new ValidationActionHandler(this, Settings.getInstance(), fieldSource, this.context);
                    break;
                default:
                    mode = savedMode;
                    if(Log.Logs != null){
                        Log.Logs.error(messages14[3] + savedMode);
                    }
                    break;
            }
        }else {
            mode = ValidationMode.DEFAULT;
        }
    }

    @Override
    protected String threadName() {
        return messages14[5];
    }

    @Override
    protected AddResult onChange(@NonNull File file, WatchEvent.Kind<Path> kind) {
        if(!accepts(file)) {
            return AddResult.SKIP;
        }
        Catalog table = context.getActions();
        if(!file.canRead() && file.exists()) {
            Log.Logs.error(messages14[11], file);
            return AddResult.FAIL;
        }
        FileRecord fr = table.resolveItem(file.toPath(), null);
        if(fr != null){
            processEvent(fr, false);
        }else {
            Log.Logs.debug(messages14[12], file);
        }
        return AddResult.SUCCESS;
    }
    
    private ChangeSource resolveFile(File file) {
        return null;
    }

    @Override
    protected void processKey(WatchKey key, @Nullable Path payload) {
        List<Path> processed = new ArrayList<>();
        for(WatchEvent event : pollEvents(key)) {
            Object obj = event.context();
            if(obj instanceof Path) {
                Path path = (Path) obj;
                Path resolved = ((Path) key.watchable()).resolve(path);
                // Только события по заданному пути (если он указан), каждый путь не более одного раза
                boolean accept = (payload == null || resolved.equals(payload)) && !processed.contains(resolved);
                if(accept) {
                    handleEvent(event, resolved);
                    processed.add(resolved);
                }
            }
        }
    }

    protected boolean accepts(@Nullable File file) {
        return file != null && FileExporter2.FILE_FORMAT_V.matches(file);
    }

    public boolean processEvent(FileRecord fr, boolean isUpgrade) {
        Catalog table = context.getActions();
        FileStatus status = fr.getStatus(isUpgrade);
       switch(status){
           case DELETED:
               boolean flag = false;
               if(!fr.isTransient() || fr.getValidationState() != null){
                   if(validator != null) {
                       flag = validator.contains(fr);
                       if(validator.isProcessed(fr)) {
                           if(fr.getValidationState() == DownloadState.REFUSED) {
                               flag = false;
                           }
                       }
                   }else {
                       flag = true;
                   }
                }
                 //Пометка на удаление
               if(flag){
                    Projector3 proto = fr.getProjector();
                    FileIndex index = proto != null ? proto.getIndex() : null;
                    if(index != null) {
                        FileSource source = index.getSource((long) (int) fr.getId());
                        if((source != null) && (source.getNode() != null)) {
                            source.getNode().markForDeletion();
                        }
                    }
                    recordFinalization(fr);
                    return flag;
                }
                return false;
            case NEW:
                if((fr.getValidationState() != null) && mode.isValidationEnabled()){
                    switch(fr.getValidationState()){
                        case PENDING:
                            //Валидация запущена
                            if((validator != null) && validator.contains(fr)){
                                if(validator.isResendEnabled()){
                                    if(!validator.isProcessed(fr)){
                                        table.applyAction(fr, fr.getAction());
                                        validator.resend(fr);
                                        return true;
                                    }
                                }
                                AppContext3.getInstance().getJournal().build(new Object[]{messages14[2] + fr.getName() + messages14[4]});
                                return true;
                            }
                            return false;
                        case REFUSED:
                            //Файл отклонён
                            if((validator != null) && validator.contains(fr)){
                                validator.onRefused(fr);
                                return true;
                            }
                            return false;
                        case VALIDATED:
                            //Валидация завершена
                            if((validator != null) && validator.contains(fr)){
                                validator.onValidated(fr);
                                return true;
                            }
                            return false;
                        case UDEFINED:
                        default:
                            Log.Logs.error(messages14[6] + fr.getPath() + messages14[13]);
                            return false;
                    }
                }else {
                    //Новый файл: валидация отключена или состояние не задано
                    if(fr.getOrigin() == Settings.getInstance().getLocalOrigin()){
                       return false;
                    }
                    recordCreation(fr);
                }
                return false;
            case OUTDATED:
                if((fr.getValidationState() != null) && mode.isValidationEnabled()){
                    switch(fr.getValidationState()){
                        case PENDING:
                            //Валидация запущена
                            if(validator.isResendEnabled()){
                                if(!validator.isProcessed(fr)){
                                    table.applyAction(fr, fr.getAction());
                                    validator.resend(fr);
                                    return true;
                                }
                            }
                            AppContext3.getInstance().getJournal().build(new Object[]{messages14[7] + fr.getName() + messages14[8]});
                            return true;
                        case REFUSED:
                            //Файл отклонён
                            if((validator != null) && validator.contains(fr)){
                                if(validator.isProcessed(fr)){
                                    validator.onRefused(fr);
                                    return true;
                                }
                                ChangeType2 ds = ChangeType2.REFUSAL_IS_SENT;
                                EventJournal journal = context.getJournal();
                                EventRecord dc = journal.detach(ds, fr);
                                dc.setComment(messages14[9]);
                                journal.publish(dc);
                                context.getActions().addWatcher(fr, dc);
                                return true;
                            }
                            return false;
                        case VALIDATED:
                            //Валидация завершена
                            if((validator != null) && validator.isProcessed(fr)){
                                validator.onValidated(fr);
                                return true;
                            }
                            return false;
                        case UDEFINED:
                        default:
                            Log.Logs.error( messages14[1] + fr.getPath() + messages14[0]);
                            return false;
                    }
                }else {
                    recordModification(fr);//оповещение об изменении
                    return false;
                }
            default:
                return false;
        }
    }

    public void recordCreation(FileRecord fr) {
        if(context == null) {
            return;
        }
        ChangeType2 ds = ChangeType2.CREATION;
        EventJournal journal = context.getJournal();
        EventRecord dc = journal.detach(ds, fr);
        journal.publish(dc);
        context.getActions().addWatcher(fr, dc);
        journal.close(dc);
    }
    public void recordModification(FileRecord fr) {
        if(context== null){
            return;
        }
        ChangeType2 ds = ChangeType2.MODIFICATION;
        EventJournal journal = context.getJournal();
        EventRecord dc = journal.detach(ds, fr);
        journal.publish(dc);
        context.getActions().addWatcher(fr, dc);
        journal.close(dc);
    }

    public void recordFinalization(FileRecord fr) {
        if(this.context == null){
            return;
        }
        ChangeType2 ds = null;
        if((validator != null) && (fr.getValidationState() != null)){
            if(fr.getValidationState() == DownloadState.VALIDATED){
                ds = ChangeType2.FINALIZE_VALIDATION;
            }else if(fr.getValidationState() == DownloadState.REFUSED) {
                ds = ChangeType2.FINALIZE_REFUSAL;
            }//для прочих состояний запись не создаётся
        }else {
            ds = ChangeType2.DELETION;
        }
        if(ds != null) {
            EventJournal journal = context.getJournal();
            EventRecord dc = journal.detach(ds, fr);
            journal.publish(dc);
            context.getActions().addWatcher(fr, dc);
            journal.close(dc);
        }
    }

    @Nullable
    public ValidationActionHandler getValidator() {
        return this.validator;
    }

    public boolean hasValidator() {
        if(this.validator != null) {
            return true;
        }
        return false;
    }

    public ValidationMode getMode() {
        return this.mode;
    }

    public void updateState(FileRecord fr, boolean DrainQueue) {
        final Status st;
        ValidationStatusSource vss = getValidator();
        if(DrainQueue && (vss != null)) {
            st = toStatus(vss.getStatus(fr));
        }else {
            st = Status.NONE;
        }
        Status status = st;
        if(status == Status.NONE) {
            switch(fr.getStatus(DrainQueue)){
                case OUTDATED:
                case NEW:
                    status = Status.NEEDUPDATE;
                    break;
                case UP_TO_DATE:
                    status = Status.OK;
                    break;
                case DELETED:
                case ERROR:
                    status = Status.ERROR;
                    break;
            }
        }
        FileSource ctx = fr.getSource(DrainQueue);
        FileNode fs = null;
        if(ctx != null){
            fs = ctx.getNode();
        }
        if((DrainQueue == false) && (fs != null)) {
            ChangeSource cs = fr.getValidationState() == null ? ChangeSource.Subscriptions: ChangeSource.ValidationProcess;
            fs.setStatus(status, cs);
            fs.fireChange(ChangeType.GROUP_MODIFIED_LIGHT, false);
        }
    }

    /** The status a node shows for the state of its shared copy in a validation. */
    private static Status toStatus(@Nullable ExportType state) {
        if (state == null) {
            return Status.NONE;
        }
        switch (state) {
            case INPENDING:
            case OUTPENDING:
                return Status.PENDING;
            case INREFUSED:
            case OUTREFUSED:
                return Status.FAILED;
            case INVALIDATED:
            case OUTVALIDATED:
            case OK:
            case FILEOK:
                return Status.OK;
            case ERROR:
                return Status.ERROR;
            case CANCELED:
                return Status.ABORT;
            default:
                return Status.NONE;
        }
    }

    private static final String[] messages14;

    static {
        // Расшифровка строковых констант
        String[] strings = new String[14];
        int count = 0;
        String encrypted = "";
        int length = encrypted.length();
        char partLength = '\u000f';
        int offset = -1;
        outer:
        while (true) {
            int key = 91;
            offset++;
            String part = encrypted.substring(offset, offset + partLength);
            int stage = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 50;
                            break;
                        case 1:
                            mask = 99;
                            break;
                        case 2:
                            mask = 34;
                            break;
                        case 3:
                            mask = 107;
                            break;
                        case 4:
                            mask = 44;
                            break;
                        case 5:
                            mask = 30;
                            break;
                        default:
                            mask = 123;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String decrypted = new String(chars).intern();
                switch (stage) {
                    case 0:
                        strings[count++] = decrypted;
                        if ((offset += partLength) < length) {
                            partLength = encrypted.charAt(offset);
                            break;
                        }
                        messages14 = strings;
                        break outer;
                    default:
                        strings[count++] = decrypted;
                        if ((offset += partLength) < length) {
                            partLength = encrypted.charAt(offset);
                            continue outer;
                        }
                        encrypted = "";
                        length = encrypted.length();
                        partLength = 'K';
                        offset = -1;
                        break;
                }
                key = 24;
                offset++;
                part = encrypted.substring(offset, offset + partLength);
                stage = 0;
            }
        }
    }
}
