package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.GLSLShaderProgram;
import org.jogamp.java3d.Shader;
import org.jogamp.java3d.ShaderAppearance;
import org.jogamp.java3d.ShaderAttribute;
import org.jogamp.java3d.ShaderAttributeArray;
import org.jogamp.java3d.ShaderAttributeObject;
import org.jogamp.java3d.ShaderAttributeSet;
import org.jogamp.java3d.ShaderAttributeValue;
import org.jogamp.java3d.ShaderProgram;
import org.jogamp.java3d.SourceCodeShader;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.TextureUnitState;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Tuple3f;

import app.graphics.ImageFuture;

/**
 * The appearances of one GLSL shader: the shader's vertex and fragment sources are the resources
 * {@value #SHADER_FOLDER}NAME{@value #VERTEX_SUFFIX} and {@value #SHADER_FOLDER}NAME{@value #FRAGMENT_SUFFIX}, built
 * once with the features (preprocessor switches) set, and built again when they change. Each appearance made gets
 * its own set of uniforms, set by name. {@link #factory} makes the appearances of the textured shapes.
 */
public class AppearanceBase {

    public static final String SHADER_FOLDER = "/shaders/";
    public static final String VERTEX_SUFFIX = ".vert";
    public static final String FRAGMENT_SUFFIX = ".frag";

    /** The value of a uniform that is not used: zero. */
    public static final Float DEFAULT_SHADER_VALUE = Float.valueOf(0.0f);

    /**
     * One instance per shader name: computeIfAbsent runs the constructor at most once per name,
     * even when callers race.
     */
    private static final Map<String, AppearanceBase> shaders = new ConcurrentHashMap<>();

    /** The factory of the textured shapes' appearances, see {@link #applyDefaults()}. */
    public static AppearanceBase factory;

    /** The preprocessor switches of a shader; its observers hear each change. */
    public static final class Features extends Observable {

        /**
         * Sorted, so the #define lines come out in the same order whatever order the features were
         * switched on in.
         */
        private final Set<String> names = new TreeSet<>();

        public synchronized boolean isEnabled(String name) {
            return names.contains(name);
        }

        public void setEnabled(String name, boolean enabled) {
            boolean changed;
            synchronized (this) {
                // add and remove report whether the set changed, so switching a feature to the
                // state it already has notifies no one.
                changed = enabled ? names.add(name) : names.remove(name);
            }
            // Observers are told outside the lock, so one that reads the names again or rebuilds
            // the shader does not run while holding it.
            if (changed) {
                setChanged();
                notifyObservers(name);
            }
        }

        public synchronized Set<String> getNames() {
            // A copy, so a caller can iterate it while another thread changes the switches.
            return Collections.unmodifiableSet(new TreeSet<>(names));
        }
    }

    private final String name;

    /** The switches the shader is built with. */
    public final Features features = new Features();

    /** The appearances made, which get the shader again when it is rebuilt. */
    protected final List<Appearance> grid = Collections.synchronizedList(new ArrayList<>());

    private ShaderProgram program;

    protected AppearanceBase(String name) {
        this.name = name;
        features.addObserver(new AppearanceObserver(this));
    }

    /** The appearances of the shader of the name, made once. */
    public static AppearanceBase forName(String name) {
        // Same as forName.
        return shaders.computeIfAbsent(name, AppearanceBase::new);
    }

    public static AppearanceBase of(String name) {
        return forName(name);
    }

    public static AppearanceBase create(String name) {
        return forName(name);
    }

    /** Sets the factory of the textured shapes' appearances to the flat one, if none was set. */
    public static synchronized void applyDefaults() {
        // A factory already set is kept; the lock makes two first callers agree on one.
        if (factory == null) {
            factory = FlatAppearance.INSTANCE;
        }
    }

    /** Same as {@link #applyDefaults()}. */
    public static void apply() {
        applyDefaults();
    }

    /** Same as {@link #forName(String)}. */
    public static AppearanceBase forShader(String name) {
        return forName(name);
    }

    public String getName() {
        return name;
    }

    // ---------------------------------------------------------------------------------------------
    // the shader

    private String source(String suffix) {
        String path = SHADER_FOLDER + name + suffix;
        try (InputStream in = AppearanceBase.class.getResourceAsStream(path)) {
            // getResourceAsStream gives null for a missing resource, which is reported here with
            // the path rather than as a later null.
            if (in == null) {
                throw new IllegalStateException("Shader source not found: " + path);
            }
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            return withFeatures(text);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + path, e);
        }
    }

    /** The source with a #define for each feature, after its #version line when it has one. */
    private String withFeatures(String text) {
        StringBuilder defines = new StringBuilder();
        for (String feature : features.getNames()) {
            defines.append("#define ").append(feature).append('\n');
        }
        if (defines.length() == 0) {
            return text;
        }
        // In GLSL the #version line must come first, so the defines go right after it.
        if (text.startsWith("#version")) {
            int end = text.indexOf('\n') + 1;
            return text.substring(0, end) + defines + text.substring(end);
        }
        return defines + text;
    }

    /** The shader program, built on first use. */
    public synchronized ShaderProgram getProgram() {
        // The sources are read, and the current features put in, only when the program is built,
        // so a change of features needs invalidate to take effect.
        if (program == null) {
            Shader[] shaders = {
                    new SourceCodeShader(Shader.SHADING_LANGUAGE_GLSL, Shader.SHADER_TYPE_VERTEX, source(VERTEX_SUFFIX)),
                    new SourceCodeShader(Shader.SHADING_LANGUAGE_GLSL, Shader.SHADER_TYPE_FRAGMENT,
                            source(FRAGMENT_SUFFIX)) };
            GLSLShaderProgram built = new GLSLShaderProgram();
            built.setShaders(shaders);
            program = built;
        }
        return program;
    }

    /** Drops the built shader and gives the appearances made the shader built again. */
    public void invalidate() {
        synchronized (this) {
            // Dropped under the lock, so the next getProgram builds it again from the current
            // features.
            program = null;
        }
        // A synchronized list must be locked by hand while it is iterated; every appearance then
        // gets the one program built on the first call.
        synchronized (grid) {
            for (Appearance appearance : grid) {
                if (appearance instanceof ShaderAppearance shaderAppearance) {
                    shaderAppearance.setShaderProgram(getProgram());
                }
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // appearances

    protected boolean isNotShaderAppearance(Appearance appearance) {
        return !(appearance instanceof ShaderAppearance);
    }

    /** Lets the appearance's textures be changed while it is live. */
    protected void track(Appearance appearance) {
        appearance.setCapability(Appearance.ALLOW_TEXTURE_READ);
        appearance.setCapability(Appearance.ALLOW_TEXTURE_WRITE);
        appearance.setCapability(Appearance.ALLOW_TEXTURE_UNIT_STATE_READ);
        appearance.setCapability(Appearance.ALLOW_TEXTURE_UNIT_STATE_WRITE);
    }

    /** A new appearance with the shader and an empty set of uniforms, for the canvas. */
    @SuppressWarnings("unchecked")
    public <A extends Appearance> A createAppearance(Canvas3D canvas) {
        ShaderAppearance appearance = new ShaderAppearance();
        // Without this capability, invalidate could not swap the program of a live appearance.
        appearance.setCapability(ShaderAppearance.ALLOW_SHADER_PROGRAM_WRITE);
        appearance.setCapability(ShaderAppearance.ALLOW_SHADER_ATTRIBUTE_SET_READ);
        ShaderAttributeSet attributes = new ShaderAttributeSet();
        // Read and write on the set let uniforms be added, changed and cleared after the
        // appearance is live.
        attributes.setCapability(ShaderAttributeSet.ALLOW_ATTRIBUTES_READ);
        attributes.setCapability(ShaderAttributeSet.ALLOW_ATTRIBUTES_WRITE);
        appearance.setShaderAttributeSet(attributes);
        appearance.setShaderProgram(getProgram());
        // The canvas is kept so textures can be resolved to that canvas's copy.
        appearance.setUserData(new CanvasUserData(this, canvas));
        // Registered so invalidate reaches it.
        grid.add(appearance);
        track(appearance);
        // Unchecked: asking for a type that ShaderAppearance is not fails with a
        // ClassCastException in the caller.
        return (A) appearance;
    }

    public ShaderAppearance build(Canvas3D canvas) {
        return createAppearance(canvas);
    }

    // ---------------------------------------------------------------------------------------------
    // uniforms

    private static ShaderAttributeSet attributes(Appearance appearance) {
        if (!(appearance instanceof ShaderAppearance shaderAppearance)) {
            throw new IllegalArgumentException("not a shader appearance");
        }
        return shaderAppearance.getShaderAttributeSet();
    }

    private static Object initialValue(Class<?> type) {
        if (type == Integer.class) {
            return Integer.valueOf(0);
        }
        // Number maps to Float. Other types need a no-argument constructor that can be called from
        // here, e.g. Color3f gives (0, 0, 0).
        if (type == Float.class || type == Number.class) {
            return Float.valueOf(0.0f);
        }
        if (type == Double.class) {
            return Double.valueOf(0.0);
        }
        try {
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no shader value of type " + type.getName(), e);
        }
    }

    /** Adds the uniform, of the type's zero value, to the appearance; the returned handle sets it. */
    public ShaderAttribute2 createUniform(Appearance appearance, String uniform, Class<?> type) {
        // The value can be read and written after the appearance is live, so the returned handle
        // can change it.
        ShaderAttributeValue value = new ShaderAttributeValue(uniform, initialValue(type));
        value.setCapability(ShaderAttributeObject.ALLOW_VALUE_READ);
        value.setCapability(ShaderAttributeObject.ALLOW_VALUE_WRITE);
        attributes(appearance).put(value);
        return new ShaderAttribute2(value, (ShaderAppearance) appearance);
    }

    public ShaderAttribute2 createAttribute(Appearance appearance, String uniform, Class<?> type) {
        return createUniform(appearance, uniform, type);
    }

    /** Same as {@link #createUniform(Appearance, String, Class)}. */
    public ShaderAttribute2 bind(Appearance appearance, String uniform, Class<?> type) {
        return createUniform(appearance, uniform, type);
    }

    private static Object boxed(Object value) {
        // Array uniforms take object arrays, so primitive arrays are boxed, e.g. float[] {1, 2}
        // becomes Float[] {1.0, 2.0}. Without this they would not be Object[] and would become
        // single-value uniforms.
        if (value instanceof float[] floats) {
            Float[] boxed = new Float[floats.length];
            for (int i = 0; i < floats.length; i++) {
                boxed[i] = floats[i];
            }
            return boxed;
        }
        if (value instanceof int[] ints) {
            Integer[] boxed = new Integer[ints.length];
            for (int i = 0; i < ints.length; i++) {
                boxed[i] = ints[i];
            }
            return boxed;
        }
        return value;
    }

    /** Sets the uniform of the appearance, adding it when the appearance has none of the name. */
    public void setUniform(Appearance appearance, String uniform, Object value) {
        ShaderAttributeSet set = attributes(appearance);
        Object shaderValue = boxed(value);
        ShaderAttribute existing = set.get(uniform);
        // A uniform already there keeps its object and only gets the new value.
        if (existing instanceof ShaderAttributeObject object) {
            object.setValue(shaderValue);
            return;
        }
        // An array value makes an array uniform, anything else a single value.
        ShaderAttributeObject created = shaderValue instanceof Object[] array
                ? new ShaderAttributeArray(uniform, array)
                : new ShaderAttributeValue(uniform, shaderValue);
        created.setCapability(ShaderAttributeObject.ALLOW_VALUE_READ);
        created.setCapability(ShaderAttributeObject.ALLOW_VALUE_WRITE);
        set.put(created);
    }

    /** Removes the uniforms set on the appearance: the shader sees their zero values again. */
    public void resetUniforms(Appearance appearance) {
        attributes(appearance).clear();
    }

    /** Same as {@link #setUniform(Appearance, String, Object)}. */
    public void setParameter(Appearance appearance, String uniform, Object value) {
        setUniform(appearance, uniform, value);
    }

    /** The colours as the shader takes them: plain colours. */
    public static Color3f[] toShaderValue(Tuple3f[] colors) {
        // Null gives an empty array.
        Color3f[] values = new Color3f[colors == null ? 0 : colors.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = new Color3f(colors[i]);
        }
        return values;
    }

    // ---------------------------------------------------------------------------------------------
    // textures

    protected Texture resolveTexture(Appearance appearance, ImageFuture texture) {
        // A future that is not ready yet gives null, which leaves the unit empty.
        return texture != null && texture.isReady() ? texture.getImage() : null;
    }

    protected Texture resolveTexture(Appearance appearance, TextureCache texture) {
        if (texture == null) {
            return null;
        }
        // With the canvas known, the copy of the texture for that canvas is used.
        return appearance.getUserData() instanceof CanvasUserData userData
                ? texture.textureFor(userData)
                : texture.getTexture();
    }

    private void setTexture(Appearance appearance, int unit, Texture texture) {
        TextureUnitState[] units = appearance.getTextureUnitState();
        // Unit 0 of an appearance without unit states uses its plain texture slot.
        if (unit == 0 && units == null) {
            appearance.setTexture(texture);
            return;
        }
        // The unit states grow to cover the unit and are never shortened. For example, unit 2 on
        // an appearance holding only a plain texture gives three states: the old texture, none,
        // then the new one.
        int count = Math.max(unit + 1, units == null ? 0 : units.length);
        TextureUnitState[] resized = new TextureUnitState[count];
        if (units != null) {
            System.arraycopy(units, 0, resized, 0, units.length);
        } else {
            // The plain texture moves to unit 0 and its slot is cleared, so it is kept once unit
            // states are used.
            resized[0] = new TextureUnitState(appearance.getTexture(), null, null);
            appearance.setTexture(null);
        }
        resized[unit] = new TextureUnitState(texture, null, null);
        appearance.setTextureUnitState(resized);
    }

    /** Puts the texture on the unit of the appearance. */
    protected AppearanceBase applyTexture(Appearance appearance, int unit, ImageFuture texture) {
        setTexture(appearance, unit, resolveTexture(appearance, texture));
        return this;
    }

    protected AppearanceBase applyTexture(Appearance appearance, int unit, TextureCache texture) {
        setTexture(appearance, unit, resolveTexture(appearance, texture));
        return this;
    }

    public AppearanceBase apply(Appearance appearance, int unit, ImageFuture texture) {
        return applyTexture(appearance, unit, texture);
    }

    public AppearanceBase apply(Appearance appearance, int unit, TextureCache texture) {
        return applyTexture(appearance, unit, texture);
    }

    /** Puts the texture holder's texture (its copy for the appearance's canvas) on the unit of the appearance. */
    public AppearanceBase apply(Appearance appearance, int unit, TextureHolder texture) {
        Texture resolved = null;
        if (texture != null) {
            resolved = appearance.getUserData() instanceof CanvasUserData userData
                    ? texture.textureFor(userData)
                    : texture.getTexture();
        }
        setTexture(appearance, unit, resolved);
        return this;
    }

    /** Puts the cached texture on the unit of the appearance; a texture not loaded yet leaves the unit empty. */
    public AppearanceBase apply(Appearance appearance, int unit, app.core.Archive texture) {
        setTexture(appearance, unit, texture != null ? texture.getValue() : null);
        return this;
    }

    /** Takes every texture off the appearance, so that the images they were made from can be let go. */
    public void clearTextures(Appearance appearance) {
        // Both slots are cleared, since a texture may sit in either one.
        appearance.setTexture(null);
        appearance.setTextureUnitState(null);
    }

    @Override
    public String toString() {
        return "AppearanceBase[" + name + "]";
    }
}
