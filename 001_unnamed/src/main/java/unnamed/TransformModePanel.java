package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * A panel that holds a set of JRadioButtons, each selecting a mode.
 */
public class TransformModePanel extends ButtonPanelBase {

    private static final long serialVersionUID =
            1L;

    protected boolean readOnly =
            false;

    public boolean isReadOnly()
    {
        return readOnly;
    }

    /**
     * Group of the radio buttons added through addRadioOption
     */
    @Nullable2
    private ButtonGroup                       buttonGroup =
        null;
    private JRadioButton                      defaultButton;

    @Deprecated
    private List<JRadioButton> buttons =
        new ArrayList<>();
    @Deprecated
    private List<String>       labels =
        new ArrayList<>();
    @Deprecated
    private List<Integer>      codes =
        new ArrayList<>();
    @Deprecated
    private List<String>       extras =
        new ArrayList<>();

    public String              selectedValue =
            STRINGS[54];

    TransformModePanel( final AppContext5 context,
                        final int itemHeight )
    {
        super(context, itemHeight);
        this.initialize();
        this.readOnly = getContext().isCompact();
        this.setLayout(new WrapFlowLayout(0));
    }

    @Override
    public final boolean initialize()
    {
        if( this.readOnly )
        {
            this.buttonGroup =
                new ButtonGroup();
        }
        this.getContext().perform(ActionType.SET_ITEM_CREATE_MODE_CLASS, null);
        try
        {
            if( this.isReadOnly() )
            {
                Log.logger.info(TransformModePanel.STRINGS[55]);
                this.addAllOptions();
            }
            else
            {
                this.buildButtons();
            }
        }
        catch( final Exception e )
        {
            Log.logger.error(TransformModePanel.STRINGS[18]);
            Log.logger.error(e.getLocalizedMessage());
        }
        return true;
    }

    @Deprecated
    private void buildButtons()
    {
        final Iterator<String> buttonIterator =
            ((List<String>) AppSettings.get().getValue(TransformModePanel.STRINGS[14])).iterator();
        for( ; buttonIterator.hasNext(); )
        {
            final String[] strings =
                buttonIterator.next().split("");
            if( ( strings == null ) || ( strings.length < 4 ) )
            {
                continue;
            }
            final String buttonLabel =
                strings[0].trim();

            final String actionCommand =
                strings[1].trim();

            final String iconPrefix =
                strings[2].trim();

            final Messages tooltip =
                new Messages(null, strings[3].trim());
            int intFlags =
                -1;
            if( strings.length >= 5 )
            {
                try
                {
                    intFlags =
                        Integer.parseInt(strings[4].trim());
                }
                catch( final Exception e )
                {
                    continue;
                }
            }
            String extra =
                "";
            if( strings.length >= 6 )
            {
                extra =
                    strings[5].trim();
            }
            final List<String> iconList =
                ButtonFactory.toList(
                    iconPrefix,
                    iconPrefix + TransformModePanel.STRINGS[23],
                    iconPrefix
                        + TransformModePanel.STRINGS[0]);

            final JRadioButton radioButton =
                ButtonFactory.createRadioButton(
                    Messages.empty,
                                                    iconList,
                                                    this.getButtonStyle(),
                                                    actionCommand,
                                                    null,
                                                    tooltip,
                        this.getButtonSize());
            radioButton.addActionListener(buttonListener);

            radioButton.setSelected(actionCommand.equals(
                TransformModePanel.STRINGS[28]));

            this.buttons.add(radioButton);
            this.labels.add(buttonLabel);
            this.codes.add(intFlags);
            this.extras.add(extra);

            if( intFlags == 3425 )
            {
                if( DetectionFlags.RFTAG.isEnabled() )
                {
                    this.add(radioButton);
                }
            } else {
                this.add(radioButton);
            }

        }
    }

    @Override
    public void removeAll()
    {
        this.buttonGroup =
                new ButtonGroup();
        super.removeAll();
    }

    private void addAllOptions()
    {
        this.addNoneOption();
        this.selectDefault();
        this.addBasicOption();
        this.addAdvancedOption();
        this.addExpertOption();
        this.addPreviewOption();
        this.addTilingOption();
        this.addScaleOption();
        this.addRotationOption();
        this.addOffsetOption();
        this.addSnapOption();
        this.addCloudOption();
        this.addVolumeOption();
        this.addSurfaceOption();
        this.addRenderOption();
        this.addCropOption();
        this.addRfTagOption();
        this.addLegacyOption();
        this.addSelectionOption();
        this.addDebugOption();
    }

    public void addNoneOption()
    {
        this.defaultButton =
                this.addRadioOption(TransformModePanel.STRINGS[29],
                            TransformModePanel.STRINGS[54],
                            0);
    }

    public void addBasicOption()
    {
        if( !this.readOnly )
        {
            this.addRadioOption(TransformModePanel.STRINGS[27],
                                TransformModePanel.STRINGS[31],
                                3202);
        }
    }

    public void addAdvancedOption()
    {
        if( !this.readOnly )
        {
            this.addRadioOption(TransformModePanel.STRINGS[6],
                                TransformModePanel.STRINGS[5],
                                3204);
        }
    }

    public void addExpertOption()
    {
        if( !this.readOnly )
        {
            this.addRadioOption(TransformModePanel.STRINGS[4],
                                TransformModePanel.STRINGS[38],
                                3203);
        }
    }

    public void addPreviewOption()
    {
        this.addRadioOption(TransformModePanel.STRINGS[17],
                            TransformModePanel.STRINGS[56],
                            3201);
    }

    public void addTilingOption()
    {
        this.addRadioOption(TransformModePanel.STRINGS[37],
                            TransformModePanel.STRINGS[2],
                            3105,
                            TransformModePanel.STRINGS[60]);
    }

    public void addScaleOption()
    {
        // Scale options
        if( !this.readOnly )
        {
            this.addRadioOption(TransformModePanel.STRINGS[12],
                                TransformModePanel.STRINGS[1],
                                3105);
        }
    }

    public void addRotationOption()
    {
        // Rotation Options
        if( !this.readOnly )
        {
            this.addRadioOption(TransformModePanel.STRINGS[22],
                                TransformModePanel.STRINGS[11],
                                3105,
                                TransformModePanel.STRINGS[35]);
        }
    }

    public void addOffsetOption()
    {
        // Offset options
        if( !this.readOnly )
        {
            this.addRadioOption(TransformModePanel.STRINGS[20],
                                TransformModePanel.STRINGS[50],
                                3105,
                                TransformModePanel.STRINGS[33]);
        }
    }

    public void addSnapOption()
    {
        // Snap options
        if( !this.readOnly )
        {
            this.addRadioOption(TransformModePanel.STRINGS[45],
                                TransformModePanel.STRINGS[25],
                                3306);
        }
    }

    public void addCloudOption()
    {
        // Cloud Options
        if( !this.readOnly
                && DetectionFlags.VolumeObjectCreation.isEnabled() )
        {
            this.addRadioOption(
                TransformModePanel.STRINGS[41],
                                TransformModePanel.STRINGS[42],
                                3430,
                                TransformModePanel.STRINGS[52]);
        }
    }

    public void addVolumeOption()
    {
        // Volume options
        if( !this.readOnly )
        {
            this.addRadioOption(TransformModePanel.STRINGS[9],
                                TransformModePanel.STRINGS[46],
                                3430,
                                TransformModePanel.STRINGS[24]);
        }
    }

    /// Surface options
    public void addSurfaceOption()
    {
        if( !this.readOnly )
        {
            this.addRadioOption(TransformModePanel.STRINGS[47],
                                TransformModePanel.STRINGS[8],
                                3430,
                                TransformModePanel.STRINGS[43]);
        }
    }

    // Render options
    public void addRenderOption()
    {
        if( !this.readOnly
                && DetectionFlags.VolumeObjectCreation.isEnabled() )
        {
            this.addRadioOption(TransformModePanel.STRINGS[48],
                                TransformModePanel.STRINGS[59],
                                3408);
        }
    }

    // Crop options
    public void addCropOption()
    {
        if( !this.readOnly )
        {
            this.addRadioOption(TransformModePanel.STRINGS[51],
                                                TransformModePanel.STRINGS[7],
                                                3424,
                                TransformModePanel.STRINGS[34]);
        }
    }

    public void addRfTagOption()
    {
        // RF_TAG options
        if( !this.readOnly
                && DetectionFlags.RFTAG.isEnabled() )
        {
            this.addRadioOption(TransformModePanel.STRINGS[53],
                                TransformModePanel.STRINGS[57],
                                3425,
                                TransformModePanel.STRINGS[19]);
        }
    }

    public void addLegacyOption()
    {
        // Legacy options
        this.addRadioOption(TransformModePanel.STRINGS[3],
                            TransformModePanel.STRINGS[36],
                            1005);
    }

    public void addSelectionOption()
    {
        if( !this.readOnly && getContext().isExtendedMode() )
        {
            this.addRadioOption(
                TransformModePanel.STRINGS[15],
                                TransformModePanel.STRINGS[40],
                                3408,
                                TransformModePanel.STRINGS[26]);
        }
    }

    public void addDebugOption()
    {
        if( getContext().isExtendedMode() )
        {
            this.addRadioOption(TransformModePanel.STRINGS[39],
                                TransformModePanel.STRINGS[49],
                                1002);
        }
    }

    public void selectDefault()
    {
        this.defaultButton.setSelected(true);
    }

    public @NonNull JRadioButton addRadioOption( final @NonNull String itemName,
                               final @NonNull String actionCommand,
                               final int extra)
    {
        return this.addRadioOption(itemName, actionCommand, extra, null);
    }

    public @NonNull JRadioButton addRadioOption( final @NonNull String itemName,
                               final @NonNull String actionCommand,
                               final int param,
                               final @Nullable2 String extra)
    {
        final Messages tip =
            new Messages(TransformModePanel.STRINGS[61]
                    + actionCommand);
        final List<String> icons =
            ButtonFactory.toList( itemName,
                itemName + TransformModePanel.STRINGS[10],
                    itemName + TransformModePanel.STRINGS[30]);
        final JRadioButton button =
            ButtonFactory.createRadioButton(
                Messages.empty,
                                            icons,
                                            this.getButtonStyle(),
                                            actionCommand,
                                            null,
                                            tip,
                this.getButtonSize());

        button.addActionListener(event -> {
            final int currentObject = this.getContext().getInterfaceMode();
            this.applyOptionValue(currentObject, param, extra);
        });

        this.buttonGroup.add(button);
        this.add(button);
        return button;
    }

    @Override
    public boolean updateVisibility()
    {
        if( this.readOnly )
        {
           this.refreshButtons();
            return true;
        }
        for( final JRadioButton button : this.buttons )
        {
            final String name =
                button.getActionCommand();
            boolean show =
                true;
            if( name
                    .startsWith(TransformModePanel.STRINGS[13]) )
            {
                show =
                    DetectionFlags.CloudSegmentation.isEnabled();
            }

            if( name
                    .startsWith(TransformModePanel.STRINGS[21]) )
            {
                show =
                    DetectionFlags.VolumeObjectCreation.isEnabled();
            }

            if( name
                    .startsWith(TransformModePanel.STRINGS[44]) )
            {
                show =
                    DetectionFlags.VolumeObjectCreation.isEnabled();
            }

            if( name
                    .startsWith(TransformModePanel.STRINGS[16]) )
            {
                show =
                    DetectionFlags.VolumeObjectCreation.isEnabled();
            }

            if( name
                    .startsWith(TransformModePanel.STRINGS[58]) )
            {
                show =
                    this.getContext().isExtendedMode();
            }
            if( name
                    .startsWith(TransformModePanel.STRINGS[32]) )
            {
                show =
                    this.getContext().isExtendedMode();
            }
            button.setVisible(show);
            button.setEnabled(show);
        }
        return true;
    }

    /**
     * Builds the fixed buttons of the read-only bar again, so that it shows those the application's state now
     * allows; the button of the selected value stays selected.
     */
    private void refreshButtons()
    {
        this.removeAll();
        this.addAllOptions();
        for( final java.awt.Component component : this.getComponents() )
        {
            if( ( component instanceof JRadioButton )
                    && this.selectedValue.equals(((JRadioButton) component).getActionCommand()) )
            {
                ((JRadioButton) component).setSelected(true);
            }
        }
        this.revalidate();
        this.repaint();
    }

    @Deprecated
    public void setSelectedValue( String value )
    {
        final int currentObject =
            this.getContext().getInterfaceMode();
        for( int index =
            0; index < this.
                buttons.
                size(); ++index )
        {
            final JRadioButton button =
                this.buttons.get(index);
            if( ( value != null ) && value.
                equals(button.getActionCommand()) )
            {
                final boolean available =
                    this.selectOption(currentObject, index, button);
                if( !available )
                {
                    value =
                        TransformModePanel.STRINGS[54];
                }
            }
        }
        this.updateSelection(value);
        if( ( value != null )
                && !value.
                equals(TransformModePanel.STRINGS[54]) )
        {
            this.selectedValue =
                    value;
        }
    }

    @Deprecated
    public boolean selectOption( final int currentObject,
                                 final int index,
                                 final JRadioButton button )
    {
        final int p =
            this.codes.get(index);
        final boolean available =
            this.applyOptionValue(currentObject, p, this.extras.get(index));
        if( available )
        {
            button.setSelected(true);
        }
        return available;
    }

    /**
     * @param currentObject Mode id of the active item, or -1 if there is none
     * @param param         The integer id of the mode to apply
     *
     * @param extra         The string value passed along with the mode
     *
     * @return false if the mode is already the active item's mode, else the
     *         result of applying it.
     */
    public boolean applyOptionValue( final int currentObject,
                                      final int param,
                                      final String extra)
    {
        if( (param > 0) && ( param == currentObject))
        {
            return false;
        }
        return getContext().requestMode(param, extra);
    }

    public void updateSelection( final String value )
    {
        if( this.readOnly )
        {
            if( TransformModePanel.STRINGS[54].
                    equals(value) )
            {
                this.selectDefault();
            }
            return;
        }
        final Manipulator labels =
            Manipulator.getInstance();
        final boolean cropMode =
            Registry2.getActive() != null;
        boolean trans =
            false;
        boolean rots =
            false;
        if( labels != null )
        {
            switch( labels.mode )
            {
            case TRANSLATE:
                trans =
                    cropMode;
                break;
            case ROTATE:
                rots =
                    cropMode;
                break;
            default:
                break;
            }
        }
        if( value == null )
        {
            return;
        }
        final boolean validArguments =
            !this.getContext().isLocked() && !rots && !trans
                && value.
                equals(TransformModePanel.STRINGS[54]);
        for( final JRadioButton button : this.buttons )
        {
            button.setSelected(
                    button.getActionCommand().equals(value));
            if( button.getActionCommand().
                    equals(TransformModePanel.STRINGS[54]) )
            {
                button.setEnabled(true);
                continue;
            }
            button.setEnabled(validArguments ||
                                      button.getActionCommand().
                                              equals(value));
        }
    }

    @Deprecated
    public void resetButtons()
    {
        for( final JRadioButton button : this.buttons )
        {
            if( button.getActionCommand().
                    equals(TransformModePanel.STRINGS[54]) )
            {
                button.setSelected(true);
                continue;
            }
            button.setSelected(false);
            button.setEnabled(true);
        }
    }

    private static final String[] STRINGS;

    // Decodes the string table: two blobs of length-prefixed chunks, each
    // chunk XOR-masked with the blob's key and a 7-value cycle.
    static
    {
        final String[] decoded =
            new String[62];
        int count =
            0;
        String blob =
            "";
        int blobLength =
            "".length();
        char chunkLength =
            '\u0002';
        int position =
            -1;
        int key =
            101;
        boolean firstBlob =
            true;
        while( true )
        {
            position++;
            final char[] chars =
                blob.substring(position, position + chunkLength).toCharArray();
            int index =
                0;
            do
            {
                final int mask;
                switch( index % 7 )
                {
                case 0:
                    mask = 118;
                    break;
                case 1:
                    mask = 61;
                    break;
                case 2:
                    mask = 47;
                    break;
                case 3:
                    mask = 52;
                    break;
                case 4:
                    mask = 83;
                    break;
                case 5:
                    mask = 126;
                    break;
                default:
                    mask = 53;
                    break;
                }
                chars[index] =
                    (char) ( chars[index] ^ ( key ^ mask ) );
                index++;
            }
            while( index < chars.length );
            decoded[count++] =
                new String(chars).intern();
            position += chunkLength;
            if( position < blobLength )
            {
                chunkLength =
                    blob.charAt(position);
                continue;
            }
            if( !firstBlob )
            {
                break;
            }
            blob =
                "";
            blobLength =
                "".length();
            chunkLength =
                '\u000b';
            position =
                -1;
            key =
                45;
            firstBlob =
                false;
        }
        STRINGS =
            decoded;
    }
}
