package unnamed;

import geometry.Point3dExt;
import geometry.Vector3dExt;
import geometry.Vector3fExt;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

public class ActionPanel extends PointEditorPanel
{
	/* Instance Variables */
	private AbstractButton firstButton;
	private AbstractButton startButton;
	private AbstractButton resetButton2;
	private AbstractButton reverseButton;
	@Nullable2
	protected AbstractSelectionTask interaction;
	protected Point3dExt startPoint;
	protected AxisIndex target;	
	protected EditorOptions listener;
	private static final String[] strings8;

	static
	{
		String[] strings0 = new String[19];
		int n0 = 0;
		String s1 = "";
		int n2 = "".length();
		char c3 = '\u0002';
		int n4 = -1;
		int n6 = 33;
		boolean secondPart = false;
		
		// Each chunk is preceded by its length and is XOR-decoded with the key and a 7-entry table
		while (true)
		{
			n4++;
			char[] array = s1.substring(n4, n4 + c3).toCharArray();
			int index = 0;
			do
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 85;
						break;
					case 1:
						mask = 93;
						break;
					case 2:
						mask = 65;
						break;
					case 3:
						mask = 80;
						break;
					case 4:
						mask = 18;
						break;
					case 5:
						mask = 74;
						break;
					default:
						mask = 31;
						break;
				}
				array[index] = (char)(array[index] ^ (n6 ^ mask));
				index++;
			}
			while (index < array.length);
			strings0[n0++] = new String(array).intern();
			if ((n4 += c3) < n2)
			{
				c3 = s1.charAt(n4);
				continue;
			}
			if (secondPart)
			{
				break;
			}
			s1 = "";
			n2 = "".length();
			c3 = '\u001c';
			n4 = -1;
			n6 = 45;
			secondPart = true;
		}
		strings8 = strings0;
	}
	
	/* Getters/Setters */
	public void setListener(EditorOptions listener)
	{
		this.listener = listener;
	}
	
	/* Methods */
	@Override
	public boolean isDraggable()
	{
		if (this.interaction != null)
		{
			return true;
		}
		return false;
	}

	public ActionPanel(@NonNull LocalizedMessage title, boolean resettable, boolean vertical, PropertyType propertyType, ComponentState2 optionFlags, JPanel mainComponent)
	{
		super(title, optionFlags == ComponentState2.ENABLED, propertyType, optionFlags, mainComponent);
		
	}

	@Override
	protected void buildLayout()
	{
		String string = String.format(strings8[18], Integer.valueOf(100 / this.dimensions));
		int[] d = Checks.getFlags();
		StringBuilder sb = new StringBuilder();
		int i = 0;
		boolean checkFirst = d != null;
		while (true)
		{
			if (checkFirst && i >= this.dimensions)
			{
				this.layout = new MigLayoutSpec(strings8[14], sb.toString(), strings8[0]);
				setLayout(this.layout.toLayout());
				return;
			}
			sb.append(string);
			i++;
			checkFirst = true;
		}
	}

	@Override
	protected void addResetButton()
	{
		super.addResetButton();
		JPanel panel = this.contentPanel;
		ComponentState2 componentState = ComponentState2.ENABLED;
		createButtons(panel, componentState, componentState, componentState, componentState);
	}

	@Override
	public void updateEnabledState()
	{
		super.updateEnabledState();
		boolean isOn = this.state == ComponentState2.ENABLED;
		if (this.firstButton != null)
		{
			this.firstButton.setEnabled(isOn);
		}
		if (this.startButton != null)
		{
			this.startButton.setEnabled(isOn);
		}
		if (this.resetButton2 != null)
		{
			this.resetButton2.setEnabled(isOn);
		}
		if (this.reverseButton != null)
		{
			this.reverseButton.setEnabled(isOn);
		}
	}

	private void createButtons(JPanel panel, ComponentState2 componentState2, ComponentState2 componentState2_2, ComponentState2 referenceState, ComponentState2 listenerState)
	{
		if (panel == null)
		{
			panel = this;
		}
		String alt_icon = strings8[2];
		List list;
		Action action;
		if (componentState2 != ComponentState2.HIDDEN)
		{
			list = ButtonFactory.listOf(strings8[4], strings8[1], strings8[3]);
			CenterPointAction centerAction = new CenterPointAction(this, "");
			this.firstButton = new ButtonFactory(LocalizedMessage.EMPTY, new LocalizedMessage(strings8[10]), list, 16, componentState2, true, JButton.class).withAltIcon(alt_icon).withAction(centerAction).build();
			panel.add(this.firstButton);
		}
		if (componentState2_2 != ComponentState2.HIDDEN)
		{
			list = ButtonFactory.listOf(strings8[5]);
			action = ButtonFactory.actionOf(this::onButtonPressed);
			this.startButton = new ButtonFactory(LocalizedMessage.EMPTY, new LocalizedMessage(strings8[11]), list, 16, componentState2_2, true, JButton.class).withAltIcon(alt_icon).withAction(action).build();
			panel.add(this.startButton);
		}
		if (referenceState != ComponentState2.HIDDEN)
		{
			list = ButtonFactory.listOf(strings8[12]);
			action = ButtonFactory.actionOf(this::startSelection);
			this.resetButton2 = new ButtonFactory(LocalizedMessage.EMPTY, new LocalizedMessage(strings8[8]), list, 16, referenceState, true, JButton.class).withAltIcon(alt_icon).withAction(action).build();
			panel.add(this.resetButton2);
		}
		if (listenerState != ComponentState2.HIDDEN)
		{
			list = ButtonFactory.listOf(strings8[7]);
			action = ButtonFactory.actionOf(this::reverseDirection);
			this.reverseButton = new ButtonFactory(LocalizedMessage.EMPTY, new LocalizedMessage(strings8[17]), list, 16, listenerState, true, JButton.class).withAltIcon(alt_icon).withAction(action).build();
			panel.add(this.reverseButton);
		}
	}

	protected void endInteraction(boolean cancel)
	{
		int[] d = Checks.getFlags();
		Registry2 selectionTool = Registry2.getInstance();
		if (this.interaction != null)
		{
			cancel(cancel);
			selectionTool.stopInteraction(true);
			if (d != null)
			{
				return;
			}
		}
		if (selectionTool.getCurrentInteraction() != null)
		{
			selectionTool.stopInteraction(true);
		}
	}

	@Override
	protected void onButtonPressed()
	{
		endInteraction(false);
		super.onButtonPressed();
		this.interaction = new PointTool();
		Registry2.getInstance().startInteraction(this.interaction, this.startPoint, (Object o) ->
		{
			int[] d2 = Checks.getFlags();
			Result b;
			if (o instanceof Vector3dExt)
			{
				this.applyDirection((Vector3dExt) o);
				b = Result.SUCCESS;
				if (d2 != null)
				{
					this.deactivate();
					return b;
				}
			}
			Log.LOGGER.error(strings8[15] + ((o != null) ? o.getClass().getSimpleName() : strings8[16]));
			b = Result.FAILED;
			this.deactivate();
			return b;
		});
	}

	@Override
	protected synchronized void setActive(boolean active)
	{
		super.setActive(active);
		this.startPoint = null;
		Registry2.getInstance().stopInteraction(active);
		this.interaction = null;
		if (this.listener != null)
		{
			this.listener.reset();
		}
	}

	protected void reverseDirection()
	{
		// Create a copy of the current point
		Point3dExt vector = new Point3dExt(this.point);
		// And negate it
		vector.negate();
		// And apply it
		setValue(DirectionType.DIR3, vector, true);
	}

	protected void applyDirection(Vector3dExt vector)
	{
		if (vector.lengthSquared() == 0.0)
		{
			return;
		}
		Vector3dExt vector2 = new Vector3dExt(vector);
		TransformUtil.transformVector3dE(vector2);
		vector2.normalize();
		setValue(DirectionType.DIR3, vector2, true);
	}

	@Override
	protected synchronized boolean handleSelect(@Nullable2 RenderItem app)
	{
		int[] d = Checks.getFlags();
		if (this.interaction == null)
		{
			Log.LOGGER.error(strings8[9]);
			if (d != null)
			{
				return false;
			}
		}
		if (app != null && app.getAppearance() != null)
		{
			Point3dExt pt = app.getAppearance().getPosition();
			PickContext picker = new PickContext(pt, EventType3.MOUSE_CLICK);
			this.interaction.select((Event3) picker);
			if (this.interaction.isComplete())
			{
				this.deactivate();
				if (d != null)
				{
					return true;
				}
			}
			if (this.interaction.getIndex() == 1 && this.listener != null)
			{
				this.listener.setAxis(this.target);
				this.listener.setStartPoint(pt);
			}
			return true;
		}
		return false;
	}

	@Override
	protected boolean handlePick(@Nullable2 RenderItem app)
	{
		if (this.interaction == null)
		{
			Log.LOGGER.error(strings8[6]);
			return false;
		}
		if (this.interaction.getIndex() == 1)
		{
			if (app == null || app.getAppearance() == null)
			{
				return false;
			}
			Point3dExt p0 = ((PointTool) this.interaction).getPoint(0);
			Point3dExt point = app.getAppearance().getPosition();
			if (this.listener != null)
			{
				this.listener.setCurrentPoint(point);
			}
			Vector3dExt vec = Geometry2.vectorBetween(p0, point);
			this.applyDirection(vec);
			return true;
		}
		return false;
	}

	protected void startSelection()
	{
		endInteraction(false);
		this.interaction = new LassoTool();
		Registry2.getInstance().startInteraction(this.interaction, null, (Object o) ->
		{
			int[] d2 = Checks.getFlags();
			Result success;
			if (o instanceof Vector3fExt)
			{
				this.applyDirection(new Vector3dExt((Vector3fExt) o));
				success = Result.SUCCESS;
				if (d2 != null)
				{
					this.deactivate();
					return success;
				}
			}
			Log.LOGGER.error(strings8[13] + o.getClass().getSimpleName());
			success = Result.FAILED;
			this.deactivate();
			return success;
		});
	}

	public AxisIndex getTarget()
	{
		return this.target;
	}

	public void setTarget(AxisIndex index)
	{
		this.target = index;
	}
}
