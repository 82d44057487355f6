package unnamed;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class InputDialog extends JDialog implements ActionListener, PropertyChangeListener {
    JOptionPane optionPane;
    private boolean accepted = false;
    private String okLabel;
    private Object[] options;
    private String pendingText;
    private JTextField inputField;

    static {
        // Decodes the XOR-encrypted string table
        String[] decoded = new String[5];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = '\u0002';
        int position = -1;
        int key = 62;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 44;
                        break;
                    case 1:
                        mask = 120;
                        break;
                    case 2:
                        mask = 14;
                        break;
                    case 3:
                        mask = 110;
                        break;
                    case 4:
                        mask = 1;
                        break;
                    case 5:
                        mask = 124;
                        break;
                    default:
                        mask = 85;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((position += partLength) < encodedLength) {
                partLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            partLength = '\u0007';
            position = -1;
            key = 100;
            lastBlock = true;
        }
        labels = decoded;
    }

    public JOptionPane getOptionPane() {
        return optionPane;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public String getInputText() {
        return inputField.getText();
    }

    public InputDialog(Frame parentFrame, String dialogMessage, String initialText) {
        super(parentFrame, true);

        okLabel = labels[0];
        options = new Object[]{okLabel, labels[3]};
        pendingText = "";
        setTitle(dialogMessage);
        JPanel messagePanel = new JPanel();
        messagePanel.setLayout(new BorderLayout());
        inputField = new JTextField(15);
        inputField.setText(initialText);
        messagePanel.add(inputField, labels[2]);
        BufferedImage blankImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        optionPane = new JOptionPane(messagePanel, JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION, new ImageIcon(blankImage), options, options[0]);

        setContentPane(optionPane);
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowClosingSpinnerListener(this));
        addComponentListener(new NoOpShowListener(this));
        optionPane.addPropertyChangeListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        String prop = e.getPropertyName();

        if (isVisible() && (e.getSource() == optionPane)) {
            if (labels[1].equals(prop) || labels[4].equals(prop)) {
                Object value = optionPane.getValue();
                if ((value instanceof String && okLabel.equals((String) value))) {
                    accepted = true;
                }
                setVisible(false);
            }
        }
    }

    private static final String[] labels;
}
