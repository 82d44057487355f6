/*
 * Declares one contract that joins the model, change and node listener roles with row-based
 * database work. That work covers counting, lookup, insert, update and delete built from SQL
 * fragments, enabling and flagging of file nodes and entities, and row-indexed access, moving and
 * removal.
 */
package unnamed;

import java.sql.Connection;
import java.util.List;

public interface DatabaseAccess extends ModelListener, ChangeEventHandler, NodeListener2 {
    Connection getConnection();

    void setProperty(String key, String value);

    /**
     * Takes the where clause first and the table second, the reverse of countMatches, so arguments
     * have to be passed in this order.
     */
    int countRows(String whereClause, String table);

    String lookupName(String table, int id);

    int countMatches(String tables, String where);

    int insertRecord(String cols, int offset, String values, String table);

    int updateRecord(String query, String set, int offset);

    int deleteRecord(String query, int count, int offset);

    void setEnabled(FileNode item, boolean enabled);

    void setItemEnabled(Entity2 entity, boolean selected) throws Exception;

    void setItems(java.util.List<FileNode> nodes);

    void assignTo(java.util.List<Entity2> nodes, String doc);

    void addTags(Entity2 tag, java.util.List<String> items);

    void applyRules(java.util.List<Entity2> entities, ConfigMap configMap);

    void commit();

    boolean hasKey(String key);

    Object getItemAt(int y);

    String getLabelAt(int y);

    boolean isAvailable(Entity owner);

    void setStatus(Entity node, String status);

    void setStatuses(Entity node, List<String> options);

    void setOwnerFlag(FileNode owner, String flag, boolean setting);

    void setOwnerFlags(FileNode node, List<String> highlighted, boolean setting);

    boolean isPinned(Entity item);

    boolean matches(Entity Node, Geometry2 term);

    void removeAt(int y);

    void moveTo(int rowIndex);

    List<Entity> findByCriteria(Locator2 info);
}
