package unnamed;

import static unnamed.LocalizedMessage.getLocalString;

import annotations.NonNull;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Optional;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

public class DisplaySettingsDialog extends JDialog implements KeyFilter
{
	/** Index of the tab that was last selected in the panel. */
	private static int selectedTabIndex = 0;
	
	private static final long serialVersionUID = 1L;
	
	@NonNull private AppContext settings;
	
	private JPanel generalPanel;
	private JTabbedPane tabbedPane;
	private JPanel unitsPanel;
	private JRadioButton metricRadio;
	private JRadioButton imperialRadio;
	private JRadioButton customRadio;
	private JPanel radioPanel;
	private JPanel customPanel;
	private JPanel scalePanel;
	private JPanel sizePanel;
	private JPanel optionsPanel;
	private JPanel mapPanel;
	private FileSourcePanel legendPanel;
	private JPanel unitSliderPanel;
	
	private FontFamilyComboBox languageCombo;
	private JCheckBox gridCheck;
	private JCheckBox labelsCheck;
	private JComboBox<Object> unitCombo;
	private JSlider widthSlider;
	private JSlider heightSlider;
	private JSlider depthSlider;
	private JSlider marginSlider;
	private JSlider spacingSlider;
	
	private JSlider scaleSlider;
	private JSlider offsetSlider;
	private JSlider rotationSlider;
	private JSlider moveSlider;
	private JSlider zoomSlider;
	JSlider alphaSlider;
	private JSlider minZoomSlider;
	private JSlider maxZoomSlider;
	JSlider shininessSlider;
	
	JSlider ambientSlider;
	JSlider lightIntensitySlider;
	private boolean updatingFlag = false;
	
	private ActionListener closeAction = event -> dispose();
	private RunnableBox extraTabPanel;
	private JLabel titleLabel;
	
	private static int currentTheme = 0;
	
	@Override
	public void doLayout()
	{
		setMinimumSize(new Dimension(430, 450));
		super.doLayout();
	}

	/**
	 * Returns the main controller of the application context.
	 * @return Main controller. 
	 */
	@NonNull
	private AppContext4 getSettingsPanel()
	{
		return settings.getController();
	}

	/**
	 * Create the dialog.
	 * 
	 * @param frame
	 *            Frame that this dialog is subordinated to.
	 * @param settings
	 *            Application context.
	 */
	public DisplaySettingsDialog(JFrame frame, @NonNull AppContext settings)
	{
		super(frame);
		this.settings = Objects.requireNonNull(settings, _stringTable[83]);
		setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		getRootPane().registerKeyboardAction(closeAction, keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

		try
		{
			setSize(437, 500);
			setLocationRelativeTo(settings.getWindow());
			setTitle(getLocalString(_stringTable[124]));
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			setResizable(true);

			generalPanel = new JPanel();
			generalPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
			generalPanel.setLayout(new BorderLayout(0, 0));
			setContentPane(generalPanel);

			tabbedPane = new JTabbedPane(SwingConstants.TOP);
			tabbedPane.setBorder(null);
			generalPanel.add(tabbedPane, _stringTable[35]);

			metricRadio = new JRadioButton(getLocalString(_stringTable[33]));
			imperialRadio = new JRadioButton(getLocalString(_stringTable[23]));
			customRadio = new JRadioButton(getLocalString(_stringTable[121]));

			radioPanel = new JPanel();
			radioPanel.setBorder(null);

			buildGeneralTab();

			buildDisplayTab();

			if (!FeatureFlags2.TOUCH_SCREEN.isEnabled())
			{
				buildViewTab();
				buildTextTab();
				buildSymbolTab();
				buildExtraTab();
			}

			buildMapTab();
			buildLegendTab();

			tabbedPane.addChangeListener(this::onTabChanged);

			refreshFromModel();
			refreshControls();
		}
		catch (Exception ex)
		{
			Log.logger.error(Log.format(ex));
		}
	}
	
	/**
	 * Creates user colour chooser.
	 * 
	 * @return Colour chooser.
	 */
	public static JColorChooser createColorChooser()
	{
		JColorChooser chooser = new JColorChooser();

		chooser.setPreviewPanel(new JPanel());

		AbstractColorChooserPanel panels[] = chooser.getChooserPanels();

		for (AbstractColorChooserPanel panel : panels)
		{
			String name = panel.getDisplayName();

			if (name.equals(_stringTable[50])
				|| name.equals(_stringTable[84])
				|| name.equals(_stringTable[72])
				|| name.equals(_stringTable[51])
				|| name.equals(_stringTable[105]))
			{
				chooser.removeChooserPanel(panel);
			}
		}
		return chooser;
	}

	/**
	 * Construct the panel with the 'General' tab in the dialog.
	 */
	private void buildGeneralTab()
	{
		unitsPanel = new JPanel();
		unitsPanel.setBorder(null);
		tabbedPane.addTab(getLocalString(_stringTable[29]), null, unitsPanel, null);
		unitsPanel.setLayout(new MigLayout(_stringTable[111], _stringTable[30], _stringTable[62]));

		scalePanel = new JPanel();
		scalePanel.setBorder(new TitledBorder(
			new EtchedBorder(EtchedBorder.RAISED, null, null),
			getLocalString(_stringTable[103]),
			TitledBorder.LEADING,
			TitledBorder.TOP,
			null)
		);
		unitsPanel.add(scalePanel, _stringTable[97]);

		scalePanel.setLayout(new MigLayout("", _stringTable[47], _stringTable[115]));

		scalePanel.add(radioPanel, _stringTable[99]);
		ButtonGroup scaleGroup = new ButtonGroup();

		radioPanel.setLayout(new MigLayout(_stringTable[80], _stringTable[91], _stringTable[10]));
		radioPanel.add(metricRadio, _stringTable[53]);

		metricRadio.setSelected(true);
		scaleGroup.add(metricRadio);

		radioPanel.add(imperialRadio, _stringTable[13]);
		scaleGroup.add(imperialRadio);

		radioPanel.add(customRadio, _stringTable[24]);
		scaleGroup.add(customRadio);

		unitSliderPanel = new JPanel();
		scalePanel.add(unitSliderPanel, _stringTable[145]);
		unitSliderPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		unitSliderPanel.setLayout(new MigLayout("", _stringTable[17], _stringTable[156]));

		JLabel widthLabel = new JLabel(getLocalString(_stringTable[20]));
		unitSliderPanel.add(widthLabel, _stringTable[138]);
		widthLabel.setToolTipText(getLocalString(_stringTable[40]));

		widthSlider = new JSlider(20, 250);
		widthSlider.addChangeListener(new WidthChangeListener(this));
		SettingsPanels.installSliderFormatter(widthSlider, pixelValue -> {
			return new Measure<>(UnitSystem.CENTIMETER, pixelValue).format(0);
		});
		unitSliderPanel.add(widthSlider, _stringTable[92]);

		JLabel unitsLabel = new JLabel(getLocalString(_stringTable[126]));
		unitSliderPanel.add(unitsLabel, _stringTable[8]);

		unitCombo = new JComboBox<>();
		unitSliderPanel.add(unitCombo, _stringTable[125]);
		unitCombo.addItem(getLocalString(_stringTable[160]));
		unitCombo.addItem(getLocalString(_stringTable[133]));
		unitCombo.addActionListener(event -> pushSettings());

		optionsPanel = new JPanel();

		scalePanel.add(optionsPanel, _stringTable[25]);

		optionsPanel.setBorder(null);
		optionsPanel.setLayout(new MigLayout("", _stringTable[31], _stringTable[136]));

		JCheckBox keepProportionsCheck = new JCheckBox(getLocalString(_stringTable[28]));
		keepProportionsCheck.setEnabled(false);
		optionsPanel.add(keepProportionsCheck, _stringTable[158]);

		JCheckBox rotateCheck = new JCheckBox(getLocalString(_stringTable[70]));
		rotateCheck.setEnabled(true);
		rotateCheck.setSelected(WalkFlyView.isOrientationChanged());
		optionsPanel.add(rotateCheck, _stringTable[52]);
		rotateCheck.addActionListener(event -> WalkFlyView.setOrientationChanged(rotateCheck.isSelected()));

		JLabel scaleLabel = new JLabel(getLocalString(_stringTable[150]));
		scaleLabel.setToolTipText(getLocalString(_stringTable[59]));
		optionsPanel.add(scaleLabel, _stringTable[153]);

		scaleSlider = new JSlider(10, 300);
		scaleSlider.addChangeListener(new ScaleChangeListener(this));
		SettingsPanels.installSliderFormatter(scaleSlider, pixelValue -> {
			return new Measure<>(UnitSystem.METRE, ((float) pixelValue) * 0.1f).format(1);
		});
		optionsPanel.add(scaleSlider, _stringTable[89]);

		JLabel offsetLabel = new JLabel(getLocalString(_stringTable[117]));
		offsetLabel.setToolTipText(getLocalString(_stringTable[4]));
		optionsPanel.add(offsetLabel, _stringTable[78]);

		offsetSlider = new JSlider(0, 40);
		offsetSlider.addChangeListener(new OffsetChangeListener(this));
		SettingsPanels.installSliderFormatter(offsetSlider, pixelValue -> {
			return new Measure<>(UnitSystem.METRE, pixelValue).format(1);
		});
		optionsPanel.add(offsetSlider, _stringTable[21]);

		customPanel = new JPanel();
		customPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		scalePanel.add(customPanel, _stringTable[130]);
		customPanel.setLayout(new MigLayout("", _stringTable[26], _stringTable[48]));

		languageCombo = new FontFamilyComboBox();
		languageCombo.setEditable(false);
		languageCombo.loadItems(_stringTable[34]);
		languageCombo.setSelectedIndex(0);
		languageCombo.setFont(new Font(_stringTable[5], Font.BOLD, 12));
		languageCombo.addActionListener(event -> pushSettings());
		customPanel.add(languageCombo, _stringTable[87]);

		labelsCheck = new JCheckBox(getLocalString(_stringTable[116]));
		labelsCheck.addChangeListener(new LabelsChangeListener(this));
		customPanel.add(labelsCheck, _stringTable[15]);

		gridCheck = new JCheckBox(getLocalString(_stringTable[82]));
		gridCheck.setHorizontalAlignment(SwingConstants.TRAILING);
		gridCheck.addChangeListener(new GridChangeListener(this));
		customPanel.add(gridCheck, _stringTable[22]);

		JCheckBox shadowsCheck = new JCheckBox(getLocalString(_stringTable[100]));
		customPanel.add(shadowsCheck, _stringTable[159]);
		shadowsCheck.setVisible(false);

		JLabel borderLabel = new JLabel(getLocalString(_stringTable[9]));
		borderLabel.setToolTipText(getLocalString(_stringTable[63]));
		customPanel.add(borderLabel, _stringTable[106]);

		spacingSlider = new JSlider(1, 100);
		spacingSlider.addChangeListener(new SpacingChangeListener(this));
		SettingsPanels.installSliderFormatter(spacingSlider, pixelValue -> {
			return new Measure<>(UnitSystem.CENTIMETER, pixelValue * 10).format(0);
		});
		customPanel.add(spacingSlider, _stringTable[18]);

		customRadio.addActionListener(event -> applyFlags(false));
		imperialRadio.addActionListener(event -> applyFlags(true));
		metricRadio.addActionListener(event -> applyFlags(true));

		sizePanel = new JPanel();
		sizePanel.setBorder(new TitledBorder(
			new EtchedBorder(EtchedBorder.RAISED, null, null),
			getLocalString(_stringTable[142]),
			TitledBorder.LEADING,
			TitledBorder.TOP,
			null)
		);
		unitsPanel.add(sizePanel, _stringTable[95]);
		sizePanel.setLayout(new MigLayout("", _stringTable[76], _stringTable[11]));

		JLabel minimumLabel = new JLabel(getLocalString(_stringTable[64]));
		minimumLabel.setToolTipText(getLocalString(_stringTable[96]));
		sizePanel.add(minimumLabel, _stringTable[32]);

		JLabel maximumLabel = new JLabel(getLocalString(_stringTable[118]));
		maximumLabel.setHorizontalAlignment(SwingConstants.LEFT);
		sizePanel.add(maximumLabel, _stringTable[127]);
		maximumLabel.setToolTipText(getLocalString(_stringTable[73]));

		heightSlider = new JSlider(20, 250);
		SettingsPanels.installSliderFormatter(heightSlider, pixelValue -> {
			return new Measure<>(UnitSystem.CENTIMETER, pixelValue).format(0);
		});
		sizePanel.add(heightSlider, _stringTable[1]);
		heightSlider.addChangeListener(new HeightChangeListener(this));

		depthSlider = new JSlider(1, 10);
		SettingsPanels.installSlider(depthSlider);
		sizePanel.add(depthSlider, _stringTable[3]);
		depthSlider.addChangeListener(new DepthChangeListener(this));

		JLabel marginLabel = new JLabel(getLocalString(_stringTable[152]));
		marginLabel.setToolTipText(getLocalString(_stringTable[27]));
		sizePanel.add(marginLabel, _stringTable[149]);

		marginSlider = new JSlider(1, 10);
		SettingsPanels.installSlider(marginSlider);
		marginSlider.addChangeListener(new MarginChangeListener(this));
		sizePanel.add(marginSlider, _stringTable[77]);

		unitsPanel.setBounds(0, 0, 425, 500);
	}

	private void applyFlags(boolean disabled)
	{
		DisplaySettingsDialog.this.refreshControls();
		DisplaySettingsDialog.this.settings.applyStandardUnits(disabled);
		DisplaySettingsDialog.this.settings.refreshStandardUnits(disabled);
		DisplaySettingsDialog.this.pushSettings();
	}

	/**
	 * Construct the panel with the 'Display' tab in the dialog.
	 */
	private void buildDisplayTab()
	{
		JPanel displayPanel = new JPanel();
		tabbedPane.addTab(getLocalString(_stringTable[88]), null, displayPanel, null);

		displayPanel.setLayout(new MigLayout(_stringTable[68], _stringTable[37], _stringTable[137]));

		JPanel overlayPanel = new JPanel();
		displayPanel.add(overlayPanel, _stringTable[44]);

		JPanel lightingPanel = new JPanel();
		lightingPanel.setBorder(new TitledBorder(
			new EtchedBorder(EtchedBorder.RAISED, null, null),
			getLocalString(_stringTable[146]),
			TitledBorder.LEADING,
			TitledBorder.TOP,
			null)
		);
		displayPanel.add(lightingPanel, _stringTable[143]);
		lightingPanel.setLayout(new MigLayout("", _stringTable[69], _stringTable[108]));

		JLabel minimumLabel = new JLabel(getLocalString(_stringTable[49]));
		minimumLabel.setToolTipText(getLocalString(_stringTable[128]));
		lightingPanel.add(minimumLabel, _stringTable[32]);

		JLabel maximumLabel = new JLabel(getLocalString(_stringTable[123]));
		maximumLabel.setToolTipText(getLocalString(_stringTable[86]));
		maximumLabel.setHorizontalAlignment(SwingConstants.LEFT);
		lightingPanel.add(maximumLabel, _stringTable[127]);

		lightIntensitySlider = new JSlider(1, UserSettings.getLightIntensityLimit());
		SettingsPanels.installSliderFormatter(lightIntensitySlider, pixelValue -> {
			return new Measure<>(UnitSystem.METRE, pixelValue).format(0);
		});
		lightIntensitySlider.addChangeListener(new DistanceChangeListener(this));
		lightingPanel.add(lightIntensitySlider, _stringTable[1]);

		ambientSlider = new JSlider(1, UserSettings.getAmbientLimit());
		SettingsPanels.installSliderFormatter(ambientSlider, pixelValue -> {
			return new Measure<>(UnitSystem.METRE, pixelValue).format(0);
		});
		
		ambientSlider.addChangeListener(new RotationChangeListener(this));
		lightingPanel.add(ambientSlider, _stringTable[66]);

		JPanel linearLayoutPanel = new JPanel();
		displayPanel.add(linearLayoutPanel, _stringTable[134]);
		linearLayoutPanel.setLayout(new MigLayout("", _stringTable[162], _stringTable[163]));
		
		PropertyMap properties = getSettingsPanel().getProperties();
		DisplayMode layoutMode = DisplayMode.DEFAULT;
		if (properties != null) {
			layoutMode = Listenable.parseMode(properties.getString(_stringTable[98], DisplayMode.DEFAULT.toString()));
		}
		
		boolean siteAvailable = false;
		Locator2 canvas = SelectionManager.getActiveDocumentModel();
		if (canvas.getCurrent() != null) {
			siteAvailable = canvas.getCurrent().isAllowed();
		}
		
		// force layout to a valid value
		if (!siteAvailable && (layoutMode == DisplayMode.DISPLAY_ATTACHED_SITE_LOCAL_AREAS
				|| layoutMode == DisplayMode.DISPLAY_NEAREST_SITE_LOCAL_AREAS)) {
			layoutMode = DisplayMode.DEFAULT;
		}
		
		JLabel localAreaLabel = new JLabel(getLocalString(_stringTable[6]));
		linearLayoutPanel.add(localAreaLabel, _stringTable[135]);
		
		if (!siteAvailable) {
			localAreaLabel.setText(getLocalString(_stringTable[56]));
		}
		
		JRadioButton[] radioButtons = new JRadioButton[4];
		
		JRadioButton streetNetworkRadio = new JRadioButton(getLocalString(_stringTable[154]));
		linearLayoutPanel.add(streetNetworkRadio, _stringTable[54]);
		streetNetworkRadio.setEnabled(true);
		radioButtons[0] = streetNetworkRadio;
		
		JRadioButton loadedAreasRadio = new JRadioButton(getLocalString(_stringTable[131]));
		linearLayoutPanel.add(loadedAreasRadio, _stringTable[151]);
		loadedAreasRadio.setEnabled(true);
		radioButtons[1] = loadedAreasRadio;
		
		JRadioButton attachedSiteRadio = new JRadioButton(getLocalString(_stringTable[144]));
		linearLayoutPanel.add(attachedSiteRadio, _stringTable[104]);
		attachedSiteRadio.setEnabled(siteAvailable);
		radioButtons[2] = attachedSiteRadio;
		
		JRadioButton attachedLocalAreaRadio = new JRadioButton(getLocalString(_stringTable[107]));
		linearLayoutPanel.add(attachedLocalAreaRadio, _stringTable[93]);
		attachedLocalAreaRadio.setEnabled(siteAvailable);
		radioButtons[3] = attachedLocalAreaRadio;
		
		
		ButtonGroup layoutButtonGroup = new ButtonGroup();
		layoutButtonGroup.add(streetNetworkRadio);
		layoutButtonGroup.add(loadedAreasRadio);
		layoutButtonGroup.add(attachedSiteRadio);
		layoutButtonGroup.add(attachedLocalAreaRadio);

		if (layoutMode.getIndex() > 0) {
			radioButtons[layoutMode.getIndex() - 1].setSelected(true);
		}
		
		JPanel textPanel = new JPanel();
		textPanel.setLayout(null);
		textPanel.setBorder(
			new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED, null, null),
				getLocalString(_stringTable[39]),
				TitledBorder.LEADING,
				TitledBorder.TOP,
				null
			)
		);
		displayPanel.add(textPanel, _stringTable[112]);
		textPanel.setVisible(false);

		JLabel textDisplayFontLabel = new JLabel(getLocalString(_stringTable[16]));
		textDisplayFontLabel.setToolTipText(getLocalString(_stringTable[7]));
		textDisplayFontLabel.setBounds(10, 77, 64, 14);
		textPanel.add(textDisplayFontLabel);

		FontFamilyComboBox displayFontCombo = new FontFamilyComboBox();
		displayFontCombo.setSelectedIndex(0);
		displayFontCombo.loadItems(_stringTable[38]);
		displayFontCombo.setFont(new Font(_stringTable[61], Font.BOLD, 12));
		displayFontCombo.setEditable(false);
		displayFontCombo.setBounds(10, 20, 218, 20);
		textPanel.add(displayFontCombo);

		JCheckBox boldCheck = new JCheckBox(getLocalString(_stringTable[141]));
		boldCheck.setBounds(253, 20, 58, 23);
		textPanel.add(boldCheck);

		JCheckBox italicCheck = new JCheckBox(getLocalString(_stringTable[19]));
		italicCheck.setHorizontalAlignment(SwingConstants.TRAILING);
		italicCheck.setBounds(313, 20, 70, 23);
		textPanel.add(italicCheck);

		JLabel rotationLabel = new JLabel(getLocalString(_stringTable[109]));
		rotationLabel.setToolTipText(getLocalString(_stringTable[148]));
		rotationLabel.setBounds(10, 54, 55, 14);
		textPanel.add(rotationLabel);

		rotationSlider = new JSlider(1, 100);
		rotationSlider.setBounds(70, 51, 330, 20);
		SettingsPanels.installSlider(rotationSlider);
		textPanel.add(rotationSlider);

		moveSlider = new JSlider(1, 30);
		moveSlider.setBounds(70, 74, 330, 20);
		SettingsPanels.installSlider(moveSlider);
		textPanel.add(moveSlider);

		zoomSlider = new JSlider(1, 10);
		zoomSlider.setBounds(70, 97, 330, 20);
		SettingsPanels.installSlider(zoomSlider);
		textPanel.add(zoomSlider);

		JLabel moveLabel = new JLabel(getLocalString(_stringTable[139]));
		moveLabel.setToolTipText(getLocalString(_stringTable[94]));
		moveLabel.setBounds(10, 100, 64, 14);
		textPanel.add(moveLabel);

		// line width
		JSlider lineWidthSlider = new JSlider(1, 100);
		lineWidthSlider.setBounds(70, 120, 330, 20);
		textPanel.add(lineWidthSlider);
		SettingsPanels.installSlider(lineWidthSlider);

		JLabel widthLabel = new JLabel(getLocalString(_stringTable[58]));
		widthLabel.setBounds(10, 123, 64, 14);
		textPanel.add(widthLabel);
		widthLabel.setToolTipText(getLocalString(_stringTable[140]));

		JPanel overlayPanel1 = new JPanel();
		overlayPanel1.setLayout(null);
		overlayPanel1.setBorder(new TitledBorder(
			new EtchedBorder(EtchedBorder.RAISED, null, null),
			getLocalString(_stringTable[2]),
			TitledBorder.LEADING,
			TitledBorder.TOP,
			null)
		);
		displayPanel.add(overlayPanel1, _stringTable[74]);

		JLabel lblTransparency = new JLabel(getLocalString(_stringTable[43]));
		lblTransparency.setToolTipText(getLocalString(_stringTable[132]));
		lblTransparency.setHorizontalAlignment(SwingConstants.LEFT);
		lblTransparency.setBounds(10, 53, 58, 14);
		overlayPanel1.add(lblTransparency);

		alphaSlider = new JSlider(1, 100);
		alphaSlider.setBounds(70, 50, 330, 20);
		SettingsPanels.installSlider(alphaSlider);
		overlayPanel1.add(alphaSlider);
		alphaSlider.addChangeListener(new AlphaChangeListener(this));

		minZoomSlider = new JSlider(1, 10);
		minZoomSlider.setEnabled(false);
		minZoomSlider.setVisible(true);
		minZoomSlider.setBounds(70, 73, 330, 20);
		SettingsPanels.installSlider(minZoomSlider);
		overlayPanel1.add(minZoomSlider);
		minZoomSlider.setVisible(false);

		maxZoomSlider = new JSlider(1, 10);
		maxZoomSlider.setEnabled(false);
		maxZoomSlider.setVisible(true);
		maxZoomSlider.setBounds(70, 96, 330, 20);
		SettingsPanels.installSlider(maxZoomSlider);
		overlayPanel1.add(maxZoomSlider);
		maxZoomSlider.setVisible(false);

		JLabel lblShininess = new JLabel(getLocalString(_stringTable[113]));
		lblShininess.setToolTipText(getLocalString(_stringTable[164]));
		lblShininess.setHorizontalAlignment(SwingConstants.LEFT);
		lblShininess.setBounds(10, 30, 58, 14);
		overlayPanel1.add(lblShininess);

		shininessSlider = new JSlider(1, 100);
		shininessSlider.setVisible(true);
		SettingsPanels.installSlider(shininessSlider);
		shininessSlider.setBounds(70, 27, 330, 20);
		overlayPanel1.add(shininessSlider);
		
		shininessSlider.addChangeListener(new ShininessChangeListener(this));
	}

	private void buildViewTab()
	{
		if (FeatureFlags2.view3D.isAvailable() && ! Priority.VERY_LOW.isAtMost(getSettingsPanel().getRenderQuality())) {
			EffectSettingsPanel after = new EffectSettingsPanel(settings);
			tabbedPane.addTab(getLocalString(_stringTable[14]), null, after, null);
		}
	}

	private void buildMapTab()
	{
		mapPanel = createMapTabPanel();
		tabbedPane.addTab(getLocalString(_stringTable[46]), null, mapPanel, null);
	}

	private void buildLegendTab()
	{
		legendPanel = createLegendPanel();
		tabbedPane.addTab(getLocalString(_stringTable[90]), null, legendPanel, null);
	}
	
	private void buildTextTab()
	{
		if (!FeatureFlags2.DEMOL_VIEW.isEnabled() && !FeatureFlags2.CloudSegmentation.isEnabled())
		{
			return;
		}

		try
		{
			DevicePanel panel = new DevicePanel();
			tabbedPane.addTab(_stringTable[45], null, wrapInScrollPane(panel), null);
		}
		catch (Exception ex)
		{
			Log.logger.error(Log.format(ex));
		}
	}

	private void buildSymbolTab()
	{
		if (!FeatureFlags2.anyEnabled(FeatureFlags2.ObjectConstruction, FeatureFlags2.DebugMode, FeatureFlags2.AutoDetection))
		{
			return;
		}

		try
		{
			JComponent tabPanel = new OptionsPanel4();

			JPanel panel = new JPanel();
			panel.setLayout(new MigLayout(_stringTable[114], _stringTable[129], _stringTable[65]));

			if (tabPanel != null)
			{
				panel.add(tabPanel);
			}

			tabbedPane.addTab(_stringTable[157], null, panel, null);
		}
		catch (Exception ex)
		{
			Log.logger.error(Log.format(ex));
		}
	}
	
	private static final String[] _stringTable;
	
	static
	{
		String[] table = new String[165];
		int count = 0;
		setTheme(0);
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\u001b';
		int salt = 2;
		boolean secondPart = false;
		int index = -1;

		// the table is stored xor-encoded in two blocks of length-prefixed chunks
		while (true)
		{
			index++;
			char[] chars = data.substring(index, index + chunkLength).toCharArray();
			int position = 0;

			do
			{
				int key;

				switch (position % 7)
				{
				case 0:
					key = 89;
					break;
				case 1:
					key = 27;
					break;
				case 2:
					key = 39;
					break;
				case 3:
					key = 32;
					break;
				case 4:
					key = 59;
					break;
				case 5:
					key = 53;
					break;
				default:
					key = 57;
					break;
				}

				chars[position] = (char) (chars[position] ^ (salt ^ key));
				position++;
			}
			while (position < chars.length);

			table[count++] = new String(chars).intern();

			if ((index += chunkLength) < dataLength)
			{
				chunkLength = data.charAt(index);
				continue;
			}

			if (secondPart)
			{
				break;
			}

			secondPart = true;
			data = "";
			dataLength = ""
					.length();
			chunkLength = '\u0006';
			salt = 59;
			index = -1;
		}

		_stringTable = table;
	}
	
	private void buildExtraTab()
	{
		if (!FeatureFlags2.POCFeatures.isEnabled() && !FeatureFlags2.DebugMode.isEnabled())
		{
			return;
		}

		extraTabPanel = createExtraPanel();
		tabbedPane.addTab(getLocalString(_stringTable[67]), null, extraTabPanel, null);
	}

	private void buildAboutTab()
	{
		OptionsPanel4 aboutPanel = new OptionsPanel4();
		tabbedPane.addTab(getLocalString(_stringTable[119]), null, wrapInScrollPane(aboutPanel), null);
	}

	/**
	 * Called when the user selects a new tab. Triggers a revalidation on the tab panel if it exists.
	 * 
	 * @param event Change event.
	 */
	private void onTabChanged(ChangeEvent event)
	{
		Component panel = tabbedPane.getSelectedComponent();
		DisplaySettingsDialog.selectedTabIndex = tabbedPane.getSelectedIndex();

		if (panel != null)
		{
			panel.validate();
		}
	}

	/**
	 * Wraps a component in a scroll-pane.
	 * 
	 * 
	 * @param panel
	 *            Component to wrap.
	 * @return Scroll pane.
	 */
	private JScrollPane wrapInScrollPane(Component panel)
	{
		JScrollPane scroll = new JScrollPane(panel);
		scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		return scroll;
	}

	/**
	 * Build the tab containing additional configuration.
	 * 
	 * @return Panel with the additional settings.
	 */
	private RunnableBox createExtraPanel()
	{
		final Holder isDark = new Holder(this);

		// create color chooser panels
		IntegerSelectorPanel backRedPanel = new IntegerSelectorPanel
		(
			getLocalString(_stringTable[161]),
			0, 255, UserSettings.backRed
		);

		IntegerSelectorPanel backGreenPanel = new IntegerSelectorPanel
		(
			getLocalString(_stringTable[120]),
			0, 255, UserSettings.backGreen
		);

		Runnable commandRestore = () -> 
		{
			// disable commands on all scenarios
			AppContext4 panel = getSettingsPanel();

			for (Listenable scen : panel.getComponents()) {
				scen.setCommandsEnabled(false);
			}
		};

		// init light and dark settings
		final JRadioButtonMenuItem lightColorButton = new JRadioButtonMenuItem
		(
			getLocalString(_stringTable[81])
		);
		
		final JRadioButtonMenuItem darkColorButton = new JRadioButtonMenuItem
		(
			getLocalString(_stringTable[79])
		);

		ButtonGroup backColorSetting = new ButtonGroup();
		backColorSetting.add(lightColorButton);
		backColorSetting.add(darkColorButton);

		ActionListener actionListener = event -> 
		{
			if (lightColorButton.isSelected())
			{
				UserSettings.lightBackRed = backRedPanel.getValue();
				UserSettings.lightBackGreen = backGreenPanel.getValue();
				
				if (isThemeDefault() == 0)
				{
					UserSettings.backRed = backRedPanel.getValue();
					
					UserSettings.backGreen = backGreenPanel.getValue();
				}
			}
			else
			{
				UserSettings.backRed = backRedPanel.getValue();
				
				UserSettings.backGreen = backGreenPanel.getValue();
			}
			
			EventScheduler.scheduleOrUpdate
			(
				commandRestore,
				500000000L,
				50L
			);
		};

		backRedPanel.setEnabled(true);
		backGreenPanel.setEnabled(true);
		backRedPanel.addActionListener(actionListener);
		backGreenPanel.addActionListener(actionListener);
		
		// min and max scale
		int mappedScaleInt1 = UserSettings.scaleToInt(UserSettings.lightMinScale);
		IntegerSelectorPanel initScalePanel = new IntegerSelectorPanel
		(
			getLocalString(_stringTable[57]),
			-100, 100, mappedScaleInt1
		);
		
		int mappedScaleInt2 = UserSettings.zoomToInt(UserSettings.lightMaxScale);
		IntegerSelectorPanel maxScalePanel = new IntegerSelectorPanel
		(
			getLocalString(_stringTable[60]),
			-100, 100, mappedScaleInt2
		);
		
		int mappedScaleInt3 = UserSettings.exposureToInt(UserSettings.exposure);
		IntegerSelectorPanel exposurePanel = new IntegerSelectorPanel
		(
			getLocalString(_stringTable[75]),
			-100, 100, mappedScaleInt3
		);

		ChangeListener themeListener = event -> 
		{
			if (lightColorButton.isSelected()) {
				
				// enable light settings
				
				int scaleInt3 = UserSettings.scaleToInt(UserSettings.lightMinScale);
				initScalePanel.setValue(scaleInt3);
				
				int zoomInt3 = UserSettings.zoomToInt(UserSettings.lightMaxScale);
				maxScalePanel.setValue(zoomInt3);
				
				int exposureInt3 = UserSettings.exposureToInt(UserSettings.exposure);
				exposurePanel.setValue(exposureInt3);
				
				backRedPanel.setValue(UserSettings.lightBackRed);
				backGreenPanel.setValue(UserSettings.lightBackGreen);
				backRedPanel.setEnabled(false);
				backGreenPanel.setEnabled(false);
				exposurePanel.setEnabled(true);

				if (getTheme() == 0)
				{
					return;
				}
			}

			// enable dark settings
			
			int scaleInt2 = UserSettings.scaleToInt(UserSettings.minScale);
			initScalePanel.setValue(scaleInt2);
			
			int zoomInt = UserSettings.zoomToInt(UserSettings.maxScale);
			maxScalePanel.setValue(zoomInt);
			
			int exposureInt = UserSettings.exposureToInt(UserSettings.exposure);
			exposurePanel.setValue(exposureInt);
			
			backRedPanel.setValue(UserSettings.backRed);
			backGreenPanel.setValue(UserSettings.backGreen);
			backRedPanel.setEnabled(true);
			backGreenPanel.setEnabled(true);
			exposurePanel.setEnabled(false);
		};

		Runnable themeCheckAction = () -> 
		{
			int theme = getTheme();
			boolean isToggled = false;

			if (isDark.value != null)
			{
				isToggled = isDark.value.booleanValue();
			}

			if (isDark.value == null || theme != 0)
			{
				// check settings of the default document

				PovPanel currentDocument = PovPanel.getDefaultDocument();

				if (currentDocument != null)
				{
					isToggled = currentDocument.getRequest().getColorMode() != ColorMode.GRAY;
				}
			}

			if (lightColorButton.isSelected() != isToggled)
			{
				lightColorButton.setSelected(isToggled);
				darkColorButton.setSelected(!isToggled);

				if (theme == 0)
				{
					return;
				}
			}
			
			themeListener.stateChanged(null);
		};

		RunnableBox backColorPanel = new RunnableBox(this, 1, themeCheckAction);

		backColorPanel.addFocusListener(new FocusCallbackListener(this, commandRestore, themeCheckAction));
		backColorPanel.addComponentListener(
			new RadioMenuVisibilityListener(this, commandRestore, themeCheckAction, lightColorButton, darkColorButton, isDark));

		ActionListener scaleListener = event -> 
		{
			float currentScaleFloat = 
				UserSettings.intToScale
				(
					(int) initScalePanel.getValue()
				);
			
			int theme = isThemeDefault();
			
			float currentZoomFloat = 
				UserSettings.intToZoom
				(
					(int) maxScalePanel.getValue()
				);
			float exposureFloat = 
				UserSettings.intToExposure
				(
					(int) exposurePanel.getValue()
				);

			if (lightColorButton.isSelected())
			{
				UserSettings.lightMinScale = currentScaleFloat;
				
				UserSettings.lightMaxScale = currentZoomFloat;
				UserSettings.exposure = exposureFloat;
				
				if (theme == 0)
				{
					UserSettings.minScale = currentScaleFloat;
					UserSettings.maxScale = currentZoomFloat;
				}
			}
			else
			{
				UserSettings.minScale = currentScaleFloat;
				UserSettings.maxScale = currentZoomFloat;
			}
			
			commandRestore.run();
		};

		lightColorButton.addChangeListener(themeListener);
		initScalePanel.addActionListener(scaleListener);
		maxScalePanel.addActionListener(scaleListener);
		exposurePanel.addActionListener(scaleListener);
		
		Box extraBackColorPanel = Box.createHorizontalBox();
		extraBackColorPanel.add(lightColorButton);
		extraBackColorPanel.add(darkColorButton);
		backColorPanel.add(extraBackColorPanel);

		Box backColorLabelPanel = Box.createHorizontalBox();
		backColorLabelPanel.add(backRedPanel);
		backColorLabelPanel.add(backGreenPanel);
		backColorPanel.add(backColorLabelPanel);
		backColorPanel.add(new JSeparator(SwingConstants.HORIZONTAL));

		Box extraScaleBox = Box.createHorizontalBox();
		extraScaleBox.add(initScalePanel);
		extraScaleBox.add(maxScalePanel);
		backColorPanel.add(extraScaleBox);
		backColorPanel.add(exposurePanel);
		exposurePanel.setMaximumSize
		(
			new Dimension
			(
				getMaximumSize().width,
				exposurePanel.getMaximumSize().height
			)
		);
		backColorPanel.add(new JSeparator(SwingConstants.HORIZONTAL));

		// restore settings button
		JButton restoreButton = new JButton
		(
			_stringTable[42]
		);
		restoreButton.addActionListener
		(
			actionEvent ->
			{
				UserSettings.restoreBackup();
				
				commandRestore.run();
				themeCheckAction.run();
			}
		);

		backColorPanel.add(restoreButton);
		
		return backColorPanel;
	}

	/**
	 * Runs the task of the extra tab if it is shown.
	 */
	public void refreshOnClose()
	{
		if (extraTabPanel != null && extraTabPanel.isVisible())
		{
			extraTabPanel.runTask();
		}
	}

	/**
	 * Creates the map panel.
	 * 
	 * @return RenderSettingsPanel for the application context.
	 */
	private JPanel createMapTabPanel()
	{
		return new RenderSettingsPanel(settings);
	}

	/**
	 * Creates the legend panel.
	 * 
	 * @return FileSourcePanel for the rule manager.
	 */
	private FileSourcePanel createLegendPanel()
	{
		return new FileSourcePanel(RuleManager.getInstance());
	}

	/**
	 * Selects the tab with the provided index if it exists.
	 * 
	 * @param tab
	 *            Tab index.
	 */
	public void selectTab(int tab)
	{
		if (tab < tabbedPane.getTabCount())
		{
			tabbedPane.setSelectedIndex(tab);
			tabbedPane.getSelectedComponent().invalidate();
		}
	}

	/**
	 * Shows the unit panels matching the selected radio button.
	 */
	private void refreshControls()
	{
		boolean metricEnabled = metricRadio.isSelected();
		boolean imperialEnabled = imperialRadio.isSelected();
		
		unitSliderPanel.setVisible(metricEnabled);

		customPanel.setVisible(imperialEnabled);

		unitSliderPanel.revalidate();
		customPanel.revalidate();
		scalePanel.revalidate();
		tabbedPane.setSelectedIndex(selectedTabIndex);
		revalidate();
	}

	/**
	 * Always reports the given strings as invalid.
	 * 
	 * @param help
	 *            Strings to validate.
	 * @return Always false.
	 */
	public static boolean isValid(String help[])
	{
		return false;
	}

	/**
	 * Sets the current zoom to the current model.
	 * 
	 * @param zoom Zoom.
	 * @param retaliate If setting zoom should set off event.
	 */
	final void applyZoom(double zoom, boolean retaliate)
	{
		if (updatingFlag)
		{
			return;
		}

		updatingFlag = true;
		getSettingsPanel().setMetricValue(zoom, retaliate);
		updatingFlag = false;
	}

	/**
	 * Sets the current rotation to the current model.
	 * 
	 * @param rotation
	 *            Rotation.
	 * @param retaliate
	 *            If setting rotation should set off event.
	 */
	final void setRotation(double rotation, boolean retaliate)
	{
		if (updatingFlag)
		{
			return;
		}

		updatingFlag = true;
		getSettingsPanel().setScaleMetricValue(rotation, retaliate);
		updatingFlag = false;
	}

	/**
	 * Sets the current move to the current model.
	 * 
	 * @param move
	 *            Move.
	 * @param retaliate
	 *            If setting move should set off event.
	 */
	final void applyMove(double move, boolean retaliate)
	{
		if (updatingFlag)
		{
			return;
		}

		updatingFlag = true;
		getSettingsPanel().setAuxMetricValue(move, retaliate);
		updatingFlag = false;
	}
	
	/**
	 * Sets the current (light) shading to the current model.
	 * 
	 * @param lighting
	 *            Light distance.
	 * @param retaliate
	 *            If setting rotation should set off event.
	 */
	final void applyLight(double lighting, boolean retaliate)
	{
		if (updatingFlag)
		{
			return;
		}

		getSettingsPanel().setRatioValue(lighting, retaliate);
	}

	/*
	 * Copies the settings of the dialog onto the view settings of the current model.
	 */
	final void pushSettings()
	{
		if (updatingFlag)
		{
			return;
		}

		if (settings == null)
		{
			return;
		}

		DockablePanel panel = settings.getDockablePanel();
		PageViewer der = panel != null ? panel.getContent() : null;

		if (der == null)
		{
			return;
		}

		ContentController canvas = der.getGraphView();

		if (canvas == null)
		{
			return;
		}

		// get current model
		ChangeNotice notice = canvas.getNotice();

		if (notice == null)
		{
			return;
		}

		ViewSettings settings = notice.getViewSettings();

		if (settings == null)
		{
			return;
		}

		// set view to current model
		pushToViewSettings(notice, settings);
	}

	/**
	 * Copies the settings of the dialog onto the given view settings.
	 */
	private void pushToViewSettings(ChangeNotice notice, ViewSettings viewSettings)
	{
		if (updatingFlag)
		{
			return;
		}

		try
		{
			ViewSettings refData = null;

			if (viewSettings != null)
			{
				refData = viewSettings;
			}

			if (refData == null)
			{
				return;
			}

			// set measure to display units
			boolean metricEnabled = metricRadio.isSelected();
			boolean imperialEnabled = imperialRadio.isSelected();
			boolean customEnabled = false;

			refData.setMetricUnits(metricEnabled);
			refData.setImperialUnits(imperialEnabled);
			refData.setCustomUnits(customEnabled);
			refData.setUnitIndex(unitCombo.getSelectedIndex());

			float valueWidth = (float) widthSlider.getValue();
			float widthSize = new Measure<>(UnitSystem.CENTIMETER, valueWidth).convert(UnitSystem.METRE).floatValue();
			refData.setWidth(widthSize);

			float valueScale = (float) scaleSlider.getValue();
			float scaleSize = new Measure<>(UnitSystem.DECIMETER, valueScale).convert(UnitSystem.METRE).floatValue();
			refData.setScale(scaleSize);

			float valueOffset = (float) offsetSlider.getValue();
			float offsetSize = new Measure<>(UnitSystem.METRE, valueOffset).floatValue();
			refData.setOffset(offsetSize);

			float valueSpacing = spacingSlider.getValue() * 10f;
			float spacingSize = new Measure<>(UnitSystem.CENTIMETER, valueSpacing).convert(UnitSystem.METRE).floatValue();
			refData.setSpacing(spacingSize);

			float valueHeight = (float) heightSlider.getValue();
			float heightSize = new Measure<>(UnitSystem.CENTIMETER, valueHeight).convert(UnitSystem.METRE).floatValue();
			refData.setHeightFactor(1.0f);
			refData.setHeight(heightSize);

			float valueDepth = (float) depthSlider.getValue();
			float depthSize = new Measure<>(UnitSystem.CENTIMETER, valueDepth).convert(UnitSystem.METRE).floatValue();
			refData.setDepth(depthSize);

			// margin has a multiplier
			float valueMargin = marginSlider.getValue() * 200f;
			float margin = new Measure<>(UnitSystem.CENTIMETER, valueMargin).convert(UnitSystem.METRE).floatValue();
			refData.setMargin(margin);

			refData.setLanguage(languageCombo.getSelectedText());

			int drawFlags = 0x00;
			{
				if (labelsCheck.isSelected())
				{
					drawFlags += 1;
				}
			}

			{
				if (gridCheck.isSelected())
				{
					drawFlags += 2;
				}
			}

			refData.setDrawFlags(drawFlags);

			pushLayoutSettings();
		}
		catch (Exception ex)
		{
			Log.logger.debug(Log.format(ex));
		}
	}

	private void pushLayoutSettings()
	{
		if (settings == null)
		{
			return;
		}

		DockablePanel dockable = settings.getDockablePanel();
		PageViewer derPanel =  dockable != null ? dockable.getContent() : null;

		if (derPanel == null)
		{
			return;
		}

		// get the current model
		ContentController currentFigure = derPanel.getGraphView();
		ChangeNotice currentModel = currentFigure.getNotice();

		if (currentModel == null)
		{
			return;
		}

		// set current model as active model of the panel
		if (currentFigure == derPanel.getCurrentView())
		{
			// set displayed model active
			currentFigure.refreshNotice();
			
			// set displayed model of all scenarios active
			AppContext4 panel = getSettingsPanel();
			
			for (Listenable scen : panel.getComponents())
			{
				ZoomPanel zPanel = scen.getZoomPanel();

				if (zPanel != null)
				{
					ContentController figure = zPanel.getCanvas();

					if (figure.getNotice() == currentModel)
					{
						figure.refreshNotice();
					}
				}
			}
		}
	}

	/**
	 * Calculates the size of a thumbnail image.
	 * @param doc Active document having map dimensions and the image.
	 * @return Appropriate size of the thumbnail.
	 */
	public int computeThumbnailSize(ChangeNotice doc)
	{
		float low = 1000;

		if(doc.hasImage() && doc.getIcon() != null)
		{
			String name = doc.getIcon().getName();
			Path path = doc.getBaseDir().resolve(name);
	        Dimension dim = ImageUtil.readSize(path.toFile());
	        low = dim.height > dim.width && getTheme() == 0 ? dim.height : dim.width;
		}

        int thumbnailSize = (int)(low / 70f);
        
        if(thumbnailSize > 100)
        {
        	thumbnailSize = 100;
        }

        return thumbnailSize;
	}

	/**
	 * Returns the scale for a particular thumbnail.
	 * 
	 * @param name Name of thumbail selector.
	 */
	public int scaleFor(String name, int scale)
	{
		if (isThemeDefault() == 0)
		{
			return scale;
		}

		if (name.equals(_stringTable[110]) || name.equals(_stringTable[36]))
		{
			return scale;
		}

		if (name.equals(_stringTable[101]))
		{
			return scale * 3;
		}

		if (name.equals(_stringTable[71])
			|| name.equals(_stringTable[12])
			|| name.equals(_stringTable[41])
			|| name.equals(_stringTable[55])
			|| name.equals(_stringTable[0]))
		{
			return scale / 2;
		}

		return scale;
	}
	
	/**
	 * Load settings from the model into the controls of this panel.
	 */
	public void loadSettings()
	{
		try
		{
			updatingFlag = true;
			
			// apply rotation (partial update)
			double rotation = (double) getSettingsPanel().getProperties().get(_stringTable[102]);
			getSettingsPanel().setScale(rotation, false);
			
			// apply transparency
			double alpha = (double) getSettingsPanel().getProperties()
				.get(_stringTable[122]) * 100;
			alphaSlider.setValue((int) alpha);
			
			// apply shininess
			double shining = (double) getSettingsPanel().getProperties()
				.get(_stringTable[85]) * 100;
			shininessSlider.setValue((int) shining);
			
			// apply lighting
			double minimumLight = Math.min
			(
				(double) getSettingsPanel().getProperties()
					.get(_stringTable[155]), UserSettings.getAmbientLimit()
			);
			ambientSlider.setValue((int)minimumLight);
			
			// apply lighting
			double ambientLight = Math.min
			(
				(double) getSettingsPanel().getProperties()
					.get(_stringTable[147]), UserSettings.getLightIntensityLimit()
			);
			lightIntensitySlider.setValue((int)ambientLight);
		}
		catch(Exception ex)
		{
			Log.logger.debug(Log.format(ex));
		}
		finally
		{
			updatingFlag = false;
		}
		
		refreshFromModel();
	}
	
	@Override
	public void dispose()
	{
		getSettingsPanel().removeListener(this);
		super.dispose();
	}

	@Override
	public void setVisible(boolean visible)
	{
		int themeFlag = isThemeDefault();
		
		if (visible)
		{
			// push settings from model before initializing dialog
			loadSettings();
			getSettingsPanel().addListener(this);
			
			if (themeFlag == 0) {
				getSettingsPanel().removeListener(this);
			}
		}
		else
		{			
			getSettingsPanel().removeListener(this);
		}
		
		super.setVisible(visible);
	}
	
	/**
	 * Load settings from the model into the controls of this panel.
	 */
	private void refreshFromModel()
	{
		if (updatingFlag)
		{
			return;
		}

		updatingFlag = true;

		try
		{
			int unitIndex = 0;
			PageViewer view = settings.getDockablePanel() != null ? settings.getDockablePanel().getContent() : null;
			
			if (view != null && view.getGraphView().getActiveEntry() != null) {
				unitIndex = view.getGraphView().getActiveEntry().getIndex();
			}
			
			unitCombo.setSelectedIndex(unitIndex);

			float valueWidth = ViewSettings.getDefault().getWidth();
			int measureWidth = Math.round(new Measure<>(UnitSystem.METRE, valueWidth).convert(UnitSystem.CENTIMETER).floatValue());
			widthSlider.setValue(measureWidth);

			float valueScale = ViewSettings.getDefault().getScale();
			int measureScale = Math.round(new Measure<>(UnitSystem.METRE, valueScale).convert(UnitSystem.DECIMETER).floatValue());
			scaleSlider.setValue(measureScale);

			float valueOffset = ViewSettings.getDefault().getOffset();
			int offsetSize = Math.round(new Measure<>(UnitSystem.METRE, valueOffset).floatValue());
			offsetSlider.setValue(offsetSize);

			float valueHeight = ViewSettings.getDefault().getHeight();
			int heightLevel = Math.round(new Measure<>(UnitSystem.METRE, valueHeight).convert(UnitSystem.CENTIMETER).floatValue());
			heightSlider.setValue(heightLevel);

			float valueMargin = ViewSettings.getDefault().getMargin();
			int measureMargin = Math.round(new Measure<>(UnitSystem.METRE, valueMargin).convert(UnitSystem.CENTIMETER).floatValue());
			marginSlider.setValue(measureMargin / 200);

			float valueSpacing = ViewSettings.getDefault().getSpacing();
			int spacingSize = Math.round(new Measure<>(UnitSystem.METRE, valueSpacing).convert(UnitSystem.CENTIMETER).floatValue());
			spacingSlider.setValue(spacingSize / 10);

			findDocumentOptional()
				.ifPresent
				(
					viewSettings ->
					{
						int theme = getTheme();

						// get display units for model
						boolean metricEnabled = viewSettings.isMetricUnits();
						boolean imperialEnabled = viewSettings.isImperialUnits();

						// set correct display units
						if (metricEnabled)
						{
							metricRadio.setSelected(true);

							if (theme == 0)
							{
								return;
							}
						}

						if (imperialEnabled)
						{
							imperialRadio.setSelected(true);

							if (theme == 0)
							{
								return;
							}
						}

						customRadio.setSelected(true);
					}
				);
		}
		finally
		{
			updatingFlag = false;
		}
	}
	
	/**
	 * Obtains the view settings of the current model.
	 * 
	 * @return View settings of the model shown in the application context.
	 */
	private Optional<ViewSettings> findDocumentOptional()
	{
		return Optional.ofNullable(settings.getDockablePanel())
				.map(DockablePanel::getContent)
				.map(PageViewer::getGraphView)
				.map(ContentController::getNotice)
				.map(ChangeNotice::getViewSettings);
	}
	@Override
	public boolean accepts(KeyEvent event) {
		return isActive();
	}
	
	public static void setTheme(int theme) {
		currentTheme = theme;
	}
	
	public static int getTheme() {
		return currentTheme;
	}
	
	public static int getThemeMode() {
		return getTheme();
	}

	public static JColorChooser createChooser() {
		return createColorChooser();
	}

	public static int isThemeDefault() {
		return getTheme() == 0 ? 104 : 0;
	}
}
