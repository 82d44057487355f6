/*
 * A tree table that rebuilds itself from a fresh snapshot of its source model whenever a node is
 * expanded, added, changed or removed, and clears the selection afterwards; a collapse only
 * repaints. While the table is disabled, every node handler returns without doing anything. The
 * constructor records the index of the column whose key equals the first statically decoded lookup
 * key. A mouse press maps the pressed point to a node and activates a ColumnCell's ActiveTarget,
 * then opens an InputContext popup chosen by node type and column. selectAndShow finds the rows
 * holding a given item, selects and expands them, then switches the owner's tabs using the second
 * decoded key.
 */
package unnamed;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;

import geometry.Point3;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class ColumnActionTree
  extends DraggableTreeTable
  implements TreeEventListener,
             DragAware,
             ActionListener
{
  /**
   * Model that every reload takes its snapshot from; it is assigned last in the constructor, so it
   * is still null while the superclass constructor runs.
   */
  private TreeModel source = null;
  private boolean disabled = false;

  /**
   * When set to true, the node event handlers below return at once, so the table neither reloads
   * nor repaints until it is enabled again.
   */
  public void setDisabled( boolean disabled ) { this.disabled = disabled; }
  public boolean isDisabled() { return disabled; }

  private static final String lookupKey;

  public int getMatchIndex() { return matchIndex; }

  /**
   * Index of the column whose key equals lookupKeys[0], or -1 if no key matches; the scan does not
   * stop at a hit, so when several columns match, the last one wins.
   */
  private int matchIndex = -1;

  public ColumnActionTree(
      TreeModel source,
      TreeModelView data,
      String[] columnNames,
      PropertyMap defaultProperties,
      boolean showDebug,
      int defaultIconThemeIndex,
      PropertyMap renderProperties,
      PropertyMap sourceProperties,
      ArrayList<PropertyMap> modelProperties,
      PropertyMap headerProperties )
  {
    super( data,
        defaultProperties,
        showDebug,
        defaultIconThemeIndex,
        renderProperties,
        sourceProperties,
        modelProperties,
        headerProperties );
    // The flags array is used only in the loop condition: when it is non-null, the first pass runs
    // whatever the column count is.
    int[] flags = CellValue.getFlags();
    matchIndex = -1;
    this.source = null;
    this.disabled = false;
    String[] columns = data.getColumnKeys();
    if( columns != null )
    {
      // with flags present the first entry is read without a bounds check
      for( int i = 0;
          flags != null && i == 0 || i < columns.length; i++ )
      {
        if( !columns[ i ].equals(lookupKeys[0]) )
          continue;
        matchIndex = i;
      }
    }
    this.source = source;
  }

  /**
   * Filled once by the static initializer below: entry 0 is matched against column keys, entry 1
   * is looked up in the owner's tab map, and entry 2 is also stored in lookupKey.
   */
  private static final String[] lookupKeys;

  /**
   * The encoded text is cut into chunks: the first chunk is 15 characters long, and each later
   * chunk's length is the character just after the previous chunk; every character is XORed with
   * 115 ^ a key character chosen by its position modulo 7, and each result is interned into
   * decoded in order.
   */
  static
  {
    String encoded = "";
    int offset = -1;
    String[] decoded = new String[ 3 ];
    int count = 0;
    int total = encoded.length();
    char chunkLength = '\017';
    decoding:
    for( ;; )
    {
      // The offset starts at -1, so this increment puts the first chunk at 0 and, on later passes,
      // steps over the length character that was just read.
      ++offset;
      String chunk = encoded.substring( offset, offset + chunkLength );
      char[] chars = chunk.toCharArray();
      int length = chars.length;
      int index = 0;
      do
      {
        char key = switch( index % 7 )
        {
          case 0 -> '$';
          case 1 -> '\'';
          case 2 -> '\033';
          case 3 -> 'j';
          case 4 -> 'q';
          case 5 -> 'A';
          default -> 'c';
        };
        chars[ index ] = (char) ( chars[ index ] ^ ( 115 ^ key ) );
        index++;
      }
      while( index < length );
      decoded[ count++ ] = ( new String( chars ) ).intern();
      offset += chunkLength;
      // When the offset reaches the end of the text, the decoded array is assigned to both static
      // finals and the loop ends; this is the only path that assigns them.
      if( offset < total )
        chunkLength = encoded.charAt( offset );
      else
      {
        lookupKeys = decoded;
        lookupKey = lookupKeys[ 2 ];
        break decoding;
      }
    }
  }

  /**
   * Does nothing unless both item and owner are non-null; rows match by identity (==) when their
   * node is an EntryStore2 or a ColumnCell.
   */
  public void selectAndShow( MainFrame4 owner, Object item )
  {
    int[] flags = CellValue.getFlags();
    if( item != null && owner != null )
    {
      for( int row = 0;
          flags != null && row == 0 || row < getRowCount(); row++ )
      {
        TreePath path = getPathForRow( row );
        EntryNode entry = ( EntryNode ) path
            .getLastPathComponent();
        NodeTransferable data = entry.getData();
        if( data.getNode() instanceof EntryStore2
            && ( ( EntryStore2 ) data
                .getNode() ) == item )
        {
          // Selects the interval from row 1 to the matching row and expands it; when flags is null
          // the search stops at the first match, otherwise later matching rows are handled too.
          setRowSelectionInterval( 1, row );
          expandPath( path );
          if( flags == null )
            break;
        }
        if( data.getNode() instanceof ColumnCell
            && ( ( ColumnCell ) data
                .getNode() ) == item )
        {
          setRowSelectionInterval( 1, row );
          expandPath( path );
          if( flags == null )
            break;
        }
      }
      // Runs after the row search whether or not any row matched; the tab map must hold an Integer
      // under lookupKeys[1], because intValue() is called on it directly.
      HashMap map = owner.getTabIndexes();
      Integer idx = ( Integer) map.get(lookupKeys[1]);
      owner.getTabs().setSelectedIndex( idx.intValue() );
    }
  }

  @Override
  public void valueChanged( TreeSelectionEvent e )
  {
    // Caches the lead path of the new selection and its last component, cast to EntryNode; a null
    // path clears the cached node.
    selectedPath = e.getNewLeadSelectionPath();
    if( selectedPath == null )
      selectedNode = null;
    else
    {
      selectedNode = ( EntryNode ) selectedPath
          .getLastPathComponent();
    }
  }

  @Override
  public void keyPressed( KeyEvent e )
  {
  }

  @Override
  public void keyReleased( KeyEvent e )
  {
  }

  @Override
  public void keyTyped( KeyEvent e )
  {
  }

  @Override
  public void actionPerformed( ActionEvent e )
  {
  }

  /**
   * Refreshes the Registry2 singleton before an update, but only when an instance exists.
   */
  @Override
  protected void beforeUpdate()
  {
    if( Registry2.getInstance() != null )
    {
      Registry2.getInstance().refresh();
    }
  }

  @Override
  public void nodeExpanded( TreeEvent treeEvent )
  {
    if( isDisabled() )
    {
      return;
    }
    else
    {
      // Rebuilds the rows from a new snapshot, then clears the selection so that no path chosen
      // before the reload stays selected.
      loadData( source.createSnapshot(), true, true );
      TreeSelectionModel tsm = getTreeSelectionModel();
      tsm.removeSelectionPaths( tsm
          .getSelectionPaths() );
    }
  }

  @Override
  public void nodeCollapsed( TreeEvent treeEvent )
  {
    if( isDisabled() )
    {
      return;
    }
    else
    {
      // A collapse changes no data, so the table only repaints and skips the full reload.
      repaint();
    }
  }

  @Override
  public void nodeAdded( TreeEvent treeEvent )
  {
    if( isDisabled() )
    {
      return;
    }
    else
    {
      // Applies the same reload and selection clearing as an expand.
      loadData( source.createSnapshot(), true, true );
      TreeSelectionModel tsm = getTreeSelectionModel();
      tsm.removeSelectionPaths( tsm
          .getSelectionPaths() );
    }
  }

  @Override
  public void nodeChanged( TreeEvent treeEvent )
  {
    if( isDisabled() )
    {
      return;
    }
    else
    {
      // Applies the same reload and selection clearing as an expand.
      loadData( source.createSnapshot(), true, true );
      TreeSelectionModel tsm = getTreeSelectionModel();
      tsm.removeSelectionPaths( tsm
          .getSelectionPaths() );
    }
  }

  @Override
  public void nodeRemoved( TreeEvent treeEvent )
  {
    if( isDisabled() )
    {
      return;
    }
    else
    {
      // Applies the same reload and selection clearing as an expand.
      loadData( source.createSnapshot(), true, true );
      TreeSelectionModel tsm = getTreeSelectionModel();
      tsm.removeSelectionPaths( tsm
          .getSelectionPaths() );
    }
  }

  @Override
  protected Runnable getReloadCallback()
  {
    // The reload callback is a no-op.
    return () ->
    {
    };
  }

  @Override
  public void mousePressed( MouseEvent event )
  {
    Point3 p = new Point3( event.getX(), event.getY() );
    int[] flags = CellValue.getFlags();
    Point point = new Point( event.getX(), event.getY() );
    // Row and column come from the pressed point, not from the current selection; the method
    // returns when no path lies under that row.
    int row = this.rowAtPoint( point );
    int column = this.columnAtPoint( point );
    TreePath path = this.getPathForRow( row );
    if( path == null)
    {
      return;
    }
    EntryNode entry = (EntryNode) path.getLastPathComponent();
    NodeTransferable data = entry.getData();
    ColumnCell cell;
    // Activation happens before the button check, so a press with any button activates an
    // ActiveTarget.
    if (data.getNode() instanceof ColumnCell ) {
        cell = ((ColumnCell) data.getNode());
        Item3 item = cell.getTarget();
        if( item instanceof ActiveTarget )
        {
            Registry2.getInstance().activate( (ActiveTarget) item );
        }
    }
    // With button 1 the method goes on only when flags is non-null; button 3 goes on to the popup
    // handling; every other button returns here.
    switch( event.getButton() )
    {
      case MouseEvent.BUTTON1 ->
        {
          if( flags == null )
          {
            return;
          }
        }
      case MouseEvent.BUTTON3 ->
        {
        }
      default ->
        {
          return;
        }
    }
    // For an EntryStore2 node, column 3 opens a popup for its value when that value is a
    // ClickHandler, column 0 opens a popup for the store itself, and any other column returns.
    if (data.getNode() instanceof EntryStore2)
    {
      EntryStore2 entryStore = (EntryStore2) data.getNode();
      if( column == 3 )
      {
        if( !( entryStore.getValue() instanceof ClickHandler value ) )
        {
          return;
        }
        InputContext context = new InputContext(
            event.getComponent(),
            value,
            (int) p.x,
            (int) p.y );
        context.showPopup();
        // When flags is non-null, execution goes on, but column 3 is not 0, so the column check
        // just below returns anyway.
        if (flags == null) {
            return;
        }
      }
      if( column != 0)
      {
        return;
      }
      InputContext context = new InputContext(
          event.getComponent(),
          entryStore,
          (int) p.x,
          (int) p.y);
      context.showPopup();
      if( flags == null )
      {
        return;
      }
    }
    // For a ColumnCell node, column 0 opens a popup for the cell, column 1 for its target
    // (returning when that is null) and column 2 for its context when that is a ClickHandler; each
    // popup is anchored at the press coordinates.
    if( data.getNode() instanceof ColumnCell )
    {
      ColumnCell item2 = (ColumnCell) data.getNode();
      if( column == 0 )
      {
        InputContext context = new InputContext(
            event.getComponent(),
            item2,
            (int) p.x,
            (int) p.y );
        context.showPopup();
        if( flags == null )
        {
          return;
        }
      }
      if( column == 1 )
      {
        Item3 item3 = item2.getTarget();
        if( item3 == null)
        {
          return;
        }
        InputContext context = new InputContext(
            event.getComponent(),
            item3,
            (int) p.x,
            (int) p.y);
        context.showPopup();
        if( flags == null )
        {
          return;
        }
      }
      if(column == 2)
      {
        if( item2
            .getContext() instanceof ClickHandler itemSet )
        {
          InputContext context = new InputContext(
              event.getComponent(),
              itemSet,
              (int) p.x,
              (int) p.y );
          context.showPopup();
        }
      }
    }
  }

  @Override
  public void nodeSelected( TreeEvent treeEvent )
  {
  }
}
