/*
 * Edits the placement of one ColumnCell in a dialog: the constructor reads the cell's item,
 * translation and structure offset into text fields, the overridden build steps lay out position,
 * result, matrix-row and link controls, and the accept button writes the edited values back to the
 * cell. Position is the translation column of the default material's reference matrix multiplied
 * by a source matrix; result is that position plus the structure offset, and on accept the offset
 * is recovered as result minus position. The constructor sets target and view before build()
 * because the build overrides and their listeners read them.
 */
package unnamed;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class PlacementEditor
		extends BookingFrame
{


	private JPanel mainPanel;

	/**
	 * Item held by the cell; when null, the constructor stops before building any controls.
	 */
	Item3 target = null;
	/**
	 * Property map of target, passed to applyMatrix when the reset button restores the identity
	 * matrix.
	 */
	PropertyMap view = null;

	private ColumnCell column = null;

	/**
	 * Maps project names to projects, filled by buildLinkControls; with duplicate names the later
	 * project overwrites the earlier, so each combo entry with that name resolves to it.
	 */
	private HashMap<String, ItemShape> entriesByName =
			new HashMap<String, ItemShape>();

	/**
	 * Reference matrix times the item or cell matrix; its m03, m13 and m23 give the x, y and z
	 * shown. It keeps its previous value, null at first, whenever the source matrix is null.
	 */
	private geometry.Matrix4dExt matrix = null;

	/**
	 * Six editors for the cell's six matrix rows: showRow fills field N from row N in the
	 * constructor, and readRow writes field N back to row N on accept.
	 */
	private FieldGroup matrixField1 = null;
	private FieldGroup matrixField2 = null;
	private FieldGroup matrixField3 = null;
	private FieldGroup matrixField4 = null;
	private FieldGroup matrixField5 = null;
	private FieldGroup matrixField6 = null;

	private LinkControls linkControls;

	/**
	 * Editable translation fields; on accept they become the cell's translation-only matrix.
	 */
	private FieldPanel positionFields;

	/**
	 * Translation plus structure offset; on accept the position values are subtracted from these
	 * to get the stored offset.
	 */
	private FieldPanel resultFields;

	/**
	 * Cell list from the store; accept appends the edited cell here when the store has no
	 * structure for target.
	 */
	private List<ColumnCell> structureList;

	public HashMap<String, ItemShape> getEntriesByName() {
		return entriesByName;
	}

	public PlacementEditor(MainFrame4 mainFrame,
			ColumnCell column)
	{
		super(strings6[44], mainFrame, null);

		this.column = column;

		// Without a cell the dialog keeps only what the super constructor built: no borders, no
		// target and no build() call.
		if (this.column == null)
			return;

		titlePanel.setBorder( new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED,
						Color.DARK_GRAY, null), strings6[7], TitledBorder.CENTER,
				TitledBorder.CENTER, null,
				null));

		detailsPanel.setBorder( new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED,
						Color.DARK_GRAY, null), strings6[2], TitledBorder.CENTER,
				TitledBorder.CENTER, null,
				null));

		tablePanel.setBorder( new TitledBorder(
				new EtchedBorder(EtchedBorder.LOWERED,
						Color.DARK_GRAY, null), strings6[13], TitledBorder.CENTER,
				TitledBorder.CENTER, null,
				null));

		target = column.getItem();

		if (target == null)
			return;

		this.structureList = store.getCells();

		view = target.getPropertyMap();

		// Runs only after target, view and structureList are set, since the build overrides and
		// the accept listener read them.
		build();

		geometry.Matrix4dExt initialMatrix = column.getMatrix();

		Material3 defaultMaterial =
				Registry2.getInstance().getDefaultMaterial();

		// Same composition as in buildTitleRow, but from the cell's matrix instead of the item's;
		// with a null cell matrix the position fields stay blank and matrix keeps the value set
		// during build().
		if (initialMatrix != null)
		{
			Log.logger.error(strings6[28]);

			geometry.Matrix4dExt referenceMatrix =
					defaultMaterial.getMatrix(true);

			matrix = new geometry.Matrix4dExt(referenceMatrix);

			matrix.mul(initialMatrix);
		}

		positionFields.xField.setText( initialMatrix != null ? "" + DurationFormatter.format(
				matrix.m03) : "" );

		positionFields.yField.setText( initialMatrix != null ? "" + DurationFormatter.format(
				matrix.m13) : "" );

		positionFields.zField.setText( initialMatrix != null ? "" + DurationFormatter.format(
				matrix.m23) : "" );

		geometry.Vector3dExt structureOffset =
				defaultMaterial.getStructureOffset(column.getStructure(), true);

		// Result is translation plus offset per axis, for example m03 = 2.0 and offset.x = 0.5
		// show 2.5; accept reverses this by subtraction.
		resultFields.xField.setText( "" + DurationFormatter.format(
				matrix.m03 + structureOffset.x) );

		resultFields.yField.setText( "" + DurationFormatter.format(
				matrix.m13 + structureOffset.y) );

		resultFields.zField.setText( "" + DurationFormatter.format(
				matrix.m23 + structureOffset.z) );

		// Each label shows the offset itself, with the extra prefix string inserted only when that
		// component is zero or positive.
		resultFields.xLabel.setText( strings6[8] +
				(structureOffset.x >= 0.0 ? strings6[11] : "") +
				DurationFormatter.format(
						structureOffset.x) + "" );

		resultFields.yLabel.setText( strings6[6] +
				(structureOffset.y >= 0.0 ? strings6[26] : "") +
				DurationFormatter.format(
						structureOffset.y) + "" );

		resultFields.zLabel.setText( strings6[4] +
				(structureOffset.z >= 0.0 ? strings6[26] : "") +
				DurationFormatter.format(
						structureOffset.z) + "" );

		RowValues matrixRow1 =
				column.getMatrixRows().row1;

		RowValues matrixRow2 =
				column.getMatrixRows().row2;

		RowValues matrixRow3 =
				column.getMatrixRows().row3;

		RowValues matrixRow4 =
				column.getMatrixRows().row4;

		RowValues matrixRow5 =
				column.getMatrixRows().row5;

		RowValues matrixRow6 =
				column.getMatrixRows().row6;

		// The same six fields are read back into the same row objects by the accept listener.
		DurationFormatter.showRow(matrixRow1, matrixField1);

		DurationFormatter.showRow(matrixRow2, matrixField2);

		DurationFormatter.showRow(matrixRow3, matrixField3);

		DurationFormatter.showRow(matrixRow4, matrixField4);

		DurationFormatter.showRow(matrixRow5, matrixField5);

		DurationFormatter.showRow(matrixRow6, matrixField6);

		//if the structure already has a link, preselect it
		//
		if (column.getLink() != null)
		{
			// These controls start disabled in buildLinkControls, so they are enabled here to
			// match the preselected link.
			linkControls.linkCheckBox.setSelected( true );

			linkControls.selectedProject = column.getLink();

			linkControls.projectComboBox.setSelectedItem( column.getLink().getName() );

			linkControls.linkCheckBox.setEnabled( true );
			linkControls.projectComboBox.setEnabled( true );
			linkControls.openButton.setEnabled( true );
		}

		return;
	}

	@Override
	protected void buildTitleRow()
	{
		JLabel cameraLabel = new JLabel( strings6[1] );

		titlePanel.add( cameraLabel, strings6[46] );

		JLabel cameraNameValue = new JLabel( target.getName() );

		titlePanel.add( cameraNameValue, strings6[3] );

		JButton resetButton = new JButton( strings6[45] );

		// Reset applies an identity matrix to the item through view with all three flags set, then
		// passes the item to MainFrame4.dispatchEvent.
		resetButton.addActionListener( event -> {
			geometry.Matrix4dExt identity = new geometry.Matrix4dExt();
			identity.setIdentity();
			target.applyMatrix( identity, view, true, true, true );
			MainFrame4.dispatchEvent( target );
		} );

		titlePanel.add( resetButton, strings6[35] );

		geometry.Matrix4dExt initialMatrix = target.getMatrix();

		Material3 defaultMaterial =
				Registry2.getInstance().getDefaultMaterial();

		// One counter object is handed to both the position and the result panels, so they share
		// its value.
		AtomicInteger intWrapper =
				new AtomicInteger( 1 );

		// Position uses reference matrix times item matrix; with no item matrix, matrix keeps its
		// current value, null on first build.
		if (initialMatrix != null)
		{
			Log.logger.error( strings6[14] );

			geometry.Matrix4dExt referenceMatrix =
					defaultMaterial.getMatrix(true);

			matrix = new geometry.Matrix4dExt(referenceMatrix);

			matrix.mul(initialMatrix);
		}

		positionFields = DurationFormatter.createPositionFields( titlePanel,
				strings6[21], "", matrix, intWrapper, false );

		positionFields.initialize();

		positionFields.setEditable( true );
		positionFields.setActive( true );

		JButton setPositionButton = new JButton( strings6[37] );

		setPositionButton.addActionListener( event -> {
			// Text that is empty or not a number makes Float.parseFloat throw
			// NumberFormatException, which ends the listener before dispatchEvent.
			geometry.Vector3dExt structureOffset =
					defaultMaterial.convertPosition(Float.parseFloat(positionFields.xField.getText()),
							Float.parseFloat(positionFields.yField.getText()),
							Float.parseFloat(positionFields.zField.getText()), true);

			geometry.Matrix4dExt locationOnly = new geometry.Matrix4dExt();
			locationOnly.setIdentity();

			locationOnly.m03 = (float) structureOffset.x;
			locationOnly.m13 = (float) structureOffset.y;
			locationOnly.m23 = (float) structureOffset.z;

			MainFrame4.dispatchEvent( target );
		} );

		titlePanel.add( setPositionButton, strings6[41] );

		if (initialMatrix != null)
		{
			Log.logger.error( strings6[28] );

			geometry.Matrix4dExt referenceMatrix =
					defaultMaterial.getMatrix(true);

			// A fresh product is built so resultFields receives a new matrix instance rather than
			// the one given to positionFields.
			matrix = new geometry.Matrix4dExt(referenceMatrix);

			matrix.mul(initialMatrix);
		}

		resultFields = DurationFormatter.createPositionFields( titlePanel,
				strings6[38], strings6[15], matrix, intWrapper, true );

		resultFields.initialize();

		resultFields.setEditable( true );
		resultFields.setActive( true );

		// Both panels must exist before setDependent links position to result, so this comes last.
		positionFields.setDependent( resultFields );

		return;
	}

	@Override
	protected void buildDetailsRow()
	{
		JLabel externalMatrixLabel = new JLabel( strings6[16] );

		detailsPanel.add( externalMatrixLabel, strings6[10] );

		JLabel externalMatrixLabel2 = new JLabel( strings6[31] );

		detailsPanel.add( externalMatrixLabel2, strings6[18] );

		JLabel externalMatrixLabel3 = new JLabel( strings6[33] );

		detailsPanel.add( externalMatrixLabel3, strings6[22] );

		// Six row editors numbered 1 to 6, all starting with empty texts; the constructor fills
		// them from the cell after build().
		matrixField1 = DurationFormatter.createRowFields( detailsPanel,
				strings6[27], 1, "", "", "", false, true );

		matrixField2 = DurationFormatter.createRowFields( detailsPanel,
				strings6[36], 2, "", "", "", false, true );

		matrixField3 = DurationFormatter.createRowFields( detailsPanel,
				strings6[42], 3, "", "", "", false, true );

		matrixField4 = DurationFormatter.createRowFields( detailsPanel,
				strings6[39], 4, "", "", "", false, true );

		matrixField5 = DurationFormatter.createRowFields( detailsPanel,
				strings6[32], 5, "", "", "", false, true );

		matrixField6 = DurationFormatter.createRowFields( detailsPanel,
				strings6[5], 6, "", "", "", false, true );

		return;
	}

	@Override
	protected void buildTable()
	{
		// Kept in a field so the constructor can preselect an existing link and the accept
		// listener can read the checkbox and selection.
		linkControls = buildLinkControls();

		return;
	}

	@Override
	protected void buildActionButtons()
	{
		JButton acceptButton = new JButton( strings6[19] );

		acceptButton.addActionListener( event -> {
			// Name and item are written before any parsing, so a non-numeric field leaves them
			// changed while matrix, placement, link and rows stay as they were and the dialog
			// stays open.
			column.setName( target.getName() );

			column.setItem( target );

			float newX = Float.parseFloat(positionFields.xField.getText());
			float newY = Float.parseFloat(positionFields.yField.getText());
			float newZ = Float.parseFloat(positionFields.zField.getText());

			float xNew2 = Float.parseFloat(resultFields.xField.getText());
			float yNew2 = Float.parseFloat(resultFields.yField.getText());
			float zNew2 = Float.parseFloat(resultFields.zField.getText());

			Log.logger.error( strings6[40] );

			// The cell matrix keeps only the translation from the position fields; every other
			// entry is identity.
			geometry.Matrix4dExt locationOnly = new geometry.Matrix4dExt();
			locationOnly.setIdentity();

			locationOnly.m03 = newX;
			locationOnly.m13 = newY;
			locationOnly.m23 = newZ;

			column.setMatrix( locationOnly );

			// Offset is result minus position per axis, for example result x 2.5 and position x
			// 2.0 store 0.5, the inverse of the constructor's sum.
			geometry.Vector3dExt structureOffset2 = new geometry.Vector3dExt(
					xNew2 - newX,
					yNew2 - newY,
					zNew2 - newZ);

			Placemark structurePosition = new Placemark(EntryType.STRUCTURE,
			"",
			0L,
					structureOffset2.x,
					structureOffset2.y,
					structureOffset2.z,
			false, "",
			true );

			column.setPlacement( structurePosition );

			// With the box unchecked, any link already on the cell is left unchanged.
			if (linkControls.linkCheckBox.isSelected())
			{
				column.setLink( linkControls.selectedProject );
			}

			RowValues matrixRow1 =
					column.getMatrixRows().row1;

			RowValues matrixRow2 =
					column.getMatrixRows().row2;

			RowValues matrixRow3 =
					column.getMatrixRows().row3;

			RowValues matrixRow4 =
					column.getMatrixRows().row4;

			RowValues matrixRow5 =
					column.getMatrixRows().row5;

			RowValues matrixRow6 =
					column.getMatrixRows().row6;

			DurationFormatter.readRow( matrixField1, matrixRow1 );

			DurationFormatter.readRow( matrixField2, matrixRow2 );

			DurationFormatter.readRow( matrixField3, matrixRow3 );

			DurationFormatter.readRow( matrixField4, matrixRow4 );

			DurationFormatter.readRow( matrixField5, matrixRow5 );

			DurationFormatter.readRow( matrixField6, matrixRow6 );

			//a target not yet known to the store is added to the structure list
			//
			if (store.findStructure( target ) == null) {
				// It is the cell, not the item, that is appended.
				structureList.add( column );
			}

			this.setVisible( false );
		} );

		buttonPanel.setLayout( new MigLayout(
				"", strings6[12], strings6[17] ) );

		buttonPanel.add( acceptButton, strings6[34] );

		JButton dismissButton = new JButton( strings6[9] );

		dismissButton.addActionListener( event -> {
			// Only YES hides the dialog; NO or closing the confirmation keeps it open with its
			// edits.
			int cancelConfirmation = JOptionPane.showConfirmDialog(
					this,
					strings6[25],
					strings6[24],
					JOptionPane.YES_NO_OPTION );

			if (cancelConfirmation == JOptionPane.YES_OPTION)
				this.setVisible( false );
		} );

		buttonPanel.add( dismissButton, strings6[0] );

		return;
	}

	private LinkControls buildLinkControls()
	{
		// A null user leaves the combo empty further down.
		String user = BookingFrame.getCurrentUser();

		LinkControls controls = new LinkControls();

		List<ItemShape> availableProjects = null;

		// Without a store there are no projects and the combo ends up empty.
		if (store != null)
			availableProjects = store.getMissions();

		String[] comboBoxItems = null;

		if (availableProjects != null)
		{
			comboBoxItems = new String[availableProjects.size()];

			for(int i = 0; i < availableProjects.size(); i++)
			{
				ItemShape project = availableProjects.get( i );

				comboBoxItems[i] = project.getName();

				entriesByName.put( project.getName(), project );
			}
		}

		if (comboBoxItems != null && comboBoxItems.length > 0)
		{
			controls.projectComboBox = new JComboBox( comboBoxItems );

			// For a null user the filled combo is replaced by an empty one, although entriesByName
			// was still filled above.
			if(user == null)
				controls.projectComboBox = new JComboBox();
		}
		else
		{
			controls.projectComboBox = new JComboBox();
		}

		// Combo and open button start disabled; the checkbox listener enables them.
		controls.projectComboBox.setEnabled( false );

		// Each selection change looks the project up by name; a name not in the map gives null.
		controls.projectComboBox.addActionListener( event -> {
			String selectedItem = (String)controls.projectComboBox.getSelectedItem();

			controls.selectedProject =
					entriesByName.get( selectedItem );
		} );

		controls.openButton = new JButton( strings6[30] );

		controls.openButton.setEnabled( false );

		controls.linkCheckBox = new JCheckBox( strings6[23], false );

		// Toggling enables or disables both controls together and re-reads the current selection,
		// so selectedProject matches the combo even if it was not changed since.
		controls.linkCheckBox.addActionListener( event -> {
			JCheckBox checkBox = (JCheckBox)event.getSource();

			controls.projectComboBox.setEnabled( checkBox.isSelected() );

			controls.openButton.setEnabled( checkBox.isSelected() );

			String selectedItem = (String)controls.projectComboBox.getSelectedItem();

			controls.selectedProject =
					entriesByName.get( selectedItem );
		} );

		tablePanel.add( controls.linkCheckBox, strings6[20] );

		tablePanel.add( controls.projectComboBox, strings6[43] );

		// Opens a project list window for the selected name; does nothing when no project matches.
		controls.openButton.addActionListener( event -> {
			String selectedItem = (String)controls.projectComboBox.getSelectedItem();

			ItemShape project = entriesByName.get(selectedItem);

			if (project == null)
				return;

			new ItemListFrame(store, project).setVisible( true );
		} );

		tablePanel.add( controls.openButton, strings6[29] );

		return controls;
	}

	private static final String[] strings6;
	/**
	 * Fills strings6 with an array of 47 strings decoded from two sources in turn. Each chunk's
	 * characters are XORed with key ^ mask, the mask cycling through seven values by position in
	 * the chunk, and the result is interned and stored in order. After a chunk, the next character
	 * gives the next chunk's length; when the first source runs out, the second is set up with its
	 * own key and first length, and when it runs out the loop ends.
	 */
	static
	{
		String[] s = new String[47];
		int outIdx = 0;
		String encoded = "";
		int encodedLength = "".length();
		int chunkLength = 25;
		int key = 23;
		int ch = -1;
		boolean secondPart = false;
		// each chunk is preceded by its length; the first chunk length is fixed
		while(true)
		{
			// Starts at -1 and is pre-incremented, so each chunk begins one past its length
			// character.
			ch++;
			char[] values = encoded.substring(ch, ch + chunkLength).toCharArray();
			int i = 0;
			do
			{
				int mask;
				switch(i % 7)
				{
				case 0: mask = 112; break;
				case 1: mask = 106; break;
				case 2: mask = 18; break;
				case 3: mask = 42; break;
				case 4: mask = 44; break;
				case 5: mask = 104; break;
				default: mask = 24; break;
				}

				values[i] = (char) (values[i] ^ (key ^ mask));
				i = i + 1;
			} while(i < values.length);

			s[outIdx++] = new String(values).intern();

			ch += chunkLength;
			if (ch < encodedLength)
			{
				chunkLength = encoded.charAt(ch);
				continue;
			}

			if (secondPart)
				break;

			encoded = "";
			encodedLength = "".length();
			chunkLength = 28;
			key = 92;
			ch = -1;
			secondPart = true;
		}
		strings6 = s;
	}

}
