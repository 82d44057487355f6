/*
 * Shows a row of mode radio buttons in a wrapping, left-aligned flow layout and turns each press
 * into an interface-mode request to the application context. There are two sets of buttons. The
 * fixed set is built by createButtons, which adds each option through addOptionWithCommand into
 * buttonGroup. The other set is read from settings by loadButtons and kept in the parallel lists
 * buttons, buttonKeys, buttonModes and buttonParams, which select, trySelect, updateSelection and
 * resetSelection walk by index. The restricted flag chooses between these paths in initialize,
 * updateVisibility and updateSelection, and isAllowed is the shared gate for every mode change.
 * All text constants come from the STRINGS table, filled once in the static block.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class RadioPanel extends ButtonPanelBase {

    public boolean isRestricted()
    {
        return this.restricted;
    }

    private static final long serialVersionUID = 1L;
    
    /**
     * When true, initialize builds the fixed buttons and most option methods return early; the
     * constructor sets it from the context's compact flag, but only after initialize has already
     * run.
     */
    protected boolean restricted = false;
    
    
    /**
     * Radio button group
     */
    private @Nullable ButtonGroup buttonGroup = null;

    
    /**
     * Set by createDefaultButton; selectDefault dereferences it, so createDefaultButton must run
     * before selectDefault.
     */
    private JRadioButton defaultButton;
    
    /**
     * These four lists are filled together by loadButtons, so entry i of each describes the same
     * button; trySelect reads buttonModes and buttonParams by that shared index.
     */
    @Deprecated
    private List<JRadioButton> buttons = new ArrayList<JRadioButton>();
    @Deprecated
    private List<String> buttonKeys = new ArrayList<String>();
    @Deprecated
    private List<Integer> buttonModes = new ArrayList<Integer>();
    @Deprecated
    private List<String> buttonParams = new ArrayList<String>();
    
    /**
     * Currently selected mode command
     */
    public  String selectedCommand = STRINGS[61];

    /**
     * Every STRINGS[n] in this class indexes this 62-slot table, so the slots must keep their
     * order.
     */
    private static final String[] STRINGS;

    // decodes the string table
    static
    {
        // The loop walks the encoded text in segments; the first length is the initial partLength,
        // and each later length is the char that follows the previous segment.
        String[] decoded = new String[62];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char partLength = 'A';
        int position = -1;
        // This key applies to the first pass only; the second pass uses key 1.
        int key = 30;
        boolean lastBlock = false;
        while (true)
        {
            position++;
            char[] chars = encoded.substring(position, position + partLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                // Each char is XORed with key XOR a mask chosen by its index modulo 7, so the same
                // seven masks repeat along every segment.
                switch (index % 7)
                {
                case 0: mask = 47; break;
                case 1: mask = 61; break;
                case 2: mask = 76; break;
                case 3: mask = 104; break;
                case 4: mask = 36; break;
                case 5: mask = 94; break;
                default: mask = 51; break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            }
            while (index < chars.length);
            // intern makes equal results share one instance; count advances once per segment and
            // must stay below 62.
            decoded[count++] = new String(chars).intern();
            position += partLength;
            // If text remains, the char at position gives the next segment length, and the
            // position++ at the top of the loop steps past it.
            if (position < encodedLength)
            {
                partLength = encoded.charAt(position);
                continue;
            }
            // When the first pass ends, exactly one more pass runs with its own text, first length
            // and key; lastBlock ends the loop after that pass.
            if (lastBlock)
                break;
            encoded = "";
            encodedLength = "".length();
            partLength = '\u0016';
            position = -1;
            key = 1;
            lastBlock = true;
        }
        STRINGS = decoded;
    }
    
    /**
     * initialize runs before restricted is read from the context, so it sees the field's initial
     * value; the layout is set after the buttons are added.
     */
    RadioPanel(AppContext5 context, int ModeViewedAt)
    {
        super(context, ModeViewedAt);
        initialize();
        
        this.restricted = getContext().isCompact();

        this.setLayout(new WrapFlowLayout(FlowLayout.LEFT));
    }

    /**
     * Sends SET_ITEM_CREATE_MODE_CLASS with no argument before building buttons; any exception
     * during building is logged and swallowed, so the method returns true on every path.
     */
    @Override
    public boolean initialize()
    {
        // create button group
        if(this.restricted)
            buttonGroup = new ButtonGroup();
        
        this.getContext().perform(ActionType.SET_ITEM_CREATE_MODE_CLASS, null);
        
        try {
            
            if(isRestricted())
            {
                // restricted
                Log.logger.info(STRINGS[0]);
                createButtons();
                return true;
            }
            
            loadButtons();
        
        } catch(Exception ex) {
            Log.logger.error(STRINGS[5]);
            Log.logger.error(ex.getLocalizedMessage());
        }
        
        return true;
    }
    
    
    /**
     * Each settings entry is split into segments: key, action command, icon title and hint text,
     * then an optional integer mode and an optional parameter. Entries with fewer than four
     * segments, or with a mode that does not parse, are skipped.
     */
    @Deprecated
    private void loadButtons()
    {
        // get all mode menu options from the settings
        List<String> modeButtons = 
                (List<String>)AppSettings.get().getValue(STRINGS[42]);
        
        // process all mode menu options
        for(String modeLine : modeButtons)
        {
            
        	// break into segments
            String[] segs = modeLine.split("");
            if(segs == null || segs.length < 4)
                    continue;
            
            String buttonKey = segs[0].trim();
            String modeActionStr = segs[1].trim();
            String modeTitle = segs[2].trim();
            LocalizedMessage hintMsg =
                    new LocalizedMessage(null, segs[3].trim());
            
            // optional required interface mode
            int mode = -1;
            // A mode of -1 means none was given; isAllowed applies its same-mode check only to
            // positive targets, so -1 always reaches requestMode.
            String nullableParam = "";
            
            if(segs.length >= 5)
            {
                try
                {
                mode = Integer.parseInt(segs[4].trim());
                }
                catch(Exception ex)
                {
                    continue;
                }
            }
            
            if(segs.length >= 6)
            {
                nullableParam = segs[5].trim();
            }
            
            // load mode button icons
            List buttonImgs = 
                    ButtonFactory.loadImages(
                            modeTitle,
                            modeTitle + STRINGS[6],
                            modeTitle + STRINGS[39]);
            
            // create button
            JRadioButton button = ButtonFactory.createRadioButton(
                    LocalizedMessage.EMPTY, 
                    buttonImgs, 
                    this.getButtonStyle(), 
                    modeActionStr, 
                    null,
                    hintMsg,
                    this.getButtonSize());
            
            // listen to events, add to panel
            button.addActionListener(buttonListener);
            // Only the button whose command equals STRINGS[61] starts selected; these buttons join
            // no ButtonGroup, so updateSelection and resetSelection manage their selection.
            button.setSelected(modeActionStr.equals(STRINGS[61]));

            // Every parsed button is recorded, even one hidden below, so that indices stay aligned
            // across the four lists.
            this.buttons.add(button);
            
            this.buttonKeys.add(buttonKey);
            
            this.buttonModes.add(mode);
            this.buttonParams.add(nullableParam);
            
            // Mode 3425 buttons are recorded but are added to the panel only when the RFTAG
            // feature is enabled.
            if(mode == 3425)
                if(!FeatureFlags2.RFTAG.isEnabled())
                    continue;
            
            this.add(button);
        }
    }

    /**
     * Replaces buttonGroup before clearing, so buttons created afterwards join a fresh group
     * instead of the group that held the removed ones.
     */
    @Override
    public void removeAll()
    {
        this.buttonGroup = new ButtonGroup();
        super.removeAll();
    }
    
    /**
     * The call order is the button order in the panel; the default button comes first and is
     * selected before the others exist.
     */
    private void createButtons()
    {
        // add a default mouse cursor
        createDefaultButton(); selectDefault();
        
        addSegmentOption();
        addSurfaceOption();
        addVolumeOption();
        addSourceOption();
        addTransformOption();
        addClipOption();
        addMaskOption();
        addLabelOption();
        addBrushOption();
        addCloudOption();
        addSliceOption();
        addPathOption();
        addRegionOption();
        addMeshOption();
        addTagOption();
        addMarkerOption();
        addGridOption();
        addPointOption();
    }
    
    // Select - Default
    public void createDefaultButton()
    {
        this.defaultButton =
                addOption(STRINGS[14],
                        STRINGS[38],
                        0);
    }
    
    // Segment - Mode
    public void addSegmentOption()
    {
        if(this.restricted)return;
        
        addOption(STRINGS[57], STRINGS[55],
                3202);    
    }
    
    // Surface - Mode
    public void addSurfaceOption()
    {
        if(this.restricted)return;
        
        addOption(STRINGS[1], STRINGS[25],
                3204);    
    }
    
    // Volume - Mode
    public void addVolumeOption()
    {
        if(this.restricted)return;
        
        addOption(STRINGS[43], STRINGS[28],
                3203);
    }
    
    // Source Data - Mode
    public void addSourceOption()
    {
        // No restricted check, so this button appears in both the restricted and the full bar.
        addOption(STRINGS[50], STRINGS[19],
                3201);
    }
    
    // Transform - Drag Mode
    public void addTransformOption()
    {
        // Transform, clip, mask and label all request mode 3105; only the command sent with the
        // request tells them apart, and clip sends null.
        addOptionWithCommand(STRINGS[10], STRINGS[48],
                3105, STRINGS[31]);
    }
    
    // Clip Tool - Mode
    public void addClipOption()
    {
        if(this.restricted)return;
     
        addOption(STRINGS[13], STRINGS[56],
                3105);
    }
    // Mask - Edit Modes
    public void addMaskOption()
    {
        if(this.restricted)return;
        
        addOptionWithCommand(STRINGS[54], STRINGS[16],
                3105, STRINGS[47]);
    }
    
    // Label - Edit Modes
    public void addLabelOption()
    {
        if(this.restricted)return;
        
        addOptionWithCommand(STRINGS[44], STRINGS[35],
                3105, STRINGS[40]);
    }

    // Brush tool - Mode
    public void addBrushOption()
    {
        if(this.restricted)return;
        
        addOption(STRINGS[15], STRINGS[20],
                3306);
    }
    
    // Noise Tool - Mode
    public void addCloudOption()
    {
        if(this.restricted)return;
        
        // Cloud, slice and path share mode 3430; cloud and region also need the
        // VolumeObjectCreation feature.
        if(!FeatureFlags2.VolumeObjectCreation.isEnabled()) return;
        
        addOptionWithCommand(STRINGS[3],
                    STRINGS[23], 3430,
                        STRINGS[58]);
    }
    
    // Slice Tool
    public void addSliceOption()
    {
        if(this.restricted)return;
        
        addOptionWithCommand(STRINGS[29],
                STRINGS[37], 3430,
                    STRINGS[53]);
    }
    
    // Centerline Tool
    public void addPathOption()
    {
        if(this.restricted)return;
        
        addOptionWithCommand(STRINGS[36], STRINGS[2],
                3430, STRINGS[33]);
    }
    
    // Region Tool
    public void addRegionOption()
    {
        if(this.restricted)return;
        
        if(!FeatureFlags2.VolumeObjectCreation.isEnabled()) return;
        
        addOption(STRINGS[49], STRINGS[45],
                3408);
    }
    
    // Mesh - Mode
    public void addMeshOption()
    {
        if(this.restricted)return;
        
        addOptionWithCommand(STRINGS[7], STRINGS[30],
                3424, STRINGS[12]);

    }
    
    // RFTag
    public void addTagOption()
    {
        if(this.restricted)
            return;
        
        if(!FeatureFlags2.RFTAG.isEnabled())
            return; 
        
        addOptionWithCommand(STRINGS[41],
                STRINGS[27], 3425,
                    STRINGS[59]);
    }

    public void addMarkerOption()
    {
        // No restricted check, so marker mode 1005 is offered in every bar.
        addOption(STRINGS[46], STRINGS[22],
                1005);
    }
    
    // Grid - Mode
    public void addGridOption()
    {
        // Grid needs both an unrestricted bar and the context's extended mode.
        if(this.restricted || !this.getContext().isExtendedMode())
            return;
        
        addOptionWithCommand(STRINGS[4], STRINGS[24],
                3408, STRINGS[21]);
    }
    
    // Point - Mode
    public void addPointOption()
    {
        // Shown whenever the context is in extended mode, restricted or not.
        if(!this.getContext().isExtendedMode())
            return;
        
        
        addOption(STRINGS[18], STRINGS[34],
                1002);
    }
    
    /**
     * Requires createDefaultButton to have run, otherwise defaultButton is null.
     */
    public void selectDefault()
    {
        this.defaultButton.setSelected(true);
    }
    
    /**
     * Adds a mode option that requests an interface mode change
     * @param btnLabel the base name of the button icons
     * @param btnImgPath the action command of the button, also used
     * for the hint
     * @param mode the mode 
     */
    public @NonNull JRadioButton addOption(
            @NonNull String btnLabel,
            @NonNull String btnImgPath,
            int mode)
    {
        // Passing null means the mode request carries no parameter.
        return addOptionWithCommand(btnLabel, btnImgPath, mode, null);
    }
    
    /**
     * Adds a mode option that requests an interface mode change
     * @param btnLabel the base name of the button icons
     * @param btnImgPath the action command of the button, also used
     * for the hint
     * @param mode The mode
     * @param nullableCommand Specific command passed with the mode
     * request, or null
     */
    public @NonNull JRadioButton addOptionWithCommand(
            @NonNull String btnLabel,
            @NonNull String btnImgPath,
            int mode,
            @Nullable String nullableCommand)
    {
        // The hint key is STRINGS[26] followed by the button's action command.
        LocalizedMessage hintMsg = 
                new LocalizedMessage(STRINGS[26] + btnImgPath);
        
        // load mode button icons
        List buttonImgs = 
                ButtonFactory.loadImages(
                        btnLabel,
                        btnLabel + STRINGS[51],
                        btnLabel + STRINGS[17]);
        
        // create button
        JRadioButton button = ButtonFactory.createRadioButton(
                LocalizedMessage.EMPTY, 
                buttonImgs, 
                this.getButtonStyle(), 
                btnImgPath, 
                null,
                hintMsg,
                this.getButtonSize());
        
        // listen to events, add to panel
        button.addActionListener(event->{
            // The current mode is read at click time, not when the button is made; the value
            // isAllowed returns is not used here.
            int currentMode = this.getContext().getInterfaceMode();
            
            isAllowed(currentMode, mode, nullableCommand);
        });
        
        // Joining the group makes selecting this button deselect the group's other buttons.
        buttonGroup.add(button);
        this.add(button);
        
        return button;
    }

    /**
     * For the full bar each loaded button starts visible, and each matching prefix test overwrites
     * the flag, so if several prefixes match, the last test wins; hidden buttons are also
     * disabled.
     */
    @Override
    public boolean updateVisibility()
    {
        if(this.restricted)
        {
            this.updateRestrictedVisibility();
            return true;
        }
        
        // ensure visibility of more advanced toolbars
        for(JRadioButton button : buttons)
        {
            boolean isVisible = true;

            final String actionCommand = button.getActionCommand();


            if(actionCommand.startsWith(STRINGS[60]))
                isVisible = FeatureFlags2.CloudSegmentation.isEnabled();
            
            if(actionCommand.startsWith(STRINGS[9]))
                isVisible = FeatureFlags2.VolumeObjectCreation.isEnabled();

            if(actionCommand.startsWith(STRINGS[8]))
                isVisible  = FeatureFlags2.VolumeObjectCreation.isEnabled();
            
            if(actionCommand.startsWith(STRINGS[32]))
                isVisible = FeatureFlags2.VolumeObjectCreation.isEnabled();
            
            if(actionCommand.startsWith(STRINGS[52]))
            {
            	isVisible = this.getContext().isExtendedMode();
            }
        
            if(actionCommand.startsWith(STRINGS[11]))
            {
            	isVisible = this.getContext().isExtendedMode();
            }
            
            button.setVisible(isVisible);
            button.setEnabled(isVisible);     
        }
        
        return true;
    }
    
    /**
     * Builds the fixed buttons of the restricted bar again, so that it shows those the application's state (expert
     * mode, features) now allows; the button of the selected command stays selected.
     */
    private void updateRestrictedVisibility()
    {
        // removeAll replaces buttonGroup, so the rebuilt buttons form a new group; selectedCommand
        // then restores the previous selection, since createButtons selects only the default.
        removeAll();
        createButtons();
        for(java.awt.Component component : getComponents())
        {
            if(component instanceof JRadioButton
                    && selectedCommand.equals(((JRadioButton) component).getActionCommand()))
                ((JRadioButton) component).setSelected(true);
        }
        revalidate();
        repaint();
    }
    
    /**
     * Programatically selects the mode option
     * @param command the mode command
     */
    @Deprecated
    public void select(String command)
    {
        // The current mode is read once and used for every matching button in the loop.
        int currentMode = this.getContext().getInterfaceMode();
        
        for(int i = 0; i < buttons.size(); i++)
        {
            final JRadioButton button =
                    buttons.get(i);

            // For each button whose command matches, trySelect asks for its mode; if any request
            // is refused, command falls back to the default command, and updateSelection then
            // applies the result.
            if(!command.equals(button.getActionCommand()))
                continue;

            // fall back to the default command if the mode is not allowed
            if(!trySelect(currentMode, i, button))
                    command = STRINGS[61];
        }

        // update command applies more restrictions
        updateSelection(command);

        // selectedCommand changes only for a non-null command other than the default, so a refused
        // request keeps the earlier value.
        if(command != null && !command.equals(STRINGS[61]))
            this.selectedCommand = command;
    }
    
    @Deprecated
    public boolean trySelect(int currentMode, int i, JRadioButton button)
    {
        // i indexes buttons, buttonModes and buttonParams alike; the button is selected only when
        // the request is granted.
        final boolean isAllowed = isAllowed(currentMode, buttonModes.get(i), buttonParams.get(i));
        
        if(isAllowed)
            button.setSelected(true);
        
        return isAllowed; 
    }
    
    /**
     * Determines whether a mode change is allowed. A change to the
     * current mode is denied, otherwise the change is requested
     * from the context.
     * @param currentMode The current mode
     * @param targetMode The mode to go to
     * @param param the optional param passed with the request
     * @return True if mode change allowed
     */
    public boolean isAllowed(int currentMode, int targetMode, String param)
    {
        // For example, currentMode 3105 and targetMode 3105 return false without asking the
        // context, while a targetMode of 0 or -1 always goes to requestMode, even when it equals
        // currentMode.
        if(targetMode > 0 && currentMode == targetMode)
        {
            
            return false;
        }
        
        return this.getContext().requestMode(targetMode, param);
    }
    
    
    
    /**
     * Updates the currently selected mode button
     * and the enabled state of the buttons.
     * @param selItemCmd the selected command
     */
    public void updateSelection(String selItemCmd)
    { 
        // The restricted bar relies on its ButtonGroup for exclusivity, so it only needs a reset
        // when the default command arrives.
        if(this.restricted)
        {
            // reset to default if necessary
            if(STRINGS[61].equals(selItemCmd))
                selectDefault();
            
            return;
        }


        boolean translateEnabled = false;
        boolean rotateEnabled = false;
        Manipulator manipulator = 
                Manipulator.getInstance();
        // Translate or rotate counts as enabled only when the manipulator is in that mode and
        // Registry2 has an active entry.
        boolean hasActive = Registry2.getActive() != null;

        if(manipulator != null)
        {
            switch(manipulator.mode)
            {
            case TRANSLATE:
                translateEnabled =
                            hasActive;
                
                break;
                
            case ROTATE: 
                rotateEnabled =
                        hasActive;
                
                break;
                
            default: break;
                
            }
        }



        // A null command leaves every button unchanged.
        if(selItemCmd == null)
            return;

        boolean isDefault = selItemCmd.equals(STRINGS[61]);

        

        // isDefault stays true only when the default command is selected, the context is unlocked,
        // and neither translate nor rotate is enabled; in that case every button is enabled,
        // otherwise only the selected and default buttons are.
        if(isDefault && !this.getContext().isLocked()
                && !rotateEnabled
                && !translateEnabled)
            isDefault = true;
        else isDefault = false;

        for(JRadioButton button : buttons)
        {
            // Exactly the buttons whose command equals selItemCmd end up selected, because the
            // loaded buttons share no group.
            button.setSelected(
                    button.getActionCommand().equals(selItemCmd));
            
            if(button.getActionCommand().equals(STRINGS[61]))
            {
                button.setEnabled(true);
                continue;
            }

            button.setEnabled(isDefault || 
                    button.getActionCommand().equals(selItemCmd));

        }
    }
    
    
    @Deprecated
    public void resetSelection()
    {
        // Selects the default-command buttons and deselects and re-enables all the others; default
        // buttons keep their current enabled state.
        for(JRadioButton button : buttons)
        {
            if(button.getActionCommand().equals(STRINGS[61]))
            {
                button.setSelected(true);
                continue;
            }
            
            button.setSelected(false);
            button.setEnabled(true);
        }
    }
}
