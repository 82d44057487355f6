package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

public class RuleManager
{
    public static final String LABEL;

    private static RuleManager instance;

    /** The set of custom rules. */
    protected @Nullable2 ConfigParser2 ruleSet = null;
    private   EventRecord messages = new ProgressReporter( true );
    protected boolean          enabled = true;
    
    boolean hasRuleSet()
    {
        if( ruleSet != null && ruleSet.getSource() != null )
            return true;
        
        return false;
    }

    /**
    Returns an empty rule node if no valid rule set is loaded.
    */
    @NonNull
    public TraversableNode getRules()
    {
        return hasRuleSet() ? ruleSet.getSource().getPrimaryLog() : new FilterNode();
    }

    public void setRuleSet( ConfigParser2 ruleSet )
    {
        this.ruleSet = ruleSet;
    }
    
    @Nullable2
    public File getFile()
    {
        return getRoot() == null
               ? null
               : getRoot().getFile();
    }
    
    @Nullable2
    public ErrorReport getRoot()
    {
        return getRuleSet() == null
               ? null
               : getRuleSet().getSource();
    }
    
    @Nullable2
    public ConfigParser2 getRuleSet()
    {
        return ruleSet;
    }

    @NonNull
    public Stream<ConfigSetting> getRuleElements()
    {
        return getRuleSet() == null
               ? Stream.empty()
               : getRuleSet().streamEntries();
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    @NonNull
    public EventRecord getMessages()
    {
        return messages;
    }

    private List<ActionListener> listeners = new ArrayList<>();
    
    public void addActionListener( ActionListener listener )
    {
        if( listener != null )
            listeners.add( listener );
    }

    public void removeActionListener( ActionListener listener )
    {
        if( listeners.isEmpty() )
            return;
        if( !listeners.contains( listener ) )
            return;
        
        listeners.remove( listener );
    }

    public void setEnabled( boolean enable )
    {
        boolean debug = ConfigParser2.isDebug();
        enabled = enable;
        
        if( !enable )
        {
            reset();
            if( !debug )
                return;
        }
        
        loadRules(( File )null );
    }

    public RuleManager() { }

    /**
    Evaluates each rule in the loaded rule set.

    @param checker Boundary checker for bindable objects. May be null.
    @return False if no consumer is given, otherwise the result of the traversal.
    */
    public boolean forEachRule( @NonNull Consumer<TraversableNode> consumer,
                                @Nullable2               Bindable checker )
    {
        if( consumer == null )
            return false;

        return getRules().forEachNode( consumer, checker );
    }

    /** A rule of the loaded rule set handed out as a tree payload (see {@link #visitRules}). */
    private record RuleNode( NodeWrapper wrapper ) implements Node3 { }

    /** The context as the bindable object the rules are evaluated on: its values are read and written through it. */
    @Nullable2
    private static Bindable bindableOf( @Nullable2 Context3 context )
    {
        if( context == null || context instanceof Bindable )
            return ( Bindable )context;

        return new Bindable()
        {
            @Override
            public Object get( PropertyKey key )
            {
                return context.getValue( key );
            }

            @Override
            public Object getValue( PropertyKey key )
            {
                return context.getValue( key );
            }

            @Override
            public boolean setValue( PropertyKey key, Object value, boolean notify )
            {
                return context.setValue( key, value, notify );
            }

            @Override
            public Stream<PropertyKey> keys()
            {
                return context.getKeys();
            }

            @Override
            public String getDescription()
            {
                return context.getLabel();
            }
        };
    }

    /**
    Evaluates the loaded rules on the context, as {@link #forEachRule} does: each rule reached is handed to the
    consumer as a payload that {@link #createOutPmResult} resolves.
    */
    public boolean visitRules( @Nullable2 Consumer<? super Node3> consumer, @Nullable2 Context3 context )
    {
        if( consumer == null )
            return false;

        return forEachRule( node -> {
            if( node instanceof NodeWrapper )
                consumer.accept( new RuleNode( ( NodeWrapper )node ));
        }, bindableOf( context ));
    }

    /**
    The element an OUT_PM rule (a payload from {@link #visitRules}) names on the context, with its current value;
    null for another kind of rule or an element the context does not have.
    */
    @Nullable2
    public static RuleResult createOutPmResult( @Nullable2 Node3 node, @Nullable2 Context3 context )
    {
        Bindable checker = bindableOf( context );
        if( !( node instanceof RuleNode ) || checker == null )
            return null;

        RuleOutcome outcome = resolveProcess( ( ( RuleNode )node ).wrapper(), checker );
        if( outcome == null )
            return null;

        RuleResult result = new RuleResult();
        result.item = outcome.element;
        result.value = outcome.text;
        result.collapsed = outcome.collapsed;
        return result;
    }

    /** Whether a process notification with this value is shown (see {@link #isPmVisible(String)}). */
    public static boolean shouldShowPm( @Nullable2 Object value )
    {
        return isPmVisible( value == null ? null : value.toString() );
    }

    @NonNull
    public static RuleManager getInstance()
    {
        if( instance == null )
            instance = new RuleManager();
        
        return instance;
    }

    /**
    Attempts to match an element using the name provided.

    @param name Element name
    @param checker Boundary checker for bindable objects.
    @return Requested element or null.
    */
    public PropertyKey findElement( @Nullable2 String name, @NonNull Bindable checker )
    {
        PropertyKey result = PropertyKey.find( name, checker );

        if( result == null )
            Log.Logs.debug( strings[ 0 ], name, checker.getDescription() );
        
        return result;
    }

    /**
    Attempts to load the rule set from the given file. If no file is specified,
    the current rule set is reloaded from its original location. Returns false
    if the rule set could not be loaded.
    */
    public boolean loadRules( @Nullable2 File file )
    {
        boolean debug = ConfigParser2.isDebug();

        if( !FeatureFlags2.CUSTOM_RULES.isActive() || !enabled )
        {
            messages.showWarning( strings[ 7 ] );
            return false;
        }

        reset();
        
        if( file == null && hasRuleSet() )
            file = getRoot().getFile();

        if( file == null )
        {
            messages.showError( strings[ 1 ] );
            return false;
        }
        
        if( !file.exists() )
        {
            messages.showWarning( strings[ 8 ]
                                                  + file );
            return false;
        }
        
        ConfigParser2 loaded = ConfigParser2.parseFileAuto( file, getMessages() );

        if( loaded == null )
        {
            Log.Logs.error( strings[ 2 ]
                            + file );
            return false;
        }

        setRuleSet( loaded );
        
        if( loaded.isExhausted() && !loaded.hasError() )
            messages.showWarning( strings[ 11 ]
                                  + file );

        ErrorReport root = loaded.getSource();
        
        if( root == null )
            return false;
        
        boolean success = root.isEmpty2();

        if( !success )
        {
            root.setFrames( null );
            loaded.clearEntries();
            if( debug )
                messages.showInfo( strings[ 3 ] );
        }
        else
            messages.showInfo( strings[ 3 ] );
        
        if( success )
        {
            ActionEvent e = new ActionEvent( this,
                                    ActionEvent.ACTION_FIRST, strings[ 9 ] );
            
            Iterator<ActionListener> it = listeners.iterator();
            
            if( debug )
                it.next().actionPerformed( e );
            
            while( it.hasNext() )
                it.next().actionPerformed( e );
        }
            
        return success;
    }

    public int getVerbosity()
    {
        return ( ruleSet == null
                 ? 1
                 : ruleSet.verbosity );
    }

    public int getVersion()
    {
        return getVerbosity();
    }
    
    /**
    Resolves the element named by an OUT_PM node and loads its current value.
    */
    @Nullable2
    public static RuleOutcome resolveProcess( @NonNull NodeWrapper code, @NonNull Bindable checker )
    {
        if( code.getPrimary() != OutType.OUT_PM )
            return null;

        List<Node2> items = code.getChildren();

        if( items.isEmpty() )
            return null;

        String name = items.get( 0 ).getText();
        RuleOutcome result = new RuleOutcome();
        result.element = RuleManager.getInstance().findElement( name, checker );
        
        if( result.element == null )
        {
            Log.Logs.error( strings[ 13 ]
                             +name );
            return null;
        }
        
        if( items.size() > 1 )
        {
            Log.Logs.debug( strings[ 10 ]
                            +items.get( 1 ));
        }


            Object val = checker.getValue( result.element );
            if( val != null )
                result.text = val.toString();
            
        return result;
    }

    /**
    Resolves the element to display in a bubble. Hidden elements yield null,
    collapsed elements are flagged as such.
     */
    @Nullable2
    public static RuleOutcome resolveBubble( @NonNull NodeWrapper code,
                     @NonNull Bindable checker, @NonNull EventRecord messages )
    {
        boolean verbose = ConfigParser2.isVerbose();
        if( code.getPrimary() != OutType.OUT_BUBBLE )
            return null;

        RuleOutcome result = new RuleOutcome();
        List<Node2> items = code.getNode().getItems();
        
        if( items.isEmpty() )
            return null;

        String name = items.get( 0 ).getText();
        result.element = RuleManager.getInstance().findElement( name, checker );
        if( result.element == null )
            return null;
        
        if( result.element == PropertyKey.NONE ) //collapsed
        {
            result.collapsed = true;
            return result;
        }
        
        if( result.element instanceof ConfigSetting )
        {
            ConfigSetting item = ( ConfigSetting )result.element;
            
            if( item.getVisibility() == ElementVisibility.HIDE )
            {
                messages.showWarning( strings[ 12 ]
                                      +item.name() );
                return null;
            }
            result.collapsed = item.getVisibility()
                                        == ElementVisibility.COLLAPSED;
        }

        if( items.size() > 1 )
        {
            Node2 sub = items.get( 1 );
            result.text = ConfigParser2.evaluate( sub, checker ).getText();
            
            if( !verbose )
            {
                result.text = checker.getString( result.element );
            }
        }
        else
        {
            result.text = checker.getString( result.element );
        }

        return ( isBubbleVisible( result.text ) )? result : null;
    }
    
    public static boolean isBubbleVisible( @Nullable2 String s )
    {
        return isVisible( s, DisplayOption.SHOW_EMPTY_BUBBLES );
    }

    public static boolean isPmVisible( @Nullable2 String s )
    {
        return isVisible( s, DisplayOption.SHOW_EMPTY_PM );
    }
    
    /**
    Checks the visibility options for empty bubbles/process notifications.
    Used only when the text content of either is empty. The method returns
    true if such text should be shown with empty content. False otherwise.
    */
    public static boolean isVisible( @Nullable2 String s, @NonNull DisplayOption setting )
    {
        if( CollectionUtil.isNullOrEmpty( s ) )
        {
            s = ConfigParser2.decodeText( setting.name() );

            if( !strings[ 6 ].equals( s ))
            {
                return false;
            }
        }
        
        return true;
    }

    /**
    Stores the text of the current control node under the specified key.
    */
    @Nullable2
    public static RuleOutcome applySetFlag( @NonNull NodeWrapper code )
    {
        if( code.getPrimary() != OutType.SET_FLAG )
            return null;

        RuleOutcome result = new RuleOutcome();
        List<Node2> items = code.getNode().getItems();
        
        if( items.size() < 2 )
            return null;
        
        String key = items.get( 0 ).getText();
        
        if( CollectionUtil.isNullOrEmpty( key ))
            return null;

        String val = items.get( 1 ).getText();
        
        if( val == null )
            val = "";
        
        ConfigParser2.addDecoding( key, val );
        result.text = val;
        
        return result;
    }

    public void reset()
    {
        getMessages().clear();
        
        ConfigParser2 set = getRuleSet();
        
        if( set != null )
        {
            set.resetAll();
            getMessages().showInfo( strings[ 5 ] );
        }
    }

private static final String[] strings;
static{
    String[] t_strings = new String[14];
    int t_nextEntry = 0;
    String data = "";
    int next = data.length();
    char key = '1';
    int index = -1;
    int salt = 90;
    boolean last = false;
    while( true ){
        index++;
        char chars[] = data.substring( index, index + key ).toCharArray();
        int caret = 0;
        do{
            int mask;
            switch( caret % 7 ){
                case 0: mask = 37; break;
                case 1: mask = 75; break;
                case 2: mask = 55; break;
                case 3: mask = 36; break;
                case 4: mask = 118; break;
                case 5: mask = 55; break;
                default: mask = 17; break;
            }
            chars[ caret ] = ( char )( chars[ caret ] ^ ( salt ^ mask ) );
        } while( ++caret < chars.length );
        t_strings[ t_nextEntry++ ] = new String( chars ).intern();
        if( ( index += key ) < next ){
            key = data.charAt( index );
            continue;
        }
        // the table is split into two blocks with different salts
        if( last ) break;
        data = "";
        next = data.length();
        key = '\u001d';
        index = -1;
        salt = 29;
        last = true;
    }
    strings = t_strings;
    LABEL = LocalizedString.getMessage( strings[ 4 ] );
}
}
