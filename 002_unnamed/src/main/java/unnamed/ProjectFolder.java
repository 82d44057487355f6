package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**************************************************************************************************
 * A project folder whose settings are read from a descriptor file.
 */
public class ProjectFolder extends ContentPackage implements AppConfig
{
    /**
     * The Default path.
     */
    public static final Path defaultPath;

    /**
     * @param flag the forced flag
     */
    public void setForced(final boolean flag)
    {
        forced = flag;
    }

    /**
     * @param flag the locked flag
     */
    private void setLocked(final boolean flag)
    {
        locked = flag;
    }

    /**
     * @param version the version
     */
    private void setVersion(final String version)
    {
        this.version = version;
    }

    /**
     * @param hash the hash
     */
    private void setHash(final String hash)
    {
        this.hash = hash;
    }

    /**
     * @param signature the signature
     */
    public void setSignature(final String signature)
    {
        this.signature = signature;
    }

    /**
     * @param channel the channel
     */
    public void setChannel(final String channel)
    {
        this.channel = channel;
    }

    /**
     * @return true if forced or installed
     */
    public boolean isUsable()
    {
        return (forced || isInstalled());
    }

    /**
     * @return Is Locked state
     */
    public boolean isLocked()
    {
        return locked;
    }

    /**
     * @return The Version
     */
    public String getVersion()
    {
        return version;
    }

    /**
     *@return The Hash
     */
    public String getHash()
    {
        return hash;
    }

    /**
     *@return The signature
     */
    public String getSignature()
    {
        return signature;
    }

    /**
     * @return The Channel
     */
    public String getChannel()
    {
        return channel;
    }

    /**
     * Getter and Setter of field <code> modifiedDate </code>
     */
    private Date modifiedDate = null;

    /**
     *@return Date
     */
    public Date getModifiedDate()
    {
        return modifiedDate;
    }

    /**
     *@param modifiedDate sets the date used
     */
    public void setModifiedDate(final Date modifiedDate)
    {
        this.modifiedDate = modifiedDate;
    }

    /**
     * Getter and Setter pattern of field <code> name </code>
     */
    private String name = "";

    /**
     *@return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     *@param name the name
     */
    public void setName(final String name)
    {
        this.name = name;
    }

    /**
     * Getter and Setter pattern of field <code> owner </code>
     */
    private String owner = "";

    /**
     *@return The owner
     */
    public String getOwner()
    {
        return owner;
    }

    /**
     *@param owner the owner
     */
    public void setOwner(final String owner)
    {
        this.owner = owner;
    }

    /**
     * Getter and Setter pattern of field <code> target </code>
     */
    private Path target = null;

    /**
     *@return The target
     */
    @Override
    public Path getTarget()
    {
        return target;
    }

    /**
     *@param target the target
     */
    public void setTarget(final Path target)
    {
        this.target = target;
    }

    /**
     *@param target the target, as a path's text; none when empty
     */
    public void setTarget(final String target)
    {
        this.target = (target == null || target.isEmpty()) ? null : Paths.get(target);
    }

    /**
     * Getter & Setter pattern of field: directory
     */
    private File directory = null;

    /**
     *@return File
     */
    public File getDirectory()
    {
        return directory;
    }

    /**
     *@return the path of the directory, empty if none is set
     */
    public String getLocation()
    {
        return directory == null ? "" : directory.getPath();
    }

    /**
     *@param directory the directory
     */
    public void setDirectory(final File directory)
    {
        this.directory = directory;
    }

    /**
     * Getter & Setter pattern of field: backupDirectory
     */
    private File backupDirectory = null;

    /**
     * @return File
     */
    public File getBackupDirectory()
    {
        return backupDirectory;
    }

    /**
     * @param backupDirectory the backup directory
     */
    public void setBackupDirectory(final File backupDirectory)
    {
        this.backupDirectory = backupDirectory;
    }

    /**
     *@return the name of the folder's directory, the folder's name when it has no directory
     */
    public String getFolderName()
    {
        return (this.directory != null) ? this.directory.getName() : this.getName();
    }

    /**
     *@param withVersion whether the version is part of the key
     *@return the key the folder is known by: its name, with "-" and its version if asked and known
     */
    public String getFolderKey(final boolean withVersion)
    {
        final String version = this.getVersion();
        return (withVersion && version != null && !version.isEmpty()) ? this.getName() + "-" + version : this.getName();
    }

    /**
     *@return the record the folder is registered under in its descriptor, the folder's name when it has none
     */
    public String getProjectId()
    {
        final String id = this.descriptorValue(Flags4::getRecordName);
        return (id != null && !id.isEmpty()) ? id : this.getName();
    }

    /**
     *@param detailed whether channel and hash are added
     *@return the name and version of the folder, in one line
     */
    public String getSummary(final boolean detailed)
    {
        final StringBuilder sb = new StringBuilder(this.getName());
        if (this.getVersion() != null)
            {
            sb.append(' ').append(this.getVersion());
            }
        if (detailed)
            {
            sb.append(" (").append(this.getChannel()).append(", ").append(this.getHash()).append(')');
            }
        return sb.toString();
    }

    /**
     *@return the time stamp of the descriptor, null without one
     */
    public String getCreatedDate()
    {
        return this.descriptorValue(Flags4::getTimestamp);
    }

    /**
     *@return the category of the descriptor, null without one
     */
    public String getType()
    {
        return this.descriptorValue(Flags4::getCategoryValue);
    }

    /**
     *@return the edition named by the descriptor, null without one
     */
    public String getEdition()
    {
        return this.descriptorValue(Flags4::getEditionName);
    }

    /**
     *@return the date of the descriptor, null without one
     */
    public String getExpiryDate()
    {
        return this.descriptorValue(Flags4::getDateText);
    }

    /**
     *@return the status named by the descriptor, null without one
     */
    public String getState()
    {
        return this.descriptorValue(Flags4::getStatusValue);
    }

    /**
     *@return the level named by the descriptor, null without one
     */
    public String getLevel()
    {
        return this.descriptorValue(Flags4::getLevelValue);
    }

    /**
     *@return how far the folder may be written
     */
    public AccessMode getMode()
    {
        return this.getWritePolicy();
    }

    /**
     *@return the date the folder may be used until (the date of the descriptor), null without one
     */
    public String getLimit()
    {
        return this.getExpiryDate();
    }

    /**
     *@return the size named by the descriptor, null without one
     */
    public String getSize()
    {
        return this.descriptorValue(Flags4::getSizeValue);
    }

    private String descriptorValue(final java.util.function.Function<Flags4, String> reader)
    {
        return (this.descriptor == null) ? null : reader.apply(this.descriptor);
    }

    /**
     * @param name Sourcename
     * @param directory Directory
     */
    public ProjectFolder(final String name, final Path directory)
    {
        this(name, directory, false);
    }

    /**
     * @param name String input Name
     * @param directory Path for source
     * @param extract flag passed to the superclass
     */
    public ProjectFolder(final String name, final Path directory, final boolean extract)
    {
        super(name, directory, extract);
        this.setName(name);
        this.setDirectory(directory == null ? null : directory.toFile());
    }

    /**
     * @param directory Path to use
     */
    public ProjectFolder(final Path directory)
    {
        this("", directory);
    }

    /**
     * @param title Sourcename
     */
    public ProjectFolder(final String title)
    {
        this((Path) null);
        descriptor = null;
        try
            {
            this.setSourceName(title);
            final String sourceName = readSource();

            if (!sourceName.contains(""))
                {
                Log.logger.error(strings[11] + sourceName + "");
                return;
                }

            if (!sourceName.equals(""))
                {
                setSection(sourceName);
                final String[] record = sourceName.split(Pattern.quote(""));

                if (record.length > 0)
                    {
                    setHeaderName(record[0]);

                    if (!getChannelText().equals(""))
                        {
                        return;
                        }

                    setSection(record[1]);
                    setRevision(record[2]);

                    final String epoch = record[3];
                    final String date = epoch.length() > 3 ? epoch.substring(0, 4) : epoch;
                    final String publisher = epoch.length() > 9 ? epoch.substring(4, 10) : "";
                    final String size = epoch.length() > 10 ? epoch.substring(10, epoch.length()) : "";

                    setDateText(publisher);
                    setPayload(size);
                    }
                else
                    {
                    Log.logger.error(strings[7] + sourceName + "");
                    }
                }
             }
        catch (final Exception e)
            {
            Log.logger.error(strings[7] + this.readSource() + "");
            }
    }

    /**
     * Cached result of {@link #isInstalled()}, not synchronized
     */
    private Boolean installedCache = null;

    /**
     * @return Is installed
     */
    @Override
    public boolean isInstalled()
    {

        if (this.installedCache == null)
            {
            this.installedCache = this.resolveInstalled();
            }

        return this.installedCache;
    }

    /**
     * @return true if the base file exists
     */
    @NonNull
    private Boolean resolveInstalled()
    {
        final File baseFile = Context2.resolveBaseFile((AppConfig) this);
        final File legacyFile = Context2.resolveFile(this, false);

        if (baseFile.exists())
            {
            if (this.packageInfo == null)
                {
                Log.logger.warn(strings[5] + baseFile.toString() + strings[0]);
                }

            return true;
            }

        if (legacyFile.exists())
            {
            return false;
            }

        Log.logger.warn(strings[3] + legacyFile.toString() + strings[26]);
        return false;
    }

    /**
     * @param rawStream file data
     * @return decrypted file data
     * @throws CipherException cipher exception
     */
    @Override
    public InputStream wrapStream(final InputStream rawStream) throws CipherException
    {

        if (this.isInstalled())
            {
            final String key = this.getDownloadUrl();
            return AesStreamCipher.openDecryptedStream(key, rawStream);
            }

        return rawStream;
    }

    /**
     *  the current hashcode
     * @return int
     */
    @Override
    public int hashCode()
    {
        return (this.getClass().getCanonicalName() + strings[19] + this.getDefaultPath()).hashCode();
    }

    /**
     * @param obj The object to compare
     * @return is equal by identifier and default path
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (obj instanceof ProjectFolder)
            {
            final String name = this.identifier != null ? this.identifier : null;
            final ProjectFolder kit = (ProjectFolder) obj;

            if (CollectionUtil.isBlank(name) || !(name.equals(kit.getIdentifier(false)) && this.getDefaultPath().equals(kit.getDefaultPath())))
                {
                return false;
                }

            return true;
            }

        return false;
    }

    Flags4 getDescriptor()
    {
        return this.descriptor;
    }

    private Flags4 descriptor;

    /**
     * Loads the descriptor if needed
     * @return descriptor object
     */
    public Flags4 ensureDescriptor()
    {
        if (this.descriptor == null)
            {
            this.loadDescriptor(this.installPath);
            }

        this.getLockState().setUpdated(false);
        return this.descriptor;
    }

    /**
     * Loads the descriptor before initializing.
     */
    @Override
    public void initialize(final boolean forceBoot, final boolean suppressDetailLoad, final boolean registerListener, @Nullable2 final BackgroundTask parent, final int host)
    {
        this.ensureDescriptor();
        super.initialize(forceBoot, suppressDetailLoad, registerListener, parent, host);
    }

    /**
     * @param directory source Folder
     * @return false if the directory is empty
     */
    public boolean loadDescriptor(final Path directory)
    {
        if (CollectionUtil.isEmpty(directory))
            {
            return false;
            }

        this.descriptor = new Flags4(directory.toFile(), true, this.isPortable());

        if (this.hasDataFile())
            {
            this.applyDescriptor(false);
            final File legacyLib = this.getDataFile();

            if (!ReportExporter.angleFormat.matches(legacyLib))
                {
                Log.logger.info(strings[30] + legacyLib);

                if (this.isPortable())
                    {
                    this.installFrom(this.installPath, InstallKind.SITE_MYP);
                    }
                else
                    {
                    this.installFrom(this.installPath, InstallKind.MYP);
                    }
                }
            }

        return true;
    }

    /**
     * @param file to verify
     * @return false if the file is empty or exists but is not valid, true otherwise
     */
    private boolean verifyFile(final File file)
    {
        if (CollectionUtil.isEmpty(file))
            {
            return false;
            }

        if (ReportExporter.angleFormat.matches(file))
            {
            return true;
            }

        Log.logger.info(strings[22] + file);

        if (file.exists() && !FileUtils2.isValidFile(file))
            {
            Log.logger.warn(strings[18] + file);
            return false;
            }

        return true;
    }

    /**
     * @return File
     */
    public File getDataFile()
    {
        return this.descriptor == null ? null : this.descriptor.getFile();
    }

    /**
     * @return boolean
     */
    public boolean hasDataFile()
    {
        return this.getDataFile() != null;
    }

    /**
     * @param inputString source
     * @return the text with the descriptor's placeholders replaced
     */
    @Override
    public String replacePlaceholders(final String inputString)
    {
        if (this.descriptor == null)
            {
            return inputString;
            }

        String replaced = inputString;

        for (final Object nextObject : this.descriptor.getBuiltinProperties().entries())
            {
            final Map.Entry<?, ?> nextItem = (Map.Entry<?, ?>) nextObject;
            final Object key = nextItem.getKey();
            final Object value = nextItem.getValue();

            if ((key instanceof String) && (value instanceof String))
                {
                replaced = replaced.replace("" + (String) key + "", (String) value);
                }
            }

        for (final Object nextObject : this.descriptor.getCustomProperties().entries())
            {
            final Map.Entry<?, ?> nextItem = (Map.Entry<?, ?>) nextObject;
            final Object key = nextItem.getKey();
            final Object value = nextItem.getValue();

            if ((key instanceof String) && (value instanceof String))
                {
                replaced = replaced.replace("" + (String) key + "", (String) value);
                }
            }

        return super.replacePlaceholders(replaced);
    }

    /**
     * @param propertyName Property to get the Value from
     * @return String
     */
    @Override
    public String getProperty(final String propertyName)
    {
        if (propertyName.equals(strings[13]))
            {
            return this.getTitleText();
            }

        if (propertyName.equals(strings[8]))
            {
            return DateUtil.formatDateWith(this.getRawDate(), strings[20]);
            }

        return super.getProperty(propertyName);
    }

    /**
     * @param propertyName String property
     * @param content Attribute content
     */
    @Override
    public void setProperty(final String propertyName, final String content)
    {
        if (propertyName.equals(strings[29]) || propertyName.equals(strings[27]))
            {
            this.setForcedText(content);
            return;
            }

        if (propertyName.equals(strings[1]) || propertyName.equals(strings[21]))
            {
            this.setUpdatedText(content);
            return;
            }

        super.setProperty(propertyName, content);
    }

    /**
     * @return the check result
     */
    public boolean isSecured()
    {
        return BugReportBrowser.isReady(this);
    }

    /**
     * @return whether the default path exists
     */
    public boolean hasPath()
    {
        final Path directory = this.getDefaultPath();

        if (!CollectionUtil.isEmpty(directory))
            {
            return directory.toFile().exists();
            }
        return false;
    }

    private void applyDescriptor(final boolean reload)
    {
        if (this.descriptor == null)
            {
            return;
            }

        if ((this.descriptor.getFile() == null) || !this.descriptor.getFile().exists())
            {
            return;
            }

        if (reload)
            {
            this.descriptor.rebuildHeader();
            this.descriptor.resetHeader();
            }

        final String cached = this.descriptor.getRecordName();

        this.setSection(this.descriptor.getRecordLabel());
        this.setRevision(this.descriptor.getRecordOwner());
        this.setCustomer(this.descriptor.getCustomer());
        this.setPublisher(this.descriptor.getPublisher());
        this.setTimestamp(this.descriptor.getTimestamp());

        this.setProductName(this.descriptor.getProductName());
        this.setEditionName(this.descriptor.getEditionName());
        this.setTarget(this.descriptor.getTargetName());

        this.setName(this.descriptor.getNameField());
        this.setDateText(this.descriptor.getDateText());

        if (!this.isPortable())
            {
            this.setUrl(this.descriptor.getUrlValue());
            }

        this.setSize(this.descriptor.getSizeValue());
        this.setPayload(this.descriptor.getPayload());

        this.setFlags(this.descriptor.getFlagsValue());
        this.setLevel(this.descriptor.getLevelValue());
        this.setOrigin(this.descriptor.getOriginValue());
        this.setRegion(this.descriptor.getRegionValue());
        this.setNote(this.descriptor.getNoteValue());
        this.setAuthor(this.descriptor.getAuthorValue());
        this.setStatus(this.descriptor.getStatusValue());

        this.setLayout(this.descriptor.getLayoutValue());
        this.setCategory(this.descriptor.getCategoryValue());
        this.setGroup(this.descriptor.getGroupValue());
        this.setParsedDate(DateUtil.parseDate(this.descriptor.getLastModifiedRaw()));
        this.setUpdated(this.descriptor.getUpdatedFlag());
        this.setForced(this.descriptor.getForcedFlag());
        this.setEnabled(this.descriptor.getLockedFlag());

        this.setCachedValue(cached);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AccessMode getWritePolicy()
        {
        final Boolean cleared = AppContext2.readValue(AppContext2::isEditingEnabled, false);
        return cleared ? AccessMode.ENABLED : AccessMode.READ_ONLY;
        }

    public static final String prefix;

    /**
     * Applies the descriptor file of the given kind in the directory
     *
     * <p>
     *  @param directory The directory to use
     * @param writeEvent the install kind
     * @return true if the descriptor was applied
     */
    public boolean installFrom(final Path directory, final InstallKind writeEvent)
    {
        final File legacyFile = directory.resolve(writeEvent.getFileName()).toFile();
        final Flags4 nextDescriptor = new Flags4(legacyFile, false, this.isPortable());

        if (!this.hasSurvey())
            {
            final String label = this.applySurveyText(SurveyType.MY_SURVEY);
            Log.logger.info(ProjectFolder.strings[2] + label);
            this.setCachedValue(label);
            }

        if (!nextDescriptor.apply(this, legacyFile, writeEvent))
            {
            return false;
            }

        this.registerDirectory(directory);
        return true;
    }

    private void registerDirectory(final Path bootDirectory)
    {
        if (this.isPortable())
            {
            AppEnvironment.getInstance().refresh();
            return;
            }

        this.verifyFile(bootDirectory.resolve(AppEnvironment.getInstance().getLegacyLibDir()).toFile());
    }

    /**
     * Prepares and installs
     *
     * @param parent The task
     * @return true if successful
     */
    @Override
    public boolean prepare(@NonNull final BackgroundTask parent)
    {

        if (!super.prepare(parent))
            {
            return false;
            }

        final String label = this.getIdentifier(true);
        parent.getHost().report(ProjectFolder.strings[25] + label);

        this.setCachedValue(label);
        this.setWritePolicy(AccessMode.READ_ONLY);

        this.install();
        return true;
    }

    /**
     *  Here the real installation takes place
     * @return boolean
     */
    @Override
    public boolean install()
    {
        return this.installFrom(this.installPath, InstallKind.MYP);
    }

    /**
     * @return Signature+Channel
     */
    public String getDownloadUrl()
    {
        if (DebugMode.isEnabled() && (this.getSignature() == null))
            {
            return strings[15];
            }

        return this.getSignature() + (this.getChannel() != null ? this.getChannel() : "");
    }

    /** The Release. */
    private Release release = null;

    /**
     * @return Release
     */
    public Release getRelease()
    {
        return this.release;
    }

    /**
     * @param release the release
     */
    public void setRelease(final Release release)
    {
        this.release = release;

        this.setForced(true);
        this.setBackupDirectory(release.getBackupDirectory());
        this.packageInfo = null;

        this.setLocked(release.isLocked());
        this.setVersion(release.getVersion());
        this.setHash(release.getHash());
        this.setSignature(release.getSignature());
        this.setEnabled(true);
    }

    /**
     * @param context The Environment to check
     * @return true if the check passed for an {@link AppEnvironment}
     * @throws ValidationException if the check fails
     */
    @Override
    public boolean clearPending(final AppContext context) throws ValidationException
    {
        if (context instanceof AppEnvironment)
            {
            final LicenseChecker securityCheck = new LicenseChecker(null, context, this);

            try
                {
                if (!securityCheck.check())
                    {
                    throw new ValidationException(this);
                    }

                this.setInfo(securityCheck.getLicense());
                return true;
                }
            catch (final ValidationException e)
                {
                throw e;
                }
            }

        return false;
    }

    /** The license info. */
    private LicenseManager2 packageInfo = null;

    /**
     * @return the license info
     */
    public LicenseManager2 getInfo()
    {
        return this.packageInfo;
    }

    /**
     * Sets the license info and copies its values
     * @param information the license info
     */
    public void setInfo(final LicenseManager2 information)
    {
        this.packageInfo = information;

        if (information != null)
            {
            this.setForced(true);
            this.setDirectory(information.getDirectory());
            this.setLocked(information.isLocked());
            this.setChannel(information.getChannel());
            this.setVersion(information.getVersion());
            this.setHash(information.getHash());
            this.setSignature(information.getSignature());
            }
    }

    /**
     * The project a loaded material stands for: the material itself when it is a project, else the
     * project opened from its folder; null when it has no folder.
     *  @param material the loaded material
     * @return The project, or null
     */
    public static ProjectFolder forMaterial(final Material3 material)
    {
        if (material instanceof ProjectFolder)
            {
            return (ProjectFolder) material;
            }

        final File directory = material.getDirectory();
        return directory == null ? null : ProjectFolder.open(directory.toPath(), true);
    }

    /**
     * Creates a project for the given Path. <br>
     * <br>
     *  @param datafile Directory or a file in it
     * @param preload loads the descriptor at once
     * @return The project
     */
    public static ProjectFolder open(final Path datafile, final boolean preload)
    {
        Path path = datafile;

        final File directory = path.toFile();
        final boolean exists = directory.exists();

        if (!directory.isDirectory() && exists)
            {
            path = path.getParent();
            }

        if (ProjectFile.canOpen(path))
            {
            return new ProjectFile(path);
            }

        final ProjectFolder newSet = new ProjectFolder(path);

        if (preload)
            {
            newSet.ensureDescriptor();
            }

        return newSet;
    }

    /** The Forced flag. */
    protected boolean forced = false;

    /** The Locked flag. */
    protected boolean locked = false;

    /** The Channel. */
    protected String channel = null;

    /** Version. */
    protected String version = null;

    /** Hash. */
    protected String hash = null;

    /** Signature. */
    protected String signature = null;

    /**
     * Setter pattern for updated
     * @param updated Sets the updated flag for the Item
     */
    public void setUpdated(final boolean updated)
    {
        this.updated = updated;
    }

    /**
     * @return true if an identifier other than the default one is set
     */
    public final boolean hasSurvey()
    {
        if (CollectionUtil.isBlank(this.identifier))
            {
            return false;
            }

        return !ProjectFolder.strings[9].equals(this.identifier);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateItem(@NonNull final EntryInfo selectedContext, @Nullable2 final Analysis2 result)
    {
        if (result == null)
            {
            return;
            }

        final PropertyStore values = result.getProperties();

        final Object item = values.getObject(ProjectFolder.strings[28]);

        final Object payload = (item instanceof Style2) ? item : selectedContext.getDefaultValue();

        if (payload instanceof Style2)
            {
            final Style2 set = (Style2) payload;

            values.set(ProjectFolder.strings[23], set);
            values.set(ProjectFolder.strings[24], set.getPath().toString());

            result.setTitle(set.getLabel(false));

            result.setValue(AnalysisColumn.modified, set.getTimestamp(false).getTime(), false);
            result.setValue(AnalysisColumn.kind, set.getKindName(), false);
            result.setValue(AnalysisColumn.modifiedSort, set.getTimestamp(false).getTime(), true);
            result.setChangeFlag(ChangeType.GROUP_MODIFIED_LIGHT, false, ChangeScope.globally);

            long label = result.getSpan();

            if (result.getChildCount() == 1)
                {
                final Analysis2 base = result.getChild(0);
                label = base.getSpan();
                }

            set.setSpan(label);
            set.setState(EntryState.UP_TO_DATE);

            this.attachListener(set);

            Log.logger.debug(ProjectFolder.strings[14]);
            Log.logger.debug(ProjectFolder.strings[10]);

            final ProgressCard editor = (ProgressCard) values.getObject(ProjectFolder.strings[6]);

            if (editor != null)
                {
                editor.setProgress(100f);

                final ElementFactory factory = AppContext2.getSession().getFactory();
                final StatusLabel display = new StatusLabel(factory);
                display.setText(ProjectFolder.strings[4]);

                factory.combine(editor, display);
                factory.detach(display);
                }
            }
    }

    /**
     * Adds the items of every stored entry with the same path to the entry's context.
     *
     * @param entry Entry whose context receives the items.
     * @return always {@code false}.
     */
    private boolean attachListener(@NonNull final Style2 entry)
    {
        final EntryInfo dataHome = entry.getContext();

        if (null != dataHome)
            {
            final Path path = dataHome.getPath();
            final EntryTable2 store = AppContext2.getSession().getEntryTable();

            store.forEachEntry(curStyle ->
                {
                    if (curStyle.isDeleted())
                        {
                        return;
                        }

                    final EntryInfo curContext = curStyle.getContext();

                    if (path.equals(curContext.getPath()))
                        {
                        dataHome.addItems(curContext.getItems(), true);
                        }
                });
            }

        return false;
    }

    /**
     * Refreshes the contexts of all stored entries of this project.
     */
    @Override
    public void clearPending()
    {
        super.clearPending();

        final List<Style2> potentialDbs = getStore().getEntryTable().query(this, false, true);

        if (CollectionUtil.isEmpty((Collection<?>) potentialDbs))
            {
            return;
            }

        for (final Style2 set : potentialDbs)
            {
            final EntryInfo dataHome = set.getContext();

            if (dataHome != null)
                {
                dataHome.refresh();
                }
            }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLateUpdate()
    {
        super.onLateUpdate();

        this.collectFiles();
    }

    private void collectFiles()
    {
        final String title = ConfigTable.getLabel();
        final String epoch = PanelShownListener.getTempDir();
        final File output = new File(epoch, strings[17]);

        final EntryTable2 store = getStore().getEntryTable();
        final List<Style2> potentialSets = store.query(this, false, true);
        final List<EntryInfo> modelHomes = new ArrayList<>();

        for (final Style2 entry : potentialSets)
            {
            final EntryInfo modelHome = entry.getContext();

            if ((modelHome != null) && (modelHome.getSource() != null))
                {
                modelHomes.add(modelHome);
                }
            }

        ModelRequestFactory.write(modelHomes, output, title);
    }

    /**
     * @return the result of the secured launch check
     */
    @Override
    public boolean isSecuredLaunch()
    {
        return this.verifyFrom(InstallKind.MYP, this.getDefaultPath());
    }

    /**
     * Applies the descriptor file of the given kind, marked as secured launch file
     * @param mode the install kind
     * @param directory is the root resource directory
     * @return true if the descriptor was applied
     */
    public boolean verifyFrom(final InstallKind mode, final Path directory)
    {
        final File legacyFile = directory.resolve(mode.getFileName()).toFile();
        final Flags4 nextDescriptor = new Flags4(legacyFile, false, this.isPortable());

        nextDescriptor.setFlagValue(BuildChannel.SECUREDLAUNCHFILE.getCode());

        return nextDescriptor.apply(this, legacyFile, mode);
    }

    /**
     * Returns all custom-properties or an empty Map
     * @return the Map.
     */
    @NonNull
    public Map<String, String> getCustomProperties()
    {
        if (this.getDescriptor() != null)
            {
            return this.getDescriptor().getCustomProperties().toMap();
            }

        return new HashMap<>();
    }

    /**
     * The project's store: the keys its custom property "keys" lists, the sessions "sessions" lists (both
     * comma-separated) and its custom properties as the stored values.
     */
    @NonNull
    public StoredValue getStoredValue()
    {
        final Map<String, String> properties = this.getCustomProperties();
        final StoredValue store = new StoredValue(splitList(properties.get("keys")), splitList(properties.get("sessions")));
        properties.forEach(store::put);
        return store;
    }

    private static List<String> splitList(final String text)
    {
        final List<String> items = new ArrayList<>();
        if (text != null)
            {
            for (final String item : text.split(","))
                {
                if (!item.isBlank())
                    items.add(item.trim());
                }
            }
        return items;
    }

    private static final String[] strings;

    static
        {
        // the string table is stored encoded; each part is a run of length-prefixed chunks
        final String[] parts = { "", "" };
        final char[] firstLengths = { ' ', '\f' };
        final int[] keys = { 75, 100 };
        final int[] mask = { 58, 2, 27, 33, 85, 115, 71 };
        final String[] decoded = new String[31];
        int count = 0;

        for (int part = 0; part < parts.length; part++)
            {
            final String encoded = parts[part];
            int length = firstLengths[part];
            int offset = 0;

            while (true)
                {
                final char[] chars = encoded.substring(offset, offset + length).toCharArray();
                int index = 0;

                do
                    {
                    chars[index] = (char) (chars[index] ^ (keys[part] ^ mask[index % 7]));
                    index++;
                    }
                while (index < chars.length);

                decoded[count++] = new String(chars).intern();
                offset += length;

                if (offset >= encoded.length())
                    {
                    break;
                    }

                length = encoded.charAt(offset);
                offset++;
                }
            }

        strings = decoded;
        prefix = strings[12];
        defaultPath = Paths.get(strings[16]);
        }
}
