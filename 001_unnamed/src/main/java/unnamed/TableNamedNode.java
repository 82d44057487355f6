/*
 * A ConfigSetting tied to an ObjectTableModel owner, shown in text form by its key only.
 */
package unnamed;

class TableNamedNode extends ConfigSetting {

     final ObjectTableModel owner;

    TableNamedNode(ObjectTableModel owner, String title){
        super(title);
        this.owner = owner;
    }

    @Override
    public String toString() {
        return this.getKey();
    }
}
