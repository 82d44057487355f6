package unnamed;

import geometry.Transform;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DeltaPanel
{
    private static final String[] labels;
    public JLabel titleLabel = null;
    public JTextField xField = null;
    public JTextField yField = null;
    public JTextField zField = null;
    public JLabel xDeltaLabel = null;
    public JLabel yDeltaLabel = null;
    public JLabel zDeltaLabel = null;
    public Transform delta = new Transform();
    public  Transform baseline = new Transform();
    public  String prefix = "";
    public boolean showDelta = false;
    private DeltaPanel parent = null;

    public DeltaPanel()
    {
        delta.setIdentity();
    }

    // Decodes the label strings from two encoded blocks of length-prefixed chunks
    static {
        final String[] decoded = new String[8];
        int count = 0;
        String s = "";
        int length = s.length();
        char chunkLength = '\u0003';
        int index = -1;
        int key = 44;
        int mode = -1;
        while (true) {
            ++index;
            String chunk = s.substring(index, index + chunkLength);
            char[] chars = chunk.toCharArray();
            int i = 0;
            do {
                final int mask;
                switch (i % 7) {
                    case 0:
                        mask = 6;
                        break;
                    case 1:
                        mask = 14;
                        break;
                    case 2:
                        mask = 15;
                        break;
                    case 3:
                        mask = 16;
                        break;
                    case 4:
                        mask = 118;
                        break;
                    case 5:
                        mask = 105;
                        break;
                    default:
                        mask = 1;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                ++i;
            } while (i < chars.length);
            decoded[count++] = new String(chars).intern();

            index += chunkLength;
            if (index < length) {
                chunkLength = s.charAt(index);
                continue;
            }
            if (mode == 0) {
                break;
            }
            // switch to the second encoded block
            s = "";
            length = s.length();
            chunkLength = '\u0003';
            index = -1;
            key = 43;
            mode = 0;
        }
        labels = decoded;
    }

    public void setParent(DeltaPanel parent)
    {
        this.parent = parent;
    }

    public DeltaPanel getParent()
    {
        return parent;
    }

    public void attachListeners()
    {
        UiStyles.addTextChangeListener(xField, e-> {
            float newX = Float.parseFloat(xField.getText());
            delta.m03 = newX - baseline.m03;

            if(showDelta)
                xDeltaLabel.setText("" + prefix + labels[5] + (delta.m03 >= 0 ? labels[2] : "") + TimeFormat.format(delta.m03) + "");

            if(parent != null){
                float parentX = Float.parseFloat(parent.xField.getText());
                getParent().xDeltaLabel.setText("" + parent.prefix + labels[7] + (parentX - newX >= 0 ? labels[2] : "") + TimeFormat.format(parentX - newX) + "");
            }
        });


        UiStyles.addTextChangeListener(yField, e-> {
            float newY = Float.parseFloat(yField.getText());
            delta.m13 = newY - baseline.m13;

            if(showDelta)
                yDeltaLabel.setText("" + prefix + labels[6] + (delta.m13 >= 0 ? labels[1] : "") + TimeFormat.format(delta.m13) + "");

            if(parent != null){
                float parentY = Float.parseFloat(parent.yField.getText());
                parent.yDeltaLabel.setText("" + parent.prefix + labels[3] + (parentY - newY >= 0 ? labels[2] : "") + TimeFormat.format(parentY - newY) + "");
            }
        });


        UiStyles.addTextChangeListener(zField, e-> {
            float newZ = Float.parseFloat(zField.getText());
            delta.m23 = newZ - baseline.m23;

            if(showDelta)
                zDeltaLabel.setText("" + prefix + labels[0] + (delta.m23 >= 0 ? labels[2] : "") + TimeFormat.format(delta.m23) + "");

            if(parent != null){
                float parentZ = Float.parseFloat(parent.zField.getText());
                parent.zDeltaLabel.setText("" + parent.prefix + labels[4] + (parentZ - newZ >= 0 ? labels[2] : "") + TimeFormat.format(parentZ - newZ) + "");
            }
        });

    }


    public void setFieldsEnabled(boolean value)
    {
        titleLabel.setEnabled(value);
        xField.setEnabled(value);
        yField.setEnabled(value);
        zField.setEnabled(value);

        if(xDeltaLabel != null) xDeltaLabel.setEnabled(value);
        if(yDeltaLabel != null) yDeltaLabel.setEnabled(value);
        if(zDeltaLabel != null) zDeltaLabel.setEnabled(value);
    }

    public void setFieldsVisible(boolean value)
    {
        titleLabel.setVisible(value);
        xField.setVisible(value);
        yField.setVisible(value);
        zField.setVisible(value);

        if(xDeltaLabel != null) xDeltaLabel.setVisible(value);
        if(yDeltaLabel != null) yDeltaLabel.setVisible(value);
        if(zDeltaLabel != null) zDeltaLabel.setVisible(value);
    }

    public void setBaseline(Transform baseline, String suffix)
    {
        xField.setText(baseline != null ? ""+baseline.m03 : "");
        yField.setText(baseline != null ? ""+baseline.m13 : "");
        zField.setText(baseline != null ? ""+baseline.m23 : "");

        this.baseline = baseline;
    }
}
