package unnamed;

import java.io.Serializable;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.ListCellRenderer;

import org.jdesktop.swingx.renderer.DefaultListRenderer;
import org.jdesktop.swingx.renderer.StringValue;

/**
 * Editor that shows the values of an EnumSetting in a JComboBox.
 */
public class ComboBoxEditor<T> extends BaseEditor<T>
{
	//===========================================
	//               Constructors
	//===========================================

	public ComboBoxEditor(EnumSetting<T> model)
	{
		super(model);
	}

	//===========================================
	//               Properties
	//===========================================

	@Override
	@SuppressWarnings("unchecked")
	protected T getValue()
	{
		return (T) super.getRawValue();
	}

	@Override
	@SuppressWarnings("unchecked")
	protected EnumSetting<T> getModel()
	{
		return (EnumSetting<T>) super.getModel();
	}

	//===========================================
	//                Core Methods
	//===========================================

	@Override
	protected void refreshView(T preferencePrevValue)
	{
		updateView(null);
	}

	/**
	 * Fill the combo box with the values of the model, and select the current value.
	 */
	@Override
	@SuppressWarnings({"unchecked", "rawtypes"})
	protected void updateView(ValuePair3 valuePair)
	{
		Object[] values = getModel().getValues();
		JComboBox comboBox = getComponent();
		comboBox.setModel(new DefaultComboBoxModel<>(values));

		ListCellRenderer renderer;
		if (values.length>0
		&&  values.length<200
		&&  values[0] instanceof FileNode)
		{
			renderer = new ItemCellRenderer2(this, true);
			comboBox.setRenderer(renderer);
			comboBox.setSelectedItem(get());
			super.updateView(valuePair);
			return;
		}

		StringValue sv = (StringValue & Serializable) o -> getModel().toDisplayString((T) o);
		
		//Otherwise the items are shown with the model's string form.
		renderer = new DefaultListRenderer(sv);
		comboBox.setRenderer(renderer);
		comboBox.setSelectedItem(get());
		super.updateView(valuePair);
	}

	/**
	 * Creates the combo box on first use; its action events are passed on to the editor.
	 */
	@Override
	public JComboBox<T> getComponent()
	{
		if (combo == null)
		{
			combo = new JComboBox<>();
			combo.setToolTipText(getToolTip());
			combo.addActionListener( e -> {
				if (e.getSource() == combo)
					commitEdit();
			});

			if (getAccessLevel() != AccessLevel.ENABLED)
				combo.setEnabled(false);

			setupComponent(combo);
		}
		return combo;
	}

	//===========================================
	//              Fields
	//===========================================

	private JComboBox<T> combo;
	
	@Override
	@SuppressWarnings("unchecked")
	public T getSelectedValue()
	{
		return (T) getComponent().getSelectedItem();
	}
}
