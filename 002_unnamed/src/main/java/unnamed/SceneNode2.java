package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Pattern;

public class SceneNode2 {

  private String name = "";

  @Deprecated private PropertyMap attributes = new PropertyMap();

  private SettingsMap styles = new SettingsMap();
  protected SceneNode2 parent = null;
  @NonNull private final List<SceneNode2> children = new ArrayList<>();


  public SceneNode2 childAt(int index) {
    return children == null ? null : children.get(index);
  }

  private String marker = "";
  @Nullable2 private String label = null;

  public void setName(String name) {this.name = name;}
  public String getName() {return name;}

  public void setLabel(String label) {this.label = label;}
  public String getLabel() {return label;}

  public void setAttributes(PropertyMap attributes) {this.attributes = attributes;}

  public PropertyMap getAttributes() {
    return attributes;
  }

  public SettingsMap getStyles() {return styles;}

  /** Whether the scene objects of the node tree have been made from it. */
  private boolean built;
  public boolean isBuilt() {return built;}
  public void setBuilt(boolean built) {this.built = built;}

  public void putStyle(String key, String value) {
    styles.put(key, value);
  }

  public void addStyles(SettingsMap attributes) {
    if (attributes == null) {return;}
    if (this.styles == null) {
      this.styles = new SettingsMap();
    }
    this.styles.putAll(attributes);
  }

  @NonNull public List<SceneNode2> getChildren() {return children;}

  public boolean hasChildren() {
    return !CollectionUtil.isEmpty(getChildren());
  }

  public boolean hasSingleChild() {
    if (getChildren() == null || getChildren().size() != 1) {
      return false;
    }
    return true;
  }

  public SceneNode2 getParent() {return parent;}
  public boolean hasParent() {return parent != null;}

  public SceneNode2 getRoot() {return parent != null ? parent.getRoot() : this;}
  private void setParent(SceneNode2 n) {parent = n;}

  public void reparentTo(@Nullable2 SceneNode2 newParent) {
    if (getParent() != null) {
      getParent().removeChild(this);
    }
    newParent.addChild(this);
  }


  public List<Item5> getMeshes() {return meshes;}
  public void setMeshes(List<Item5> facets) {this.meshes = facets;}
  protected List<Item5> meshes;


  private List<Face> faces = null;

  public static Pattern pattern;

  public List<Face> getFaces() {
    return faces;
  }
  public void setFaces(List<Face> faces) {
    this.faces = faces;
  }
  public void addChild(SceneNode2 child) {
    children.add(child);
    child.setParent(this);
  }
  public void removeChildAt(int i) {
    this.removeChild(this.children.get(i));
  }

  public void removeAllChildren() {
    // iterate over a copy, removeChild modifies the list
    for (SceneNode2 child : new ArrayList<>(this.children)) {
      this.removeChild(child);
    }
  }
  public void removeChild(SceneNode2 child) {
    child.setParent(null);
    children.remove(child);
  }

  public SceneNode2 findByName(String name, boolean recurse) {
    for (final SceneNode2 child : children) {
      if (child.getName().equals(name)) {
        return child;
      }
      if (!recurse) {
        continue;
      }
      SceneNode2 result = child.findByName(name, true);
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  public SceneNode2 findByTitle(String title, boolean recurse) {
    for (final SceneNode2 child : children) {
      if (child.getTitle().equals(title)) {
        return child;
      }
      if (!recurse) {
        continue;
      }
      SceneNode2 result = child.findByTitle(title, true);
      if (result != null) {
        return result;
      }
    }
    return null;
  }

  public List<SceneNode2> getAllDescendants() {
    List<SceneNode2> list = new ArrayList<>();
    list.addAll(children);
    for (SceneNode2 child : children) {
      list.addAll(child.getAllDescendants());
    }
    return list;
  }

  public void forEachNode(Consumer<SceneNode2> operation) {
    children.forEach(child -> child.forEachNode(operation));
    operation.accept(this);
  }

  public String getPath(String separator) {
    if (parent == null) {
      return getName();
    } else {
      return parent.getPath(separator) + separator + getName();
    }
  }

  public String getQualifiedPath() {
    return getPath("");
  }

  public String getPathName() {
    return getPath("");
  }

  /** Names from just below the root down to this node; the root itself is not included. */
  public List<String> getAncestorNames() {
    List<String> names = new ArrayList<>();
    SceneNode2 node = this;
    while (node.getParent() != null) {
      names.add(node.getName());
      node = node.getParent();
    }
    Collections.reverse(names);
    return names;
  }

  public void export(boolean recurseKids) {
    exportRecursive(recurseKids, null, null);
  }

  /**
   * Stamps the qualified name and the inherited parent name on this node's attributes,
   * meshes and faces; optionally continues with all descendants.
   */
  private void exportRecursive(boolean recurseKids, String qualifiedParent, String parentName) {
    String qualifiedName;
    if (attributes == null) {
      setAttributes(new PropertyMap());
    }
    if (qualifiedParent == null) {
      qualifiedName = getQualifiedPath().replaceAll("", "");
    } else {
      qualifiedName = qualifiedParent + getName().replace("", "");
    }

    attributes.put(strings[16], qualifiedName);
    List<Face> faces = getFaces();
    List<Item5> triangles = attributes.getList(strings[17], Item5.class);

    if (pattern.matcher(name).matches()) {
      parentName = name;
    }

    attributes.put(strings[8], parentName);

    if (triangles != null) {
      for (Item5 mesh : triangles) {
        mesh.setAttribute(strings[15], qualifiedName, false);

        if (pattern.matcher(mesh.getName()).matches()) {
          mesh.setAttribute(strings[5], mesh.getName(), false);
          continue;
        }
        if (parentName != null) {
          mesh.setAttribute(strings[5], parentName, false);
        }
      }
    }
    if (faces != null) {
      for (Face face : faces) {
        face.properties.set(strings[15], qualifiedName);
  
        if (pattern.matcher(face.getName()).matches()) {
          face.properties.set(strings[5], face.getName());
          continue;
        }
        if (parentName != null) {
          face.properties.set(strings[5], parentName);
        }
      }

    }


    if (recurseKids) {
      String qname = qualifiedName + "";

      for (SceneNode2 child : children) {
        child.exportRecursive(true, qname, parentName);
      }
    }
  }

  /**
   * Faces of this node followed by those of all its descendants.
   */
  public List<Face> getAllFaces() {
    List<Face> list = new ArrayList<>();
    List<Face> faces = getFaces();
    if (faces != null) {
      list.addAll(faces);
    }
    for (SceneNode2 child : children) {
      list.addAll(child.getAllFaces());
    }
    return list;
  }

  public boolean hasFaces() {
    List<Face> faces = this.getFaces();
    return faces != null && !faces.isEmpty();
  }

  public List<SceneNode2> getDescendants(boolean includeSelf) {
    List<SceneNode2> ans = new ArrayList<>();
    if (includeSelf) {
      ans.add(this);
    }
    for (SceneNode2 child : children) {
      ans.addAll(child.getDescendants(true));
    }
    return ans;
  }

  /** Moves the faces of all descendants onto this node and drops the children. */
  public void detachAll() {
    setFaces(getAllFaces());
    this.children.clear();
  }

  public void printTree() {
    System.out.println(strings[9]
        + styles.getOrEmpty(strings[11]) + strings[14]
        + (getName() == null ? "" : getName())
        + strings[7] + (getChildren() == null ? 0 : getChildren().size())
        + strings[0]
        + strings[19] + styles.keys().size()
        + strings[18] + describeAttributes()
    );

    if (getChildren() == null) {
      return;
    }

    for (SceneNode2 child : getChildren()) {
      if (child == null) {
        Log.logger.error(strings[12]);
        continue;
      }
      child.printTree();
    }
  }

  public String describeAttributes() {
    StringBuilder buf = new StringBuilder();
    for (Map.Entry<String, String> entry : styles.entrySet()) {
      buf.append(strings[2] + entry.getKey() + strings[10]
              + (entry.getValue()==null ? strings[1] : entry.getValue()));
    }
    return buf.toString();
  }


  @Override
  public String toString() {
    return strings[6]+getName()
        +strings[3]+children.size();
  }

  private static final String[] strings;

  // Decodes the packed string table and compiles the name pattern.
  static {
    String[] decoded = new String[21];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    char segmentLength = '\u000b';
    int position = -1;
    int key = 78;
    boolean lastPart = false;
    while (true) {
      position++;
      char[] chars = packed.substring(position, position + segmentLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 119;
            break;
          case 1:
            mask = 127;
            break;
          case 2:
            mask = 56;
            break;
          case 3:
            mask = 92;
            break;
          case 4:
            mask = 112;
            break;
          case 5:
            mask = 126;
            break;
          default:
            mask = 103;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      if ((position += segmentLength) < packedLength) {
        segmentLength = packed.charAt(position);
        continue;
      }
      if (lastPart) {
        break;
      }
      packed = "";
      packedLength = "".length();
      segmentLength = '\u0002';
      position = -1;
      key = 8;
      lastPart = true;
    }
    strings = decoded;
    pattern = Pattern.compile(strings[4]);
  }

  @NonNull public String getStyle(String key) {
    return styles != null ? styles.getOrEmpty(key) : "";
  }
  public String getTitle() {
    return getStyle(strings[13]);
  }
  public String getDescription() {
    return getStyle(strings[20]);
  }
}
