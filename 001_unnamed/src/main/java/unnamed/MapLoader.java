/*
 * Builds a tree of ProjectNode entries from image files found under a directory and keeps it as
 * the current root. load walks the directory with a glob collector and makes one node per accepted
 * image, plus one per folder that no same-named image already represents. It reads optional anchor
 * files beside each image, then links each node to the node whose path equals its description. If
 * the directory is missing, it builds a one-child tree from a default location instead. Both
 * branches end by storing the first main file found in the static mainPath, and QuadListener
 * objects are kept in a Swing EventListenerList.
 */
package unnamed;

import annotations.Nullable2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;

import app.graphics.Filter;
import app.graphics.ImageRef;
import app.graphics.ImageSource2;
import app.graphics.ManagedCache;
import app.graphics.SourceKind;

public class MapLoader {
    /**
     * Shared across instances: it is empty before any load, and each load overwrites it with the
     * result of findMainFile.
     */
    public static String mainPath;
    /**
     * Absolute path of the loaded directory, used to turn walked paths into relative ones; it is
     * set only when the given path exists.
     */
    private String rootDir;
    /**
     * Replaced by a fresh node on each load, so a node obtained earlier from getRoot still holds
     * the old tree.
     */
    private ProjectNode root;
    private PropertyBag model = new PropertyBag();
    private AppContext3 settings;

    public PropertyBag getModel() {
        return model;
    }

    // Менеджер слушателей Quad-событий (через стандартный механизм событий Swing)
    private final EventListenerList listeners = new EventListenerList();

    public String getRootDir() {
        return rootDir;
    }

    public ProjectNode getRoot() {
        return root;
    }

    public AppContext3 getSettings() {
        return settings;
    }

    // Конструктор загрузчика
    public MapLoader(AppContext3 settings) {
        this.settings = settings;
        // Gives root a node before load is called, so getRoot, findNode and getSnapshot do not
        // start from null.
        root = new ProjectNode(this);
    }


    // Получить узел map по полному пути
    @Nullable2
    public ProjectNode findNode(String fullPath) {
        // Checks the root itself before searching below it; the result may be null when no node
        // matches, as the annotation marks.
        if (root.matchesPath(fullPath)) {
            return root;
        }
        return root.findDescendant(fullPath);
    }

    // Создать TreeNode2 представление всей структуры
    public TreeNode2 getSnapshot() {
        return root.createMenu(true);
    }

    /**
     * Text table filled once by the static block; entries are picked by index for log messages,
     * accepted file suffixes and anchor-file name suffixes.
     */
    private static final String[] strings;

    static {
        // Декодирование строк: блоки, длина следующего блока хранится сразу после предыдущего
        String[] decoded = new String[21];
        int decodedIdx = 0;
        String packed = "";
        int packedLength = packed.length();
        char blockLength = 14;
        int key = 57;
        boolean lastPart = false;
        int offset = -1;
        // Each pass XORs a block's chars with the key and a mask chosen by position modulo seven,
        // then interns the result. It reads the next block's length from the char right after the
        // block. When the data runs out the first time, a second pass starts with its own block
        // length and key.
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + blockLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 60;
                        break;
                    case 1:
                        mask = 30;
                        break;
                    case 2:
                        mask = 118;
                        break;
                    case 3:
                        mask = 63;
                        break;
                    case 4:
                        mask = 65;
                        break;
                    case 5:
                        mask = 67;
                        break;
                    default:
                        mask = 78;
                        break;
                }
                chars[i] ^= key ^ mask;
                i++;
            } while (i < chars.length);
            decoded[decodedIdx++] = new String(chars).intern();
            if ((offset += blockLength) < packedLength) {
                blockLength = packed.charAt(offset);
                continue;
            }
            if (lastPart) {
                break;
            }
            // переход ко второй части со своим ключом
            packed = "";
            packedLength = packed.length();
            blockLength = 13;
            key = 18;
            offset = -1;
            lastPart = true;
        }
        // получается массив декодированных значений
        strings = decoded;
        mainPath = "";
    }

    // Загрузка дерева узлов из каталога
    public void load(Path filePath) {
        try {
            File rootFile = filePath.toFile();
            if (rootFile.exists()) {
                Logs.logger.info(strings[7] + rootFile + strings[15]);
            } else {
                String description = strings[17];
                // Каталог по умолчанию относительно рабочего каталога
                Path mapPathRoot = Paths.get(Settings.getInstance().getWorkingDir()).resolve(ResourceLocator2.getBasePath()).toAbsolutePath();
                Path twentyHueCollectorPath = mapPathRoot.resolve(strings[18]).toAbsolutePath();
                Path twentyHueCollectorPath2 = mapPathRoot.resolve(strings[0]).toAbsolutePath();
                ProjectNode twentyHueNode = new ProjectNode(this);

                twentyHueNode.setFilePath(strings[18]);
                twentyHueNode.setDisplayName(strings[1], false);
                Logs.logger.debug(strings[13] + filePath.toString());
                Logs.logger.debug(strings[10]);
                Logs.logger.debug(strings[11] + mapPathRoot);
                Logs.logger.debug(strings[5] + twentyHueCollectorPath);
                Logs.logger.debug(strings[2] + twentyHueCollectorPath2);
                readPoints(twentyHueCollectorPath2.toString(), twentyHueNode);
                // The previous tree is dropped: the new root holds only this node, and the method
                // returns before any directory walk.
                root = new ProjectNode(this);
                root.addChild(twentyHueNode);
                mainPath = findMainFile(root);
                return;
            }
            rootDir = rootFile.getAbsolutePath();
            List<String> relPathsList = new ArrayList<>();

            // Соберём файлы из каталога загрузки
            GlobFileLogCollector finder = new GlobFileLogCollector(strings[6]);
            Files.walkFileTree(filePath, finder);

            for (String p : finder.matchedPaths) {
                String item = p.replace("", "");
                relPathsList.add(item);
            }
            // rootDirTester1 holds the directory of the previous accepted file, and rootDirTester2
            // holds the last directory already represented by a node, either a folder node or a
            // file named like its folder; comparing them decides when a folder node is still owed.
            String rootDirTester1 = "";
            String rootDirTester2 = "";
            String rootDirTester3 = "";
            String uncertainDirectory = "";
            String upperDirTester = "";
            root = new ProjectNode(this);
            root.setDisplayName("", false);
            String floorPlanName = strings[20];
            // Picture from the application package; folder nodes use it when the current file's
            // image does not exist, and the final folder node always uses it.
            ImageSource2 floorPlanSource = ImageSource2.of(SourceKind.APP_PACKAGE, Paths.get(floorPlanName));
            ImageRef floorPlanRef = ManagedCache.imageCache.getImage(floorPlanSource, Filter.ofWeak(floorPlanName));
            List<ProjectNode> nodesList = new ArrayList<>();
            // Maps each node's path to the node, so that parents can be looked up by description
            // once every node exists.
            Map<String, ProjectNode> nodeLinkMap = new HashMap<>();

            for (String relPath : finder.matchedPaths) {
                String ext = relPath.substring(relPath.lastIndexOf("") + 1).toUpperCase();
                // Only files whose upper-cased suffix equals one of two table entries become
                // nodes; every other walked file is skipped.
                if (!ext.equals(strings[14]) && !ext.equals(strings[12])) {
                    continue;
                }
                Boolean thumbnail = false;
                File absFile = new File(relPath);
                // Example: rootDir /data/maps and file /data/maps/A/x.png give /A/x.png, which
                // becomes A/x.png after the separator check; the cut assumes the walked path
                // starts with rootDir.
                String relFile = absFile.getAbsolutePath().substring(rootDir.length());
                // Если обрезанный путь начинается с разделителя, обрезаем дополнительно
                if (relFile.startsWith(File.separator)) {
                    relFile = relFile.substring(1);
                }
                String fileName = absFile.getName();
                ImageSource2 src = ImageSource2.of(SourceKind.GENERIC, absFile.toPath());
                ImageRef ref = ManagedCache.imageCache.getImage(src, null);
                // The directory part is whatever precedes the file name, so A/x.png yields A/ and
                // then A; a file at the top level yields an empty string.
                uncertainDirectory = relFile.substring(0, relFile.lastIndexOf(fileName));
                if (uncertainDirectory.endsWith(File.separator)) {
                    uncertainDirectory = uncertainDirectory.substring(0, uncertainDirectory.length() - 1);
                }
                // Каталог сменился: добавляем узел для предыдущего каталога
                if (!uncertainDirectory.equals("") && !rootDirTester1.equals("")
                        && !uncertainDirectory.equals(rootDirTester1) && !rootDirTester2.equals(rootDirTester1)) {
                    String dirPath = rootDirTester1;
                    String dirName = rootDirTester1;
                    String dirDescription = "";
                    // Nested paths split at the last separator: A/B gives name B and description
                    // A, which later links the node under the node whose path is A.
                    if (rootDirTester1.contains(File.separator)) {
                        // имя каталога после последнего индекса разделителя
                        dirName = rootDirTester1.substring(rootDirTester1.lastIndexOf(File.separator) + 1);
                        // описание до последнего индекса разделителя
                        dirDescription = rootDirTester1.substring(0, rootDirTester1.lastIndexOf(File.separator));
                    }
                    ProjectNode dirNode = new ProjectNode(this);
                    dirNode.setFilePath(dirPath);
                    dirNode.setDisplayName(dirName, false);
                    // The image checked here is that of the current file, which already belongs to
                    // the new directory; when it does not exist, the packaged fallback is used.
                    if (ref.exists()) {
                        dirNode.setImage(ref, false);
                    } else {
                        dirNode.setImage(floorPlanRef, false);
                    }
                    if (!dirDescription.equals(""))
                        dirNode.setDescription(dirDescription);
                    // проверка на наличие inner points списка нод
                    Path nodePath = absFile.toPath().getParent().resolve(fileName.substring(0, fileName.length() - 3) + strings[8]);
                    if (nodePath.toFile().exists())
                        readPoints(nodePath.toString(), dirNode);
                    nodesList.add(dirNode);
                    nodeLinkMap.put(dirNode.getFilePath(), dirNode);
                    // Marks the previous directory as represented, so it is not emitted again.
                    rootDirTester2 = rootDirTester1;
                }
                String filepath = relFile;
                String _fileName = fileName.substring(0, fileName.lastIndexOf(""));
                String description = "";
                if (!uncertainDirectory.equals("")) {
                    description = uncertainDirectory;
                    // A file named like its own folder stands in for that folder: the node takes
                    // the folder path and the folder's parent part as description, and
                    // rootDirTester2 records the folder so no separate folder node is made.
                    if (uncertainDirectory.endsWith(_fileName)) {
                        rootDirTester2 = uncertainDirectory;
                        description = uncertainDirectory.substring(0, uncertainDirectory.lastIndexOf(_fileName));
                        filepath = uncertainDirectory;
                        thumbnail = true;
                    }
                }
                ProjectNode nodeFloor = new ProjectNode(this);
                nodeFloor.setFilePath(filepath);
                nodeFloor.setDisplayName(_fileName, false);
                nodeFloor.setImage(ref, false);
                if (!description.equals(""))
                    nodeFloor.setDescription(description);
                // проверка на наличие points списка нод
                Path nodePath = absFile.toPath().getParent().resolve(fileName.substring(0, fileName.length() - 3) + strings[16]);
                if (nodePath.toFile().exists())
                    readPoints(nodePath.toString(), nodeFloor);
                nodesList.add(nodeFloor);
                nodeLinkMap.put(nodeFloor.getFilePath(), nodeFloor);
                // Remembered so that the next iteration can detect a directory change.
                rootDirTester1 = uncertainDirectory;
            }

            // Узел для последнего каталога
            if (!uncertainDirectory.equals("") && !rootDirTester1.equals("") && !rootDirTester2.equals(rootDirTester1)) {
                String dirPath = rootDirTester1;
                String dirName = rootDirTester1;
                String dirDescription = "";
                if (rootDirTester1.contains(File.separator)) {
                    dirName = rootDirTester1.substring(rootDirTester1.lastIndexOf(File.separator) + 1);
                    dirDescription = rootDirTester1.substring(0, rootDirTester1.lastIndexOf(File.separator));
                }
                ProjectNode dirNode = new ProjectNode(this);
                dirNode.setFilePath(dirPath);
                dirNode.setDisplayName(dirName, false);
                dirNode.setImage(floorPlanRef, false);
                if (!dirDescription.equals(""))
                    dirNode.setDescription(dirDescription);
                nodesList.add(dirNode);
                nodeLinkMap.put(dirNode.getFilePath(), dirNode);
            }

            // Linking runs only after every node is in nodeLinkMap, so the order of nodesList does
            // not matter. Nodes with a null description go under root; a node whose description
            // has no entry in the map is attached nowhere and is left out of the tree.
            for (ProjectNode proj : nodesList) {
                // ищем description
                if (proj.getDescription() == null) {
                    root.addChild(proj);
                } else {
                    ProjectNode parentProj = nodeLinkMap.get(proj.getDescription());
                    if (parentProj != null) {
                        parentProj.addChild(proj);
                    }
                }
            }
            mainPath = findMainFile(root);
        } catch (IOException e) {
            // When the walk fails, root has not yet been replaced, so the previous tree stays; the
            // error is only logged.
            Logs.logger.error(strings[19] + e.toString());
        }
    }

    // Чтение точек привязки: по две координаты в строке
    private void readPoints(String path, ProjectNode newNode) {
        // Reads the file line by line; each line with exactly two space-separated tokens is passed
        // to setAnchor, with 0.5 as the default for each token. Other lines are skipped, and any
        // exception is logged rather than passed on, so a broken file leaves the node with
        // whatever anchors were read before the failure.
        String line = "";
        try (FileReader fileReader = new FileReader(path)) {
            BufferedReader reader = new BufferedReader(fileReader);
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(" ");
                if (parts.length == 2) {
                    newNode.setAnchor(NumberParser.parseOrDefault(parts[0].trim(), 0.5), NumberParser.parseOrDefault(parts[1].trim(), 0.5));
                }
            }
            reader.close();
        } catch (Exception e) {
            Logs.logger.error(strings[3] + Logs.stackTraceOf(e));
        }
    }

    // Поиск пути главного файла в дереве узлов
    private String findMainFile(ProjectNode rootDir) {
        // Поиск по формату в первом уровне раздела
        for (int i = 0; i < rootDir.getChildren().size(); i++) {
            String childPath = rootDir.getChildren().get(i).getFilePath(); // Полный путь из итератора элемента
            String fileType = childPath.substring(childPath.lastIndexOf("") + 1).toUpperCase(); // Выделение расширения файла в названии элемента
            // First pass: the first direct child whose upper-cased suffix equals either of two
            // table entries is returned as the main file.
            if (fileType.equals(strings[9]) || childPath.substring(childPath.lastIndexOf("") + 1).toUpperCase().equals(strings[4])) {
                return childPath;
            }
        }
        // Если главный файл не найден, то ищем его в дочернем разделе
        String mainPath = "";
        // Second pass, depth-first: children whose suffix is not one of the two image entries that
        // load accepts are searched recursively in order, and the first non-empty result wins; an
        // empty string means nothing was found at any depth.
        if (mainPath.equals("")) {
            for (int i = 0; i < rootDir.getChildren().size(); i++) {
                String childPath = rootDir.getChildren().get(i).getFilePath(); // Полный путь из итератора элемента
                String fileType = childPath.substring(childPath.lastIndexOf("") + 1).toUpperCase(); // Выделение расширения файла в названии элемента
                if (!fileType.equals(strings[14]) && !(childPath.substring(childPath.lastIndexOf("") + 1)).toUpperCase().equals(strings[12])) {
                    mainPath = findMainFile(rootDir.getChildren().get(i));
                    if (!mainPath.equals("")) {
                        return mainPath;
                    }
                }
            }
        }
        return mainPath;
    }

    // Методы управления слушателями
    public void addListener(QuadListener l) {
        // Duplicates are detected by identity, so one listener object is registered at most once,
        // while distinct objects that are equal are both kept.
        QuadListener[] arr = listeners.getListeners(QuadListener.class);
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == l) return;
        }
        listeners.add(QuadListener.class, l);
    }

    public void removeListener(QuadListener l) {
        listeners.remove(QuadListener.class, l);
    }

    public QuadListener[] getListeners() {
        // Returns an array of the objects registered under QuadListener, in registration order.
        return listeners.getListeners(QuadListener.class);
    }
}
