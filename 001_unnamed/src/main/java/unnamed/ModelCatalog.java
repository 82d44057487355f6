package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The catalog of the places survey projects were opened from, one {@link Project2} entry per
 * workspace name and project folder. The catalog belongs to an application name and a domain; it
 * is read from and written to a file of that name in the output folder.
 */
public class ModelCatalog {

    private final String name;
    private final String domain;
    /**
     * Keyed by "name|folder", so one name in two folders gives two entries. LinkedHashMap keeps
     * insertion order, which sets the export numbering.
     */
    private final Map<String, Project2> models = new LinkedHashMap<>();

    public ModelCatalog(String name, String domain) {
        this.name = name;
        this.domain = domain;
    }

    public String getName() {
        return name;
    }

    public String getDomain() {
        return domain;
    }

    /** The short name chosen for the catalog's entries; the catalog's name until one is set. */
    public String getShortName() {
        return shortName != null ? shortName : name;
    }

    private String shortName;

    /** Sets the short name (see {@link #getShortName()}); a blank one goes back to the catalog's name. */
    public void setShortName(String shortName) {
        // Stored trimmed, e.g. "  A " becomes "A"; null or blank clears it.
        this.shortName = shortName == null || shortName.isBlank() ? null : shortName.trim();
    }

    /** The name with the domain the catalog belongs to. */
    public String getTitle() {
        // E.g. name "cat" with domain "x" gives "cat (x)"; without a domain just "cat".
        return domain == null || domain.isEmpty() ? name : name + " (" + domain + ")";
    }

    /** {@code true} if the catalog holds entries. */
    public boolean getActive() {
        return !models.isEmpty();
    }

    /** The name of the most recently opened entry for the profile's folder, or the catalog's name. */
    public String getModelFor(SurveyProfile profile) {
        // Entries are scanned newest first, so the first folder match wins. A null profile matches
        // nothing and the catalog's name is returned.
        for (Project2 model : sortedModels()) {
            if (profile != null && profile.baseDirectory().equals(model.getRoot2())) {
                return model.getName();
            }
        }
        return name;
    }

    private static String keyOf(String modelName, SurveyProfile profile) {
        // Must stay the same form as the key loadFromSpec builds (name + "|" + root), or loaded
        // entries won't be found. The profile must be non-null.
        return modelName + "|" + profile.baseDirectory();
    }

    /** The entry of the name for the profile's folder, or {@code null} if there is none. */
    public Project2 findModel(String modelName, SurveyProfile profile) {
        return models.get(keyOf(modelName, profile));
    }

    /** The entry of the name for the profile's folder, made if there is none. */
    public Project2 getOrCreateModel(String modelName, SurveyProfile profile) {
        // Made once per key; later calls return the same Project2.
        return models.computeIfAbsent(keyOf(modelName, profile),
                k -> new Project2(modelName, profile.baseDirectory()));
    }

    /** The entries, the most recently opened first. */
    public List<Project2> sortedModels() {
        List<Project2> sorted = new ArrayList<>(models.values());
        // Newest date first; entries without a date go last.
        sorted.sort(Comparator.comparing(Project2::getDate, Comparator.nullsLast(Comparator.reverseOrder())));
        return sorted;
    }

    private String fileName() {
        // E.g. "cat" and "x" give "cat_x.properties"; without a domain, "cat.properties".
        return name + (domain == null || domain.isEmpty() ? "" : "_" + domain) + ".properties";
    }

    /** Reads the entries written to the configuration's output folder; a missing file reads none. */
    public void loadFromSpec(AppConfig config) {
        Path folder = config.getOutputPath();
        if (folder == null) {
            return;
        }
        Path file = folder.resolve(fileName());
        // No file, or a folder in its place, leaves the entries as they are.
        if (!Files.isRegularFile(file)) {
            return;
        }
        Properties p = new Properties();
        try (InputStream in = Files.newInputStream(file)) {
            p.load(in);
        } catch (IOException e) {
            // An unreadable file is logged and skipped; entries already held are kept.
            Log.Logs.warn(Log.format(e));
            return;
        }
        // Entries are numbered from 0, and reading stops at the first missing index, so a gap
        // drops every later entry.
        for (int i = 0; p.containsKey(i + ".name"); i++) {
            String modelName = p.getProperty(i + ".name");
            // A missing root reads as the empty path.
            Path root = Paths.get(p.getProperty(i + ".root", ""));
            Project2 model = new Project2(modelName, root);
            model.setTag(p.getProperty(i + ".tag", ""));
            // The ".absolute" key holds the enabled flag, true when absent.
            model.setEnabled(Boolean.parseBoolean(p.getProperty(i + ".absolute", "true")));
            String filePath = p.getProperty(i + ".file");
            if (filePath != null) {
                model.setFilePath(Paths.get(filePath));
            }
            String date = p.getProperty(i + ".date");
            if (date != null) {
                // Stored as epoch milliseconds. A non-numeric value throws NumberFormatException
                // out of the load.
                model.setDate(new Date(Long.parseLong(date)));
            }
            // Added to the entries already held; a loaded entry with the same name and root
            // replaces the held one.
            models.put(modelName + "|" + root, model);
        }
    }

    /**
     * Writes the entries to the catalog file in the folder. With {@code onlyProfile} only the
     * entry of the name for the profile is written.
     */
    public void exportModels(SurveyProfile profile, boolean onlyProfile, String modelName, Path folder) {
        if (folder == null) {
            return;
        }
        List<Project2> written = new ArrayList<>();
        if (onlyProfile) {
            // With no matching entry the file is still written, holding no entries.
            Project2 model = findModel(modelName, profile);
            if (model != null) {
                written.add(model);
            }
        } else {
            written.addAll(models.values());
        }
        Properties p = new Properties();
        // Numbered from 0 without gaps, the form loadFromSpec reads back.
        for (int i = 0; i < written.size(); i++) {
            Project2 model = written.get(i);
            p.setProperty(i + ".name", model.getName());
            p.setProperty(i + ".root", String.valueOf(model.getRoot2()));
            // The tag must be non-null: Properties rejects null values.
            p.setProperty(i + ".tag", model.getTag());
            p.setProperty(i + ".absolute", String.valueOf(model.isEnabled()));
            if (model.getFilePath() != null) {
                p.setProperty(i + ".file", model.getFilePath().toString());
            }
            if (model.getDate() != null) {
                p.setProperty(i + ".date", String.valueOf(model.getDate().getTime()));
            }
        }
        try {
            // The folder is made first, so writing into a new folder works.
            Files.createDirectories(folder);
            try (OutputStream out = Files.newOutputStream(folder.resolve(fileName()))) {
                // The catalog's name becomes the file's comment line.
                p.store(out, name);
            }
        } catch (IOException e) {
            // Write failures are logged, not thrown, so callers aren't told.
            Log.Logs.error(Log.format(e));
        }
    }
}
