/*
 * Combines a text field and a browse button in a horizontal Box so a path can be typed, dropped
 * onto the component or picked in a dialog. Every route ends in setValue(Cleanup), which syncs the
 * text field, replaces the stored value, notifies registered ChangeListeners with the old and new
 * value, and repaints the titled border gray or red by validity. The shared updating flag stops
 * setValue's own write to the text field from re-entering through onTextChanged. The static
 * loadValue and saveValue keep paths in a per-package Preferences node, using key strings built by
 * the static initializer at class load.
 */
package unnamed;

import annotations.NonNull;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusListener;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.prefs.Preferences;

import javafx.stage.FileChooser;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class FileChooserField extends Box implements StringChannel
{
   private static final long serialVersionUID = 7274601050311952633L;

   public final JTextField textField;
   public final JButton browseButton;
   final EventListenerList listenerList;
   @NonNull private transient Cleanup value = new Cleanup();
   /**
    * Shared by all instances; created in the static initializer only after the keys array is
    * filled.
    */
   private static final Preferences prefs;
   private static final String lastDirKey;
   /**
    * Set while setValue or onTextChanged is writing, so a text change caused by our own setText
    * does not start a second setValue.
    */
   private final AtomicBoolean updating = new AtomicBoolean(false);
   private String title;
   private transient DropHandler dropHandler;
   int columns = 2;

   public static Cleanup loadValue(String key)
   {
      // Lookup falls back in two steps: a missing key yields the last saved directory, and a
      // missing last directory yields the application default directory.
      final String lastDir = prefs.get( lastDirKey, AppContext.getInstance().getDefaultDirectory() );
      final String pathString = prefs.get( key, lastDir );
      return new Cleanup(pathString, Path.class);
   }

   public static void saveValue(String key, Path path)
   {
      final String dirname = AbstractSceneLoader.getCurrentPath();
      // A directory is also stored under keys[0]; for a plain file only its parent directory
      // becomes the remembered last directory, and in both branches the full path is finally
      // stored under the caller's key.
      if( path.toFile().isDirectory() )
      {  prefs.put( keys[0], path.toString() );
         if(dirname != null)
            prefs.put( lastDirKey, path.getParent().toString() );
      }
      else
         prefs.put( lastDirKey, path.getParent().toString() );
      prefs.put( key, path.toString() );
   }

   public Class<?> getValueType()
   {
      return value.getType();
   }

   public void setColumns(int cols)
   {
      columns = cols;
   }

   @Override
   public void setEnabled(boolean enabled)
   {
      super.setEnabled( enabled );
      textField.setEnabled( enabled );
      browseButton.setEnabled( enabled );
   }

   public FileChooserField(Cleanup input, String s, Boolean firstIsDirectory)
   {
      // Delegates with an empty title, single-file open mode, no extension filters, and keys[1] as
      // the button label via the next constructor.
      this("", input, s, ChooserMode.OPEN_ONE, null, firstIsDirectory);
   }

   public FileChooserField(Cleanup input, String s)
   {
      this("", input, s, ChooserMode.OPEN_ONE, null, false);
   }

   public FileChooserField(String s, Cleanup input, String s1, ChooserMode fs, List<FileChooser.ExtensionFilter> list, Boolean firstIsDirectory)
   {
      this(s, input, s1, keys[1], fs, list, firstIsDirectory);
   }

   public FileChooserField(String s, Cleanup input, String s1, String button, ChooserMode fs, List<FileChooser.ExtensionFilter> list, Boolean firstIsDirectory)
   {
      super(BoxLayout.LINE_AXIS);
      final String dir = AbstractSceneLoader.getCurrentPath();

      title = s;
      textField = new JTextField();
      browseButton = new JButton(button);

      listenerList = new EventListenerList();
      textField.setToolTipText(s1);
      add(textField);
      add(browseButton);
      // Any edit of the text, typed or set by setFileText, goes through onTextChanged and from
      // there into setValue.
      UiStyles.addTextChangeListener(textField, this::onTextChanged);
      browseButton.addActionListener( action -> chooseFile(fs, list, firstIsDirectory) );
      setBorderColor( Color.gray );
      textField.setMaximumSize(new Dimension(Integer.MAX_VALUE, 35));
      // Files dropped on this component are passed to setFileText; the blue titled border is what
      // the drop handler shows during a drag.
      dropHandler = new DropHandler(this, UiStyles.createTitledLineBorder( Color.BLUE, title ), true, this::setFileText);
      // Runs after the listener list is created, so no ChangeListener can be notified here; it
      // only fills the text field and sets the first border color.
      setValue( input );
      if(dir != null)
         Counter2.setCount( Counter2.getCount() + 1 );
   }

   private void setFileText(File[] files)
   {
      // Only the first dropped file is used, and a file that does not exist is ignored, leaving
      // the text unchanged.
      if(files.length <= 0)
         return;
      File file = files[0];
      if(!file.exists())
         return;
      final String text = file.getAbsolutePath();
      textField.setText(text);
   }

   public void updateTooltips(LocalizedMessage message)
   {
      LocalizedMessage tip = message.getDefault();
      // A blank tip leaves the existing tooltip in place; the button tip is the message joined
      // with keys[3].
      if(!CollectionUtil.isBlank(tip, true) )
         textField.setToolTipText(tip.toString());
      tip = message.concat(keys[3]);
      if(!CollectionUtil.isBlank(tip, true) )
         browseButton.setToolTipText(tip.toString());
   }

   private void onTextChanged(ChangeEvent changeEvent)
   {
      JTextField textComponent = (JTextField)changeEvent.getSource();
      if( textComponent==null)
         return;
      final String stringValue = textComponent.getText();
      // The typed text is wrapped with the current value type; the updating check drops text
      // changes made by setValue itself.
      Cleanup control = new Cleanup(stringValue, getValueType(), false);
      if(updating.get())
         return;
      updating.set(true);
      setValue( control );
      updating.set(false);
   }

   private boolean hasValidValue()
   {
      // An empty value counts as valid; otherwise it must resolve, and must also exist when it is
      // marked mustExist.
      if(CollectionUtil.isEmpty( value ) )
         return true;
      if( value.resolve(false) != null )
         return value.mustExist()? value.exists() : true;
      else
         return false;
   }

   @Override
   public synchronized void addFocusListener(final FocusListener focusListener)
   {
      textField.addFocusListener(focusListener);
   }

   @Override
   public synchronized void removeFocusListener(final FocusListener focusListener)
   {
      textField.removeFocusListener(focusListener);
   }

   public void addChangeListener( ChangeListener listener )
   {
      listenerList.add( ChangeListener.class, listener );
   }

   public void removeChangeListener( ChangeListener listener )
   {
      listenerList.remove( ChangeListener.class, listener );
   }

   private void chooseFile(ChooserMode fileChooserMode, List<FileChooser.ExtensionFilter> odfExts, Boolean firstIsDirectory)
   {
      final String dir = AbstractSceneLoader.getCurrentPath();
      Path path = value.getPath();
      final File file0 = (path != null)? path.toFile() : null;
      File file = file0;
      // The dialog starts in the current value's folder: the path itself if it is a directory,
      // else its parent.
      if( file != null)
         file = file.isDirectory()? file : file.getParentFile();
      choose:
      {
         // With firstIsDirectory a directory dialog comes first; cancelling it ends the choice,
         // and when no scene path is current the chosen directory is used without a file dialog.
         // Otherwise the file dialog follows, and a file picked there replaces the chosen
         // directory.
         if(firstIsDirectory)
         {
            File selected = FileChooserFactory.showDirectoryDialog(fileChooserMode, file, (LocalizedMessage) null);
            if(selected == null)
               break choose;
            path = selected.toPath();
            if(dir == null)
               break choose;
         }
         FileSelection selection = FileChooserFactory.showFileDialog(fileChooserMode, file, odfExts);
         if( selection.getFirstFile() != null)
            path = selection.getFirstFile().toPath();
      }

      // If nothing was picked, path is still the current value's path, so setValue finds equal
      // values and only refreshes the border.
      if(path != null)
         setValue(path);
   }

   public void setValue(Cleanup value1)
   {
      final String dir = AbstractSceneLoader.getCurrentPath();
      if(value1 == null)
         return;
      final String stringValue = value1.toString();
      // The text is written only when it differs, which also keeps caret position while the user
      // types matching text.
      if( !updating.get() && !stringValue.equals( textField.getText() ) )
      {
         updating.set(true);
         textField.setText( stringValue );
         updating.set(false);
      }
      Class<?> cl = value1.getType();
      // A value without a type takes the current field type, so text parsed as untyped keeps its
      // meaning.
      if(cl == null)
      {  value1.setType( getValueType() );
         if(dir != null)
            value.setType( cl );
      }
      else value.setType( cl );
      // The stored value is swapped before listeners run, so a listener calling getValueType or
      // get sees the new state.
      if( !value1.equals( value ))
      {
         ValuePairChangeEvent e = new ValuePairChangeEvent( this, value, value1 );
         value = value1;
         ChangeListener[] listeners = listenerList.getListeners( ChangeListener.class );
         int i = 0;
         // The call before the loop and the loop itself continue the same index i, so the
         // listeners are called in array order.
         if(dir != null)
            listeners[i++].stateChanged( e );
         for( ; i < listeners.length; i++ )
            listeners[i].stateChanged( e );
      }
      // Red marks a value that fails hasValidValue, such as a mustExist path that is missing.
      setBorderColor( hasValidValue()? Color.gray : Color.red );
   }

   public void setValue(Path path)
   {
      setValue( new Cleanup( path ) );
   }

   public void setBorderColor(Color color)
   {
      setBorder( UiStyles.createTitledLineBorder( color, title ) );
   }

   public String getText()
   {
      return textField.getText();
   }

   @Override
   public String get()
   {
      return getText();
   }

   @Override
   public void accept(String s)
   {
      // Incoming text is interpreted with the current value type, then handled like any other
      // setValue.
      setValue( new Cleanup( s, getValueType() ) );
   }

   public void setEditable(boolean value)
   {
      // Unlike setEnabled, the text field stays enabled here, so its text can still be selected
      // and copied.
      textField.setEditable(value);
      browseButton.setEnabled(value);
   }

private static final String[] keys;
// XOR-decoded constants from two packed, length-prefixed sources
static
{
   // Each segment is XORed character by character with seed ^ mask, the mask cycling through seven
   // values; after the first segment of fixed length 4, each following segment's length is the
   // character stored just before it.
   String[] decoded = new String[4];
   int count = 0;
   String packed = "";
   int seed = 57;
   boolean secondSource = false;
   int segmentLength = 4;
   int position = 0;
   while (true)
   {
      char[] chars = packed.substring( position, position + segmentLength ).toCharArray();
      int index = 0;
      do
      {
         int mask = switch (index % 7)
         {  case 0 -> 17;
            case 1 -> 32;
            case 2 -> 81;
            case 3 -> 32;
            case 4 -> 103;
            case 5 -> 82;
            default -> 44;
         };
         chars[index] = (char)(chars[index] ^ (seed ^ mask));
         index++;
      } while (index < chars.length);
      decoded[count++] = new String(chars).intern();
      position += segmentLength;
      if (position < packed.length())
      {
         segmentLength = packed.charAt(position);
         position++;
      }
      else if (!secondSource)
      {
         packed = "";
         seed = 65;
         segmentLength = 4;
         position = 0;
         secondSource = true;
      }
      else
         break;
   }
   keys = decoded;
   // lastDirKey and prefs are set last because they depend on the decoded keys.
   lastDirKey = keys[2];
   prefs = Preferences.userNodeForPackage( FileChooserField.class );
}
}
