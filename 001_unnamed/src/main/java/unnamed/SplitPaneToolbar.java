/*
 * Builds a toolbar of buttons that drive a split-pane view: a layout toggle, a refresh button,
 * and, depending on feature flags and settings, a dock toggle, an option toggle and an extra
 * toggle. The constructor runs initComponents, which clears the item-create mode and then adds
 * each control in a fixed order. Created buttons are kept in fields so that public methods can
 * later flip their selection and tooltips; removeAll resets those fields to null, and the
 * null-guarded methods then do nothing. All tooltip, label and image keys come from the
 * lookupStrings table filled by the static initializer.
 */
package unnamed;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.plaf.basic.BasicSplitPaneUI;

public class SplitPaneToolbar extends ButtonPanelBase 
{
    private static final long serialVersionUID = 1L;
    /**
     * Read by toggleLayout without a null check, so toggleLayout needs initComponents to have run
     * and no removeAll since.
     */
    JToggleButton layoutToggle = null;
    
    /**
     * Set by attachDividerButtons to the divider's first child component.
     */
    @Deprecated
    JButton leftDividerButton = null;
    
    @Deprecated
    JButton rightDividerButton = null;
    private JButton refreshButton = null;
    private JToggleButton dockToggle = null;
    private JToggleButton optionToggle = null;
    private JToggleButton extraToggle = null;

    private JButton spareButton = null;

    /**
     * initComponents is final, so calling it from the constructor cannot reach a subclass
     * override.
     */
    SplitPaneToolbar( AppContext5 appContext5, int orientation )
    {
        super( appContext5, orientation );
        initComponents();
    }

    @Override
    public final boolean initComponents()
    {
        // Clear any current interactive item mode.
        getContext().dispatch( ActionTypes.SET_ITEM_CREATE_MODE_CLASS, null );

        // Returns true only when all five add steps finish; an exception stops the remaining
        // steps, but controls already added stay in the panel.
        try {
            addLayoutToggle();
            addRefreshButton();
            addView3DToggle();
            addOptionToggle();
            addExtraToggle();
            return true;
        } catch ( Exception e ) {
            // The full stack trace goes to debug and only the message goes to error.
            Log.logs.debug( Log.stackTrace( e ) );
            Log.logs.error( e.getLocalizedMessage() );
        }
        return false;
    }

    private void addLayoutToggle()
    {
        // Add a toggle to turn on/off the split panel.
        final List imgs = ButtonFactory.buildList( lookupStrings[12], lookupStrings[3], lookupStrings[0], lookupStrings[1] );
        // The tooltip stays empty unless on a touch screen, where the tooltip and the accessible
        // label become the same string.
        LocalizedString toolTip = LocalizedString.empty;
        LocalizedString ariaLabel = new LocalizedString( lookupStrings[16] );

        if ( FeatureFlags2.TOUCH_SCREEN.isEnabled() )
        {
            toolTip = new LocalizedString( lookupStrings[27] );
            ariaLabel = toolTip;
        }

        layoutToggle = ButtonFactory.createToggle( toolTip, imgs, getIcon(), "", null, ariaLabel, getStyle() );
               
        if ( FeatureFlags2.TOUCH_SCREEN.isEnabled() )
        {
            layoutToggle.setFont( SplitPaneToolbar.text );
        }

        // Register a listener that ties the toggle to the split pane.
        SplitPaneToggleListener listener = new SplitPaneToggleListener(
            this, 
            getSplitPane(), 
            lookupStrings[24], 
            layoutToggle,
            toolTip, 
            ariaLabel);

        // The listener is an item listener, so toggleLayout's setSelected call also reaches it.
        layoutToggle.addItemListener( listener );
        add( layoutToggle );
    }

    private void addRefreshButton()
    {
        LocalizedString toolTip = LocalizedString.empty;
        LocalizedString ariaLabel = new LocalizedString( lookupStrings[15] );

        if ( FeatureFlags2.TOUCH_SCREEN.isEnabled() )
        {
            toolTip = new LocalizedString( lookupStrings[21] );
            ariaLabel = toolTip;
        }

        final List imgs =
            ButtonFactory.buildList( lookupStrings[33], lookupStrings[17], lookupStrings[8] );

        refreshButton = ButtonFactory.createButton( toolTip, imgs, getIcon(), "", null, ariaLabel, getStyle() );

        if ( FeatureFlags2.TOUCH_SCREEN.isEnabled() )
        {
            refreshButton.setFont( SplitPaneToolbar.text );
        }

        refreshButton.addActionListener( new ActivateViewAction( this, getContext()
            .getActionTarget(), lookupStrings[10], refreshButton ) );

        this.add( refreshButton );
    }

    /**
     * Returns before touching the dock toggle on touch screens or when 3D is off; otherwise it
     * reuses an existing toggle.
     */
    private void addView3DToggle()
    {
        // 3D viewer.
        if ( FeatureFlags2.TOUCH_SCREEN.isEnabled()
             || !FeatureFlags2.view3D.isEnabled() ) { return; }

        if ( dockToggle == null ) {
            createDockToggle();
        }
        
        // createDockToggle can leave the field null (no registered ViewDockable, or the factory
        // returned null), so it is checked again; the default view is made active either way.
        if ( dockToggle != null ) {
            this.add( dockToggle );
        }

        getContext()
            .setActiveView( getContext().getDefaultView() );
    }

    private void addOptionToggle()
    {
        // Option toggle, not shown on touch screens.
        if ( FeatureFlags2.TOUCH_SCREEN.isEnabled() ) { return; }
       
        final List imgs = ButtonFactory.buildList( lookupStrings[31],  
                                                   lookupStrings[13], 
                                                   lookupStrings[18] );

        // Created whenever not on a touch screen, but only wired and added when
        // optionToggleEnabled is set, so it can exist outside the panel and still be flipped by
        // toggleOption.
        optionToggle = ButtonFactory.createToggle( LocalizedString.empty, imgs, getIcon(), "", null, new LocalizedString( lookupStrings[19] ), getStyle() );

        if ( isDesktopLayout() )
        {
            optionToggle.addActionListener( e -> getContext().toggleOptions() );

            add( optionToggle );
        }
    }

    /**
     * Example: on DISTRIB with creator not allowed and only MSCREATOR enabled, the first branch
     * ignores MSCREATOR and the result is false.
     */
    private boolean isSmartFeatureAllowed()
    {
        // On the DISTRIB edition MSCREATOR only counts when the
        // session allows it.
        if ( FeatureFlags.getLicenseType().equals( Edition.DISTRIB )
             && !getContext().getSession().isCreatorAllowed() )
        {
            return FeatureFlags2.anyEnabled( FeatureFlags2.TOUCH_SCREEN, FeatureFlags2.SMART_ONLY );
        }

        return FeatureFlags2.anyEnabled( FeatureFlags2.TOUCH_SCREEN, FeatureFlags2.MSCREATOR, FeatureFlags2.SMART_ONLY );
    }

    private void addExtraToggle()
    {
        // Add a toggle to turn on/off extra stuff.
        if ( !isSmartFeatureAllowed() ) { return; }
        
        final LocalizedString tooltip = new LocalizedString( lookupStrings[6] );

        // Created whenever allowed but only wired and added when extraToggleEnabled is set;
        // refreshExtraToggle still syncs it.
        extraToggle = ButtonFactory.createToggle( null, ButtonFactory.buildList( lookupStrings[25], lookupStrings[5], lookupStrings[2] ), getIcon(), "", null, tooltip, getStyle() );

        if ( SettingsManager.extraToggleEnabled )
        {
            extraToggle.addActionListener( e -> getContext().getSession().toggleExtra() );
            
            this.add( extraToggle );
        }
    }

    public void refreshExtraToggle()
    {
        if ( extraToggle != null )
        {
            // setSelected fires item events but not action events, so this does not call
            // toggleExtra.
            extraToggle.setSelected( getContext().isExtraActive() );
        }
    }

    /**
     * spareButton is not reset here; the other fields are, which makes later null-guarded calls
     * no-ops.
     */
    @Override
    public void removeAll()
    {
        super.removeAll();

        layoutToggle = null;
        leftDividerButton = null;
        rightDividerButton = null;
        refreshButton = null;
        dockToggle = null;
        optionToggle = null;
        extraToggle = null;
    }

    private boolean isDesktopLayout()
    {
        return SettingsManager.optionToggleEnabled 
               && !FeatureFlags2.TOUCH_SCREEN.isEnabled();
    }

    @Deprecated
    public JToggleButton getOptionToggle()
    {
        return optionToggle;
    }

    /**
     * Requires a BasicSplitPaneUI whose divider has JButtons as its first two children; otherwise
     * the casts or getComponent throw. Each call adds new listeners to those buttons.
     */
    public void attachDividerButtons()
    {
        int flowState = ButtonPanelBase.getFlowState();
        BasicSplitPaneUI spui = (BasicSplitPaneUI)getSplitPane().getUI();

        leftDividerButton = (JButton)spui.getDivider().getComponent( 0 );
        // The left button starts visible and the right one hidden.
        leftDividerButton.setVisible( true );
        leftDividerButton.setToolTipText( SwingLocalizedString.getMessage( lookupStrings[23] ) );
        leftDividerButton.addActionListener( new ShowSecondPanelAction( this, getContext()
            .getActionTarget(), lookupStrings[20], leftDividerButton ) );
        leftDividerButton.addMouseListener( new IconRolloverListener( this ) );

        rightDividerButton = (JButton)spui.getDivider().getComponent( 1 );
        rightDividerButton.setVisible( false );
        rightDividerButton.setToolTipText( SwingLocalizedString.getMessage( lookupStrings[28] ) );
        rightDividerButton.addActionListener( new ShowFirstPanelAction( this, getContext()
            .getActionTarget(), lookupStrings[20], rightDividerButton ) );
        rightDividerButton.addMouseListener( new SelectedIconRolloverListener( this ) );

        // The shared flow state rises by one, for example from 0 to 1, only when no Diagnostics
        // instance exists.
        if ( Diagnostics.getInstance() == null )
        {
            flowState++;
            ButtonPanelBase.setFlowState( flowState );
        }
    }

    public void createDockToggle()
    {
        // Cleared first so a failed re-creation leaves null rather than a stale toggle.
        dockToggle = null;

        if ( CollectionUtil.isEmpty( getContext().getRegistered( ViewDockable.class ) ) ) { return; }

        // Only the first registered ViewDockable is controlled.
        final ViewDockable viewDockable = getContext()
                .getRegistered( ViewDockable.class ).get( 0 );

        final List imageList = ButtonFactory.buildList( lookupStrings[9], 
                                                        lookupStrings[11], 
                                                        lookupStrings[4] );

        // The label choice matches updateState, which disables the toggle at VERY_LOW cache level.
        final LocalizedString localizedText = new LocalizedString(
                ( getContext().getCacheLevel() == CacheLevel.VERY_LOW
                        ? lookupStrings[22]
                        : lookupStrings[29] ) );

        dockToggle = ButtonFactory.createToggle( LocalizedString.empty, imageList, getIcon(), "", null, localizedText, getStyle() );

        if ( dockToggle == null )
        {
            return;
        }

        // The initial selection shows whether the dockable currently has a dock parent.
        dockToggle.setSelected( viewDockable.getDockParent() != null );

        dockToggle.addActionListener( ( e ) -> {

            // The flag is read on each click, not when the toggle is built.
            final int flowFlag = ButtonPanelBase.getFlowFlag();

            if ( dockToggle.isSelected() )
            {
                viewDockable.dock();

                dockToggle.setToolTipText( SwingLocalizedString.getMessage( lookupStrings[14] ) );

                // When selected and the flag is 0, control falls through, so the tooltip is
                // replaced and undock runs right after dock.
                if ( flowFlag != 0 )
                {
                    return;
                }
            }

            dockToggle.setToolTipText( SwingLocalizedString.getMessage( lookupStrings[26] ) );

            viewDockable.undock();
        } );
    }

    /**
     * Changes only the shown state; setSelected does not fire the action listener, so dock and
     * undock are not called.
     */
    public void setDockSelected( boolean selected )
    {
        if ( dockToggle != null )
        {
            dockToggle.setSelected( selected );
        }
    }

    public void toggleOption()
    {
        // Read before the null check; unused when optionToggle is null.
        final int flowFlag = ButtonPanelBase.getFlowFlag();

        if ( optionToggle != null )
        {
            // Flipping selection here does not fire the action listener, so
            // getContext().toggleOptions() is not called.
            optionToggle.setSelected( !optionToggle.isSelected() );

            // Same tooltip pattern as the dock toggle: with flag 0 the selected tooltip is
            // overwritten by the unselected one.
            if ( optionToggle.isSelected() )
            {
                optionToggle.setToolTipText( SwingLocalizedString.getMessage( lookupStrings[7] ) );

                if ( flowFlag != 0 )
                {
                    return;
                }
            }

            optionToggle.setToolTipText( SwingLocalizedString.getMessage( lookupStrings[32] ) );
        }
    }

    public void toggleLayout()
    {
        final int flowState = ButtonPanelBase.getFlowState();

        layoutToggle.setSelected( !layoutToggle.isSelected() );

        final boolean selected = layoutToggle.isSelected();

        // Tooltip choice: selected with flow state 0 uses entry 30; selected with a nonzero flow
        // state, or unselected, uses entry 23.
        if ( selected )
        {
            layoutToggle.setToolTipText( SwingLocalizedString.getMessage( lookupStrings[30] ) );

            if ( flowState != 0 )
            {
                layoutToggle.setToolTipText( SwingLocalizedString.getMessage( lookupStrings[23] ) );
            }
        }
        else
        {
            layoutToggle.setToolTipText( SwingLocalizedString.getMessage( lookupStrings[23] ) );
        }

        // The context layout is set after the item listener has already seen the new selection.
        applyLayoutState( selected );
    }

    private void applyLayoutState( boolean isOn )
    {
        getContext()
            .setSplitLayout( isOn );
    }

    @Override
    public boolean updateState()
    {
        // Controls are disabled only at VERY_LOW cache level; the method returns true whatever
        // happens.
        final boolean enabled

            = getContext().getCacheLevel() != CacheLevel.VERY_LOW;

        if ( dockToggle != null )
        {
            updateToggle( dockToggle, getContext()
                    .getDockState(), enabled );
        }

        return true;
    }
    
    /**
     * Holds 34 entries, indexed 0 to 33 by the methods above.
     */
    private static final String[] lookupStrings;
    static
    {
        final String[] loadName = new String[34];
        int offset = 0;
        
        String input = "";
    
        // Decodes the lookup strings: each chunk is prefixed by its length
        // and XORed with a per-input key and a cycling mask.
        int splitSize = '\t';
        // n_ and idx walk the current input; idx starts at -1 so the first ++idx lands on index 0.
        int n_ = input.length();
        int idx = -1;
        int initialAdd = 105;
        boolean secondInput = false;
        
        while ( true )
        {
            // The chunk is [idx, idx + splitSize) after the pre-increment; the first chunk's
            // length comes from splitSize's starting value, later ones from the character just
            // before each chunk.
            final String measureStr = input.substring( ++idx, idx + splitSize );
            final char[] seq = measureStr.toCharArray();
            int ldx = 0;
    
            do {
                int mask;
                
                // The mask repeats every 7 positions, so positions 0 and 7 share one value and
                // position 6 takes the default.
                switch( ldx % 7 )
                {
                    case 0:
                    {
                        mask = 85;
                        break;
                    } 
                    case 1:
                    {
                        mask = 4;
                        break;
                    } 
                    case 2:
                    {
                        mask = 46;
                        break;
                    } 
                    case 3:
                    {
                        mask = 125;
                        break;
                    } 
                    case 4:
                    {
                        mask = 81;
                        break;
                    } 
                    case 5:
                    {
                        mask = 61;
                        break;
                    } 
                    default:
                    {
                        mask = 100;
                        break;
                    }
                }
                
                // The key mixes the per-input initialAdd with the position mask, so the same
                // position decodes differently in the two inputs.
                seq[ldx] = (char)( seq[ldx] ^ ( initialAdd ^ mask ) );
    
                ++ldx;
                
            } while ( ldx < seq.length );
    
            // offset counts decoded strings and must stay within the 34 slots.
            loadName[offset++] = new String( seq ).intern();
    
            // After the step idx points at the character following the chunk, which holds the next
            // chunk's length; the next ++idx steps past it.
            if ( ( idx += splitSize ) < n_ )
            {
                splitSize = input.charAt( idx );
                continue;
            }

            // The loop ends only after the second input is used up.
            if ( secondInput )
            {
                break;
            }

            // Switches to the second input with its own first chunk length and key, restarting idx
            // at -1.
            input = "";
            n_ = input.length();
            splitSize = '!';
            idx = -1;
            initialAdd = 70;
            secondInput = true;
        }

        // Assigned once, after both inputs are decoded.
        lookupStrings = loadName;
    }
}
