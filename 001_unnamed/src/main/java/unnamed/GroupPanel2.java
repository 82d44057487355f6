package unnamed;

import java.awt.BorderLayout;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * One category of check findings in a report: a titled panel with the text of the category's
 * findings. The static helpers write the parts of that text (how many findings, the file they
 * are in, their line numbers), for the panel as for the written report.
 */
public class GroupPanel2 extends JPanel {

    private static final long serialVersionUID = 1L;

    private final Category category;
    private final JTextArea content = new JTextArea();

    public GroupPanel2(Category category) {
        super(new BorderLayout());
        this.category = category;
        setBorder(BorderFactory.createTitledBorder(category.getCategory()));
        content.setEditable(false);
        // Not opaque, so the panel's background shows through the read-only text.
        content.setOpaque(false);
        add(content, BorderLayout.CENTER);
    }

    public Category getCategory() {
        return category;
    }

    public void setContent(String text) {
        content.setText(text);
    }

    public String getContent() {
        return content.getText();
    }

    /** "Findings: n" and a line break. */
    public static String formatCount(int count) {
        return "Findings: " + count + "\n";
    }

    /** "File: name" and a line break. */
    public static String formatName(String name) {
        return "File: " + name + "\n";
    }

    /** "Lines: 3, 7, 12" and a line break. */
    public static String formatNumbers(List<Integer> numbers) {
        // An empty list gives "Lines: " with nothing after it, and a null list throws.
        return "Lines: " + numbers.stream().map(String::valueOf).collect(Collectors.joining(", ")) + "\n";
    }

    /**
     * countLabel, entryText and lineNumbers return exactly the text of the format methods they
     * call, so the panel and the written report match.
     */
    public static String countLabel(int count) {
        return formatCount(count);
    }

    public static String entryText(String name) {
        return formatName(name);
    }

    public static String lineNumbers(List<Integer> numbers) {
        return formatNumbers(numbers);
    }
}
