package unnamed;

import annotations.Nullable2;

import app.core.AbstractCache;
import app.core.AppDataLocation;
import app.core.Band;
import app.core.ClCounter;
import app.core.FileKind;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;

public class ProjectLoader {
    private final EventListenerList listenerList = new EventListenerList();
    private PropertyStore root = new PropertyStore();
    private String rootPath;
    private FileItem rootNode;
    private AppContext2 host;
    public static String mainFile = "";
    private static final String[] STRINGS;

    // decodes the string table
    static {
        String[] decoded = new String[21];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0003';
        int pos = -1;
        outer:
        while (true) {
            int key = 63;
            pos++;
            String chunk = data.substring(pos, pos + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int i = 0;
                do {
                    int mask;
                    switch (i % 7) {
                        case 0:
                            mask = 85;
                            break;
                        case 1:
                            mask = 80;
                            break;
                        case 2:
                            mask = 20;
                            break;
                        case 3:
                            mask = 29;
                            break;
                        case 4:
                            mask = 83;
                            break;
                        case 5:
                            mask = 65;
                            break;
                        default:
                            mask = 28;
                            break;
                    }
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                    i++;
                } while (i < chars.length);
                String value = new String(chars).intern();
                decoded[count++] = value;
                pos += chunkLength;
                if (pass == 0) {
                    if (pos < dataLength) {
                        chunkLength = data.charAt(pos);
                    } else {
                        break outer;
                    }
                } else {
                    if (pos < dataLength) {
                        chunkLength = data.charAt(pos);
                        continue outer;
                    }
                    data = "";
                    dataLength = "".length();
                    chunkLength = '\u0019';
                    pos = -1;
                }
                key = 126;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                pass = 0;
            }
        }
        STRINGS = decoded;
    }

    public ProjectLoader(AppContext2 host) {
        this.host = host;
        rootNode = new FileItem(this);
    }

    public String getRootPath() {
        return this.rootPath;
    }

    public void addChangeListener(TupleListener l) {
        String marker = FileItem.getMarker();
        TupleListener[] listeners = this.listenerList.getListeners(TupleListener.class);
        int i = 0;
        // without a marker the first entry is compared before the bounds check
        boolean checkEnd = marker != null;
        while (true) {
            if (checkEnd && i >= listeners.length) {
                this.listenerList.add(TupleListener.class, l);
                return;
            }
            if (listeners[i] == l) {
                return;
            }
            i += 1;
            checkEnd = true;
        }
    }

    public void removeChangeListener(TupleListener l) {
        this.listenerList.remove(TupleListener.class, l);
    }

    public TupleListener[] getChangeListeners() {
        return this.listenerList.getListeners(TupleListener.class);
    }

    public PropertyStore getRoot() {
        return root;
    }

    public FileItem getRootNode() {
        return rootNode;
    }

    public AppContext2 getHost() {
        return host;
    }

    @Nullable2
    public FileItem findNode(String path) {
        if (rootNode.matchesName(path)) {
            return rootNode;
        }
        return rootNode.getChild(path);
    }

    public TreeNode3 getResult() {
        return rootNode.buildTree(true);
    }

    private void loadPoints(String path, FileItem f) {
        String line = "";
        try {
            try(FileReader fis = new FileReader(path)) {
                BufferedReader reader = new BufferedReader(fis);
                while ((line = reader.readLine()) != null) {
                    String[] coords = line.split(" ");
                    if(coords.length == 2){
                        f.addPoint(NumberParser.parse(coords[0].trim(), 0.5), NumberParser.parse(coords[1].trim(), 0.5));
                    }
                }
                reader.close();

            }
        } catch(Exception ex) {
            Log.logger.error(STRINGS[15] + Log.describe(ex));
        }
    }

    public void load(Path path) {
        String marker = FileItem.getMarker();
        try {
            File project = path.toFile();
            if(!project.exists()){
                Path rt;
                String p = STRINGS[5];
                rt = (Paths.get(AppSettings.getInstance().getWorkDir()).resolve(ResourceLocator.getBasePath())).toAbsolutePath();
                Path rofl = rt.resolve(STRINGS[2]).toAbsolutePath();
                Path gopher = rt.resolve(STRINGS[18]).toAbsolutePath();
                FileItem rofl2 = new FileItem(this);
                rofl2.setName(STRINGS[2]);
                rofl2.addLabel(STRINGS[4], false);
                Log.logger.debug(STRINGS[8] + path.toString());
                Log.logger.debug(STRINGS[1]);
                Log.logger.debug(STRINGS[16] + rt);
                Log.logger.debug(STRINGS[9] + rofl);
                Log.logger.debug(STRINGS[19] + gopher);
                loadPoints(gopher.toString(), rofl2);
                this.rootNode = new FileItem(this);
                rootNode.addChild(rofl2);
                mainFile = findMainFile(rootNode);
                return;
            }
            Log.logger.info(STRINGS[7] + project + STRINGS[13]);
            String pp;
            pp = project.getAbsolutePath();
            this.rootPath = pp;
            ArrayList<String> files = new ArrayList<>();
            Path xx = path;
            FileCollector collector = new FileCollector(STRINGS[6]);
            Files.walkFileTree(xx, collector);
            // without a marker the first element is taken before the end check
            boolean checkEnd = marker != null;
            for (Iterator<String> it = collector.files.iterator(); !checkEnd || it.hasNext(); checkEnd = true) {
                String s = it.next();
                String ff = s.replace("", "");
                files.add(ff);
            }
            String mmm = "";
            String rrr = "";
            String kkk = "";
            String ppp = "";
            String tmp = "";
            String ttt = "";
            String val8 = "";
            rootNode = new FileItem(this);
            rootNode.addLabel("", false);
            List<FileItem> items2;
            items2 = new ArrayList<>();
            Map<String, FileItem> idx = new HashMap<>();
            Band tuba;
            String dttt = STRINGS[12];
            AppDataLocation ll = AppDataLocation.create(FileKind.APP_PACKAGE, Paths.get(dttt));
            Band le = AbstractCache.Decoder.decode(ll, ClCounter.of(dttt));
            tuba = le;
            String jp;
            checkEnd = marker != null;
            for (Iterator<String> it = collector.files.iterator(); !checkEnd || it.hasNext(); checkEnd = true) {
                String file = it.next();
                String ext = file.substring(file.lastIndexOf("") + 1).toUpperCase();
                if (ext.equals(STRINGS[0]) || ext.equals(STRINGS[17])) {
                    Boolean.valueOf(false);
                    File pl = new File(file);
                    jp = pl.getAbsolutePath().substring((rootPath.length()));
                    if (jp.startsWith(File.separator)) {
                        jp = jp.substring(1);
                    }
                    String shortName = pl.getName();
                    ll = AppDataLocation.create(FileKind.GENERIC, pl.toPath());
                    le = AbstractCache.Decoder.decode(ll, null);
                    ppp = jp.substring(0, jp.lastIndexOf(shortName));
                    if (ppp.endsWith(File.separator)) {
                        ppp = ppp.substring(0, (ppp.length() - 1));
                    }
                    // the previous directory gets its own entry once a new directory starts
                    if (!ppp.equals("") && !mmm.equals("") && !ppp.equals(mmm) && !rrr.equals(mmm)) {
                        ttt = mmm;
                        tmp = mmm;
                        String va = "";
                        if (mmm.contains(File.separator)) {
                            tmp = mmm.substring(mmm.lastIndexOf(File.separator) + 1);
                            va = mmm.substring(0, mmm.lastIndexOf(File.separator));
                        }
                        FileItem f = new FileItem(this);
                        f.setName(ttt);
                        f.addLabel(tmp, false);
                        if (!le.isUsable()) {
                            f.setBand(tuba, false);
                        } else {
                            f.setBand(le, false);
                            if (marker == null) {
                                f.setBand(tuba, false);
                            }
                        }
                        if (!va.equals("")) {
                            f.setDirectory(va);
                        }
                        Path rr = pl.toPath();
                        Path rp = rr.getParent();
                        String nfile = shortName.substring(0, shortName.length() - 3) + STRINGS[14];
                        rr = rp.resolve(nfile);
                        if (rr.toFile().exists()) {
                            loadPoints(rr.toString(), f);
                        }
                        items2.add(f);
                        idx.put(f.getName(), f);
                        rrr = mmm;
                    }
                    ttt = jp;
                    tmp = shortName.substring(0, shortName.lastIndexOf(""));
                    String va = "";
                    if (!ppp.equals("")) {
                        va = ppp;
                        if (ppp.endsWith(tmp)) {
                            rrr = ppp;
                            va = ppp.substring(0, ppp.lastIndexOf(tmp));
                            ttt = ppp;
                            Boolean.valueOf(true);
                        }
                    }
                    FileItem f = new FileItem(this);
                    f.setName(ttt);
                    f.addLabel(tmp, false);
                    f.setBand(le, false);
                    if (!va.equals("")) {
                        f.setDirectory(va);
                    }
                    Path rr = pl.toPath();
                    Path rp = rr.getParent();
                    String nfile = shortName.substring(0, shortName.length() - 3) + STRINGS[3];
                    rr = rp.resolve(nfile);
                    if (rr.toFile().exists()) {
                        loadPoints(rr.toString(), f);
                    }
                    items2.add(f);
                    idx.put(f.getName(), f);
                    mmm = ppp;
                }
            }
            // entry for the last pending directory
            if (!ppp.equals("") && !mmm.equals("") && !rrr.equals(mmm)) {
                ttt = mmm;
                tmp = mmm;
                String va = "";
                if (mmm.contains(File.separator)) {
                    tmp = mmm.substring(mmm.lastIndexOf(File.separator) + 1);
                    va = mmm.substring(0, mmm.lastIndexOf(File.separator));
                }
                FileItem f = new FileItem(this);
                f.setName(ttt);
                f.addLabel(tmp, false);
                f.setBand(tuba, false);
                if (!va.equals("")) {
                    f.setDirectory(va);
                }
                items2.add(f);
                idx.put(f.getName(), f);
            }
            checkEnd = marker != null;
            for (Iterator<FileItem> it = items2.iterator(); !checkEnd || it.hasNext(); checkEnd = true) {
                FileItem f = it.next();
                if (f.getParent() == null) {
                    rootNode.addChild(f);
                    if (marker != null) {
                        continue;
                    }
                }
                FileItem tt = idx.get(f.getParent());
                if (tt != null) {
                    tt.addChild(f);
                }

            }
            mainFile = findMainFile(rootNode);
        } catch (IOException ex) {
            Log.logger.error(STRINGS[20] + ex.toString());
        }

    }
    private String findMainFile(FileItem root){
        String rv= "";
        String marker = FileItem.getMarker();
        // without a marker the first child is read before the bounds check
        boolean checkEnd = marker != null;
        for (int i = 0; !checkEnd || i < root.getChildren().size(); i++, checkEnd = true) {
            String val = root.getChildren().get(i).getName();
            val = val.substring(val.lastIndexOf("") + 1).toUpperCase();
            if (val.equals(STRINGS[10]) || root.getChildren().get(i).getName().substring(root.getChildren().get(i).getName().lastIndexOf("") + 1).toUpperCase().equals(STRINGS[11])) {
                return root.getChildren().get(i).getName();
            }
        }
        if (rv.equals("")) {
            checkEnd = marker != null;
            for (int t = 0; !checkEnd || t < root.getChildren().size(); t++, checkEnd = true) {
                String valff = root.getChildren().get(t).getName();
                valff = valff.substring(valff.lastIndexOf("") + 1).toUpperCase();
                if (!valff.equals(STRINGS[0]) && !root.getChildren().get(t).getName().substring(root.getChildren().get(t).getName().lastIndexOf("") + 1).toUpperCase().equals(STRINGS[17])) {
                    rv = findMainFile(root.getChildren().get(t));
                    if (!rv.equals("")) {
                        return rv;
                    }
                }
            }
        }
        return rv;
    }
}
