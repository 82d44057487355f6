/*
 * A file extension whose dotted form is empty instead of a lone dot.
 */
package unnamed;

class EmptyExtension extends FileExtension {

    EmptyExtension(String name) {
        super(name);
    }

    @Override
    public String getDottedExtension() {
        return "";
    }
}
