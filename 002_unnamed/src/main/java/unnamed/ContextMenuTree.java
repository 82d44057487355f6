/*
 * A tree table that listens to item tree events over a TreeModel3 source: an insert, load, removal
 * or change rebuilds the rows from a fresh snapshot and clears the selection, while a move only
 * repaints. While the table is disabled, the handlers do nothing. Each constructor scans the
 * column keys for a different decoded key and records the index that matches. A mouse press first
 * lets the superclass handle it, then works from the selected row, activates the item's
 * ActiveTarget, counts left presses in Counter2 and shows a popup for the row's item. The helper
 * methods open the editor or viewer windows for an item and select the row holding an item.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import geometry.Point3;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class ContextMenuTree
  extends DraggableTreeTable
  implements ItemTreeListener,
             DragAware,
             ActionListener
{
  /**
   * Model that every reload takes its snapshot from; it is assigned after the column scan in both
   * constructors.
   */
  private TreeModel3 source = null;
  private boolean disabled = false;

  @Override
  public void setDisabled( boolean disabled ) { this.disabled = disabled; }
  @Override
  public boolean isDisabled() { return disabled; }

  private static final String lookupKey;

  public int getMatchIndex() { return matchIndex; }

  /**
   * Index of the matching column, or -1 if none; the first constructor compares against
   * lookupKeys[1] and the second against lookupKeys[0], and in both the last match wins.
   */
  private int matchIndex = -1;

  public ContextMenuTree(
      TreeModel3 source,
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
    // The registry array only changes the loop condition: when it is non-null, the first pass runs
    // whatever the name count is.
    Counter2[] counters = TreeModel3.getRegistry();
    String[] names = data.getColumnKeys();
    if( names != null )
    {
      // with a registry present the first entry is read without a bounds check
      for( int i = 0;
          counters != null && i == 0 || i < names.length;
          i++ )
      {
        if( !names[ i ].equals( lookupKeys[ 1 ] ) )
          continue;
        matchIndex = i;
      }
    }
    this.source = source;
  }

  /**
   * Unlike the constructor above, this one matches column keys against lookupKeys[0].
   */
  public ContextMenuTree(
      TreeModel3 source,
      TreeModelView data,
      TreeCellRenderer cellRenderer,
      int defaultIcon )
  {
    super( data, cellRenderer, defaultIcon );
    Counter2[] counters = TreeModel3.getRegistry();
    matchIndex = -1;
    String[] names = data.getColumnKeys();
    if( names != null )
    {
      for( int i = 0;
          counters != null && i == 0 || i < names.length; i++ )
      {
        if( !names[ i ].equals( lookupKeys[ 0 ] ) )
          continue;
        matchIndex = i;
      }
    }
    this.source = source;
  }

  private static final String[] lookupKeys;

  /**
   * Decodes two strings in the same chunked way as the other tree table: the first chunk is 15
   * characters long, each later length is read from the character after the previous chunk, and
   * every character is XORed with 103 ^ a key character chosen by position modulo 7.
   */
  static
  {
    String encoded = "";
    int offset = -1;
    String[] decoded = new String[ 2 ];
    int count = 0;
    int total = encoded.length();
    char chunkLength = '\017';
    decoding:
    for( ;; )
    {
      ++offset;
      String chunk = encoded.substring( offset, offset + chunkLength );
      char[] chars = chunk.toCharArray();
      int length = chars.length;
      int index = 0;
      do
      {
        char key = switch( index % 7 )
        {
          case 0 -> '\t';
          case 1 -> 'T';
          case 2 -> 'F';
          case 3 -> '2';
          case 4 -> 'v';
          case 5 -> 'Y';
          default -> ':';
        };
        chars[ index ] = (char) ( chars[ index ] ^ ( 103 ^ key ) );
        index++;
      }
      while( index < length );
      decoded[ count++ ] = ( new String( chars ) ).intern();
      offset += chunkLength;
      if( offset < total )
        chunkLength = encoded.charAt( offset );
      else
      {
        // Both static finals are assigned only here, at the end of the text; lookupKey holds the
        // second decoded string.
        lookupKeys = decoded;
        lookupKey = lookupKeys[ 1 ];
        break decoding;
      }
    }
  }

  /**
   * The window is made visible before pack(), so it is sized to its preferred size after it is
   * shown.
   */
  public void openEditor( MainFrame4 owner, ColumnCell item )
  {
    PlacementEditor i = new PlacementEditor( owner, item );
    i.setVisible( true );
    i.pack();
  }

  public void openViewer( MainFrame4 mf, ColumnCell item )
  {
    SceneSettingsFrame lf = new SceneSettingsFrame( mf, item );
    lf.setVisible( true );
    lf.pack();
  }

  @Override
  public void valueChanged( TreeSelectionEvent e )
  {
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

  @Override
  protected void beforeUpdate()
  {
    if( Registry2.getInstance() != null )
    {
      Registry2.getInstance().refresh();
    }
  }

  @Override
  public void onNodeInserted( TreeEventArgs treeEvent )
  {
    if( isDisabled() )
    {
      return;
    }
    loadData( source.snapshot(), true, true );
    var tsm = getTreeSelectionModel();
    tsm.removeSelectionPaths( tsm.getSelectionPaths() );
  }

  @Override
  public void onNodeMoved( TreeEventArgs treeEvent )
  {
    if( isDisabled() )
    {
      return;
    }
    repaint();
  }

  @Override
  public void onNodeLoaded( TreeEventArgs treeEvent )
  {
    if( isDisabled() )
    {
      return;
    }
    loadData( source.snapshot(), true, true );
    var tsm = getTreeSelectionModel();
    tsm.removeSelectionPaths( tsm.getSelectionPaths() );
  }

  @Override
  public void onNodeRemoved( TreeEventArgs treeEvent )
  {
    if( isDisabled() )
    {
      return;
    }
    loadData( source.snapshot(), true, true );
    var tsm = getTreeSelectionModel();
    tsm.removeSelectionPaths( tsm.getSelectionPaths() );
  }

  @Override
  public void onNodeChanged( TreeEventArgs treeEvent )
  {
    if( isDisabled() )
    {
      return;
    }
    loadData( source.snapshot(), true, true );
    var tsm = getTreeSelectionModel();
    tsm.removeSelectionPaths( tsm.getSelectionPaths() );
  }

  /**
   * Rows match when their node is a TreeNode14 whose item is the same object as the argument; a
   * match selects the interval from row 0 to that row and expands it, and the search stops at the
   * first match only when the registry is null.
   */
  public void selectItem( ColumnCell item )
  {
    Counter2[] counters = TreeModel3.getRegistry();
    NodeTransferable data = null;
    EntryNode entry = null;
    TreePath p = null;
    for( int i = 0;
        counters != null && i == 0 || i < getRowCount(); i++ )
    {
      p = getPathForRow( i );
      entry = ( ( EntryNode ) p.getLastPathComponent() );
      data = entry.getData();
      if( !( data.getNode() instanceof TreeNode14 ) )
        continue;
      if( ( ( TreeNode14 ) data
          .getNode() ).getItem() == item )
      {
        setRowSelectionInterval( 0, i );
        expandPath( p );
        if( counters == null )
          break;
      }
    }
  }

  @Override
  protected Runnable getReloadCallback()
  {
    return () ->
    {
    };
  }

  @SuppressWarnings( "unused" )
  @Override
  public void mousePressed( MouseEvent event )
  {
    Counter2[] counters = TreeModel3.getRegistry();
    AppContext3 itemTree = ( AppContext3 ) source
        .getModel();
    // The superclass handles the press first; row and column are then read from the current
    // selection, not from the pressed point.
    super.mousePressed( event );
    Point3 p = new Point3( event.getX(), event.getY() );
    int row = getSelectedRow();
    int column = getSelectedColumn();
    TreePath path = getPathForRow( row );
    if( path == null )
    {
      return;
    }
    EntryNode entry = ( EntryNode ) path.getLastPathComponent();
    NodeTransferable data = entry.getData();
    ColumnCell item = null;
    // Only TreeNode14 rows yield an item; activation of its ActiveTarget target happens before the
    // button check.
    if( data.getNode() instanceof TreeNode14 )
    {
      item = ( ( TreeNode14 ) data.getNode() ).getItem();
      if( item.getTarget() instanceof ActiveTarget )
      {
        Registry2.getInstance().activate( (ActiveTarget) item.getTarget() );
      }
    }
    // For button 1 the method returns when there is no registry; otherwise it raises Counter2's
    // static count by one, for example from 4 to 5, and goes on to the popup. Button 3 goes on
    // without counting, and any other button returns.
    switch( event.getButton() )
    {
      case MouseEvent.BUTTON1 ->
        {
          if (counters == null) {
              return;
          }
          int count = Counter2.getCount();
          count++;
          Counter2.setCount(count);
        }
      case MouseEvent.BUTTON3 ->
        {
        }
      default ->
        {
          return;
        }
    }
    // Rows without a TreeNode14 item end here without a popup.
    if( item == null )
    {
      return;
    }
    InputContext context = new InputContext(
        event.getComponent(),
        item,
        ( int ) p.x,
        ( int ) p.y );
    context.showPopup();
  }
}
