/*
 * Turns a mesh file into a new analysis layer and then exports it. build reads its settings from a
 * DocumentSession, creates a Layer2 from the current selection, converts each Mesh from
 * collectEntries into a named, dated item, adds those items to the layer's analysis, and runs an
 * ExportJob as OBJ. collectEntries loads the file with ObjFileLoader; in quiet mode it builds one
 * compact Mesh per group, and it may also append the loader's whole-scene mesh. Whether
 * Guard.snapshot() returns null changes how the loops start, whether empty groups are skipped, and
 * whether handled items are still added. The static block fills decodedStrings, which both methods
 * use for a property key and log prefixes.
 */
package unnamed;

import geometry.Matrix4dExt;
import geometry.Normal;
import geometry.Point3dExt;
import geometry.Vector3fExt;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

/**
 * Builds Analysis Layers from Mesh Files.
 */
public class EntryBuilder
{
    /**
     * Passed to Layer2.create and Mesh.toNode; it is only ever set by the constructor.
     */
    private AppContext2 context;

    /**
     * Label and suffix start empty, and the code here only reads them through their getters.
     */
    private String label;
    private String suffix;

    private boolean compress;
    private boolean quiet;
    /**
     * Passed to toNode as its strict argument; no code here sets it to true.
     */
    private boolean strict;

    /**
     * Never null: the constructor keeps this empty store unless a non-null store is given.
     */
    private MultiValueStore options;

    public MultiValueStore getOptions()
    {
        return this.options;
    }

    /**
     * Defaults are set before the arguments are applied, so a null options argument leaves an
     * empty MultiValueStore in place.
     */
    public EntryBuilder(AppContext2 context, MultiValueStore options)
    {
        this.label = "";
        this.suffix = "";
        this.compress = true;

        this.quiet = false;
        this.strict = false;

        this.options = new MultiValueStore();

        this.context = context;
        if (options != null) this.options = options;
    }

    /**
     * Sets the Quiet Mode Flag.
     * @param bool New Quiet Mode Flag
     */
    public void setQuiet(boolean bool)
    {
        this.quiet = bool;
    }

    /**
     * Returns the Label.
     * @return String Label
     */
    public String getLabel()
    {
        return this.label;
    }

    /**
     * Returns the Suffix.
     * @return String Suffix
     */
    public String getSuffix()
    {
        return this.suffix;
    }

    /**
     * Creates a new Analysis Layer from the Session's File and Begins the Export Process.
     * @param session Document Session Wrapper
     * @return Analysis2 New Analysis Layer.
     */
    public Analysis2 build(DocumentSession session)
    {
        File file = session.getFile();
        Layer2 layer = session.getSelection();
        Matrix4dExt m = session.getListener();
        boolean b = session.isBusy();
        Counter2[] counters = Guard.snapshot();
        boolean b2 = session.isModified();
        boolean wrap = session.isWrapping();
        String baseName = FilenameUtils.removeExtension(file.getName());
        boolean b3 = session.isScrollable();
        boolean b4 = session.isPaused();
        // The drawing flag becomes collectEntries' loadTextures argument.
        boolean forAnimation = session.isDrawing();
        boolean b5 = false;
        if (session.getUserData() instanceof Boolean)
            b5 = (boolean) (Boolean) session.getUserData();

        // Quiet mode is on only when the session's user data is a Boolean true. Any other value
        // turns it off, and the field keeps that value for later calls.
        setQuiet(b5);

        Material3 material3 = layer.getMaterial();
        // One Date is shared by the new layer and every item, so all of them carry the same
        // creation time.
        Date date = new Date();

        Layer2 layer2 = Layer2.create(this.context, baseName, layer, b3, b4, date);

        Analysis2 analysis = layer2.getAnalysis();

        // A null result means the file failed to load. The loop is skipped, but the export below
        // still runs on the empty analysis.
        List<Mesh> meshes = collectEntries(file, m, this.quiet, forAnimation);
        if (meshes != null)
        {
            Iterator<Mesh> iterator = meshes.iterator();
            // without counters, the first element is read before hasNext is checked
            for (boolean first = counters == null; first || iterator.hasNext(); first = false)
            {
                Mesh mesh = iterator.next();
                // Null meshes are skipped without logging.
                if (mesh == null) continue;

                try
                {
                    // Outside quiet mode, each mesh gets an empty-string property under
                    // decodedStrings[0] before conversion.
                    if (!this.quiet)
                        mesh.properties.put(decodedStrings[0], (Object) "");

                    Item5 item = mesh.toNode(true, this.context, material3, false, this.strict);
                    // Every item takes the file's base name without its extension, so all items
                    // from one file share a name.
                    item.setName(baseName, false);

                    item.setDate(date);
                    item.setTimestamp(date, false);
                    // The material's item handler is used only when the session's scrollable flag
                    // is set and both the material and its handler exist.
                    if ((b3) && (material3 != null) && (material3.getItemHandler() != null)) {
                        ExportOptions2 opts = new ExportOptions2(false, false, false);
                        material3.getItemHandler().handle(item, layer2, opts, b4, -1, null);
                        // with counters, items passed to the handler are not added to the analysis
                        if (counters != null) continue;
                    }

                    analysis.addItem(item);
                }
                catch (Exception e)
                {
                    Log.logger.error(decodedStrings[1] + baseName);
                }
            }
        }
        // The job exports the analysis as OBJ together with the session's file, selection,
        // transform and state flags.
        ExportJob job = new ExportJob(analysis, file, FileType.OBJ, b3, b4, true, wrap, false, layer, m, b, b2, null, true, null, null, null);

        job.export();

        return analysis;
    }

    /**
     * Initializes a New Analysis Layer.
     * @param s Analysis Layer Name
     * @return Analysis New Analysis Layer
     */
    public static Analysis2 newEntry(String s)
    {
        Date date = new Date();
        Analysis2 analysis=new Analysis2();
        analysis.setName(s, false);
        analysis.setDate(date);
        analysis.setTimestamp(date, false);
        return analysis;
    }

    /**
     * Extracts all Mesh Data from a File.
     * In Quiet Mode one Mesh is Collected per Group, Otherwise the Loader's Scene Mesh is Returned.
     * @param file File to Load Mesh Data From
     * @param m Transform Matrix
     * @param quiet Quiet Mode Flag
     * @param loadTextures Load Texture Flag
     * @return List<Mesh> List of Collected Meshes
     */
    public static List<Mesh> collectEntries(File file, Matrix4dExt m, boolean quiet, boolean loadTextures)
    {
        ObjFileLoader loader = new ObjFileLoader();
        // When this is non-null, empty groups are skipped and the method returns before the scene
        // mesh is added.
        Counter2[] counters = Guard.snapshot();
        loader.setOwner(m);
        loader.setLoadTextures(loadTextures);
        try
        {
            // Any exception from loading is logged with the file, and the method returns null
            // instead of a list.
            loader.loadFile(file);
        }
        catch (Exception e)
        {
            Log.logger.error(decodedStrings[2] + file);
            return null;
        }
        loader.setEnabled(false);
        List<Mesh> list = new ArrayList<>();
        if (quiet)
        {
            // A file with no groups gives an empty list, and no scene mesh is added either.
            if (loader.getGroupValues() == null) return list;

            Point3dExt[] coords = loader.getCoords();
            Vector3fExt[] normals = loader.getNormals();
            Iterator<Ids> groupIterator = loader.getGroupValues().iterator();
            // without counters, each loop reads its first element before hasNext is checked
            for (boolean firstGroup = counters == null; firstGroup || groupIterator.hasNext(); firstGroup = false)
            {
                Ids ids = groupIterator.next();
                if (CollectionUtil.isNullOrEmpty(ids.faces) && (counters != null)) continue;

                Mesh mesh = new Mesh(null);
                List<Point3dExt> meshVertices = new ArrayList<>();
                List<Normal> meshNormals = new ArrayList<>();
                // The copied group keeps the original group's name, but its faces are rebuilt with
                // indices local to this mesh.
                Ids ids2 = new Ids(ids.name);
                mesh.groups.add(ids2);

                // These maps take a file-wide index to its position in this mesh's own arrays.
                // Each vertex or normal is therefore stored once per mesh, even when many faces
                // share it.
                PropertyMap vertexMap = new PropertyMap();
                PropertyMap normalMap = new PropertyMap();
                Iterator<IndexLists> faceIterator = ids.faces.iterator();
                for (boolean firstFace = counters == null; firstFace || faceIterator.hasNext(); firstFace = false)
                {
                    IndexLists indexLists = faceIterator.next();
                    IndexLists faces = new IndexLists();
                    ids2.addFace(faces);
                    Iterator<Integer> vertexIterator = indexLists.vertexIndices.iterator();
                    for (boolean firstVertex = counters == null; firstVertex || vertexIterator.hasNext(); firstVertex = false)
                    {
                        int vertexIndex = vertexIterator.next();
                        // A result of -1 means this vertex is not in the mesh yet. For example,
                        // face indices 7, 3, 7 add coords[7] and coords[3] once each, and the face
                        // stores 0, 1, 0.
                        int v = vertexMap.getInt(Integer.valueOf(vertexIndex), -1);
                        if (v == -1) {
                            meshVertices.add(coords[vertexIndex]);
                            v = meshVertices.size() - 1;
                            vertexMap.put(Integer.valueOf(vertexIndex), Integer.valueOf(v));
                        }
                        faces.addVertexIndex(v);
                    }
                    // Without file normals, the mesh's normals array ends up null.
                    if (normals != null)
                    {
                        Iterator<Integer> normalIterator = indexLists.normalIndices.iterator();
                        for (boolean firstNormal = counters == null; firstNormal || normalIterator.hasNext(); firstNormal = false)
                        {
                            int n = normalIterator.next();
                            int k = normalMap.getInt(Integer.valueOf(n), -1);
                            if (k == -1) {
                                meshNormals.add(new Normal(normals[n]));
                                k = meshNormals.size() - 1;
                                normalMap.put(Integer.valueOf(n), Integer.valueOf(k));
                            }
                            faces.addNormalIndex(k);
                        }
                    }
                }
                mesh.vertices = meshVertices.toArray(new Point3dExt[0]);
                // An empty normal list becomes null rather than a zero-length array.
                mesh.normals = meshNormals.isEmpty() ? null : meshNormals.toArray(new Normal[0]);
                // finish is called only after the vertex and normal arrays have been set.
                mesh.finish();
                list.add(mesh);
            }
            if (counters != null) return list;
        }

        // Outside quiet mode, this scene mesh is the only entry. In quiet mode it is reached only
        // when counters is null, and it then follows the group meshes.
        list.add(loader.toScene());

        return list;
    }




    /**
     * Holds three strings: a mesh property key and the prefix of the conversion error message,
     * both used by build, and the prefix of the load error message, used by collectEntries.
     */
    private static final String[] decodedStrings;
    // decodes the string table
    static
    {
        String[] strings = new String[3];
        int count = 0;
        String encoded = "";
        int length = ""
                .length();
        // The first chunk is 13 chars long. After each chunk, the char that follows it gives the
        // next chunk's length.
        char chunkLength = '\r';
        int pos = -1;
        while (true)
        {
            pos++;
            char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do
            {
                int mask;
                switch (j % 7)
                {
                    case 0: mask = 31; break;
                    case 1: mask = 19; break;
                    case 2: mask = 12; break;
                    case 3: mask = 59; break;
                    case 4: mask = 88; break;
                    case 5: mask = 57; break;
                    default: mask = 95; break;
                }
                // Each char is XORed with 101 ^ mask, where the mask cycles through seven values
                // by position; at j = 0 this is 101 ^ 31 = 122.
                chars[j] = (char) (chars[j] ^ (101 ^ mask));
                j++;
            }
            while (j < chars.length);
            strings[count++] = new String(chars).intern();
            if ((pos += chunkLength) < length)
            {
                chunkLength = encoded.charAt(pos);
                continue;
            }
            break;
        }
        decodedStrings = strings;
    }

}
