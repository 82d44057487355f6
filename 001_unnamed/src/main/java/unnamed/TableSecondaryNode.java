/*
 * A ConfigSetting tied to an ObjectTableModel owner, whose toString returns just its key. It
 * mirrors TableNamedNode.
 */
package unnamed;

class TableSecondaryNode extends ConfigSetting {

     final ObjectTableModel owner;

    TableSecondaryNode(ObjectTableModel owner, String title){
        super(title);
        this.owner = owner;
    }

    @Override
    public String toString() {
        return this.getKey();
    }
}
