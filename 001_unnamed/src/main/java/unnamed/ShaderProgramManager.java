/*
 * Collects the shader attributes a material declares, as names with types, together with the
 * vertex attribute names, and turns them into a Java 3D GLSL shader program. declareAttribute and
 * addVertexAttrName build up the declarations; resetAttributes clears them. bindShaders then
 * creates a new program from the current declarations, gives sampler attributes consecutive
 * texture units in declaration order, and records their names and count. After that it notifies
 * observers. buildAttributeSet makes a fresh set of write-enabled attribute objects for the same
 * declarations.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.jogamp.java3d.GLSLShaderProgram;
import org.jogamp.java3d.Shader;
import org.jogamp.java3d.ShaderAttribute;
import org.jogamp.java3d.ShaderAttributeObject;
import org.jogamp.java3d.ShaderAttributeSet;
import org.jogamp.java3d.ShaderProgram;

class ShaderProgramManager extends Observable {

	 final String name;
    /**
     * Declared shader attributes in declaration order.
     */
    public final ArrayList<ShaderAttrEntry> attributes;
    /**
     * Set only by bindShaders; hasShaders tests it.
     */
    private Shader[] shaders;

    /**
     * Replaced by a new GLSLShaderProgram on every bindShaders call; until the first call it stays
     * null.
     */
    ShaderProgram program;

    /**
     * Number of sampler uniforms assigned to texture units by bindShaders.
     */
    private int samplerCount;

    /**
     * Sampler uniform names, in texture unit order.
     */
    private String[] samplerNames = {};

    /**
     * Vertex attribute names passed to the shader program.
     */
    private String[] vertexAttrNames = {};

    public ShaderProgramManager(String name) {
        super();
        attributes = new ArrayList<>();
        this.name = name;
    }


    /**
     * Calls Observable's notifyObservers without setChanged, so observers are told only if the
     * changed flag is already set.
     */
    Runnable notifier = () -> super.notifyObservers();

    public void addVertexAttrName(String s){
        // Grows the array by one per call and allows duplicates. The names reach a program only at
        // the next bindShaders.
        String[]t= Arrays.copyOf(vertexAttrNames,vertexAttrNames.length+1);
        t[vertexAttrNames.length]=s;
        vertexAttrNames = t;
    }

    public String[] getSamplerNames() {
        return samplerNames;
    }

    public ShaderAttributeSet buildAttributeSet() {
        // Every call creates new attribute objects, so separate sets never share attribute
        // instances.
        ShaderAttributeSet shaderAttributeSet = new ShaderAttributeSet();
        for (ShaderAttrEntry h : attributes) {
            String name = h.name;
            ShaderAttribute att = h.type.createAttribute(name);
            ShaderAttributeObject attObject = (ShaderAttributeObject) att;
            if (attObject != null) {
                // Java 3D needs ALLOW_VALUE_WRITE to change an attribute's value once the set is
                // live or compiled.
                attObject.setCapability(ShaderAttributeObject.ALLOW_VALUE_WRITE);
            }
            shaderAttributeSet.put(att);
        }
        return shaderAttributeSet;
    }


    public String[] getAttributeNames() {
        // The order of the names matches the order of declaration, which is the order bindShaders
        // gives the program.
        int size = attributes.size();
        String[] names = new String[size];
        for (int i = 0; i < size; i++) {
            names[i] = attributes.get(i).name;
        }
        return names;
    }

    public ShaderAttrType findAttribute(String name) {
        // Linear search that returns the type of the first entry whose name matches by
        // CollectionUtil.equal, or null when none matches.
        for ( ShaderAttrEntry h : attributes) {
            if (CollectionUtil.equal(h.name, name)) {
                return h.type;
            }
        }
        return null;
    }

    public void bindShaders(Shader[] programShaders) {
        shaders = programShaders;
        String[] aNames = getAttributeNames();

        ShaderProgram sp = new GLSLShaderProgram();
        program = sp;
        sp.setShaderAttrNames(aNames);
        int samplerCount = 0;

        List<String> samplerNames = new ArrayList<>();
        for (ShaderAttrEntry h :  this.attributes) {
            String name = h.name;
            ShaderAttrType type = h.type;
            ShaderAttributeObject att = (ShaderAttributeObject) type.createAttribute(name);
            // Only the two sampler types take a unit. For example, with declarations [a
            // non-sampler, tex0:SAMPLER2D, mask:SAMPLER2DARRAY], tex0 gets 0 and mask gets 1, and
            // samplerCount ends at 2.
            if (att != null && (type == ShaderAttrType.SAMPLER2D ||
                    type == ShaderAttrType.SAMPLER2DARRAY)) {
                att.setValue(samplerCount);
                samplerNames.add(name);
                samplerCount++;
            }
        }

        sp.setShaders(programShaders);
        sp.setVertexAttrNames(vertexAttrNames);

        // The sampler fields change only here, so between binds they describe the last bound
        // program.
        this.samplerCount = samplerCount;
        this.samplerNames  = new String[samplerNames.size()];
        for (int i= 0; i<  samplerNames.size(); i++) {
            String s = samplerNames.get(i);
            this.samplerNames[i] = s;
        }
        setChanged();
        notifyObservers();
    } //bindShaders


    public boolean hasShaders() {
        // True only after bindShaders was given a non-null, non-empty array.
        if ((shaders != null) && (shaders.length > 0)) {
            return true;
        }
        return false;
    }

    void resetAttributes() {
        // Clears declarations only; the program, shaders and sampler data from the last bind stay
        // until bindShaders runs again.
        attributes.clear();
        vertexAttrNames=new String[0];
    }


    static final private String errorPrefix;

    static {
        // Builds the prefix of the type-conflict message by XORing each character with a fixed key
        // combined with a mask that cycles through seven values by index.
        char[] chars = "".toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 110;
                    break;
                case 1:
                    mask = 119;
                    break;
                case 2:
                    mask = 5;
                    break;
                case 3:
                    mask = 27;
                    break;
                case 4:
                    mask = 29;
                    break;
                case 5:
                    mask = 31;
                    break;
                default:
                    mask = 36;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (115 ^ mask));
            index++;
        } while (index < chars.length);
        errorPrefix = new String(chars).intern();
    }

    public ShaderAttrType declareAttribute(String name, String typeName) {
        // Type names are upper-cased first, so "sampler2d" and "SAMPLER2D" resolve to the same
        // type.
        ShaderAttrType type = ShaderAttrType.fromName(typeName.toUpperCase());
        ShaderAttrType existing = findAttribute(name);
        // A new name is appended. A repeat with the same type changes nothing. A repeat with
        // another type is logged and keeps the first entry, yet the newly parsed type is what gets
        // returned.
        if (existing == null) {
            attributes.add(new ShaderAttrEntry(name, type));
        }else if (existing != type) {
            Log.Logs.error(errorPrefix + name);
        }
        return type;
    }

    public int getSamplerCount() {
        return samplerCount;
    }

    @Override
    public void notifyObservers() {
        super.notifyObservers();
    }

}
