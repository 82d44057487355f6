package unnamed;

import java.awt.Color;

// Baseline implementation of Style.
//
// Keeps level, index and enabled flag in a SimpleStyle and adds an AWT
// colour. Each setter first replaces an enum-typed state with a copy.
public class DefaultStyle implements Style {
    protected SimpleStyle state = new SimpleStyle();
    protected Color color = Color.BLACK;

    @Override
    public int getLevel() {
        return this.state.getLevel();
    }

    @Override
    public int getIndex() {
        return this.state.getIndex();
    }

    @Override
    public boolean isEnabled() {
        return this.state.isEnabled();
    }

    @Override
    public void setLevel(int i) {
        if (state.getClass().isEnum()) {
            this.state = new SimpleStyle(state);
        }
        this.state.setLevel(i);
    }

    @Override
    public void setIndex(int i) {
        if (state.getClass().isEnum()) {
            this.state = new SimpleStyle(state);
        }
        this.state.setIndex(i);
    }

    @Override
    public void setEnabled(boolean b) {
        if (state.getClass().isEnum()) {
            this.state = new SimpleStyle(state);
        }
        this.state.setEnabled(b);
    }

    public void setColor(Color c) {
        this.color = c;
    }

    public Color getColor() {
        return this.color;
    }

    public void setState(Style state) {
        this.state = new SimpleStyle(state);
    }

    /** Takes the level, the offset (as the index) and the flag of the preset. */
    public void setState(Preset preset) {
        SimpleStyle copy = new SimpleStyle();
        copy.setLevel(preset.getLevel());
        copy.setIndex(preset.getOffset());
        copy.setEnabled(preset.isEnabled());
        this.state = copy;
    }
}
