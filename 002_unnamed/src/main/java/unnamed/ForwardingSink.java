/*
 * Wraps another DataSource2 and sends progress values and messages to a callback instead of the
 * wrapped handle, while every other call goes straight to the delegate. Each callback call carries
 * one pair of arguments: acceptProgress sends the progress with a null message, and acceptMessage
 * sends a null progress with the message. The receiver tells the two kinds apart by which argument
 * is null. Getters such as getProgress and getText read from the delegate, so values sent only to
 * the callback never show up in them.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.awt.Component;
import java.util.List;
import java.util.Objects;
import java.util.function.BiConsumer;

import javax.swing.AbstractButton;

/**
 * A proxy for another handle that reports progress and messages to a callback.
 */
public class ForwardingSink implements DataSource2
{
	/**
	 * Target of every forwarded call; the constructor rejects null, so it is set from construction
	 * on.
	 */
	@NonNull
	protected DataSource2 delegate;
	/**
	 * Receives (progress, null) or (null, message) pairs; the constructor also rejects null here.
	 */
	@NonNull
	protected BiConsumer<Float, String> callback;


	public ForwardingSink(@NonNull DataSource2 hn, @NonNull BiConsumer<Float, String> p)
	{
		super();
		this.delegate = Objects.requireNonNull(hn);
		this.callback = Objects.requireNonNull(p);
	}

	/**
	 * Returns true whenever the callback returns normally; a null progress reaches the callback as
	 * two null arguments.
	 */
	@Override
	public boolean acceptProgress(@Nullable2 Float progressValue)
	{
		callback.accept(progressValue, null);
		
		return true;
	}
	@Override
	public void acceptMessage(String msg)
	{
		callback.accept(null, msg);
	}

	@Override
	public void setSelection(int selection)
	{
		delegate.setSelection(selection);
	}

	@Override
	public int getSelection()
	{
		return delegate.getSelection();
	}

	@Override
	public ActionHandler getSpec()
	{
		return delegate.getSpec();
	}

	@Override
	public String getText()
	{
		return delegate.getText();
	}

	@Override
	public void setText(String text)
	{
		delegate.setText(text);
	}

	@Override
	public List<String> getItems()
	{
		return delegate.getItems();
	}

	@Override
	public void setTooltip(String s)
	{
		delegate.setTooltip(s);
	}

	@Override
	public void setItems(String[] items)
	{
		delegate.setItems(items);
	}

	@Override
	public void setName(String text)
	{
		delegate.setName(text);
	}

	@Override
	public void setOptions(String[] options)
	{
		delegate.setOptions(options);
	}

	@Override
	public Component getView(ButtonState buttonSize)
	{
		return delegate.getView(buttonSize);
	}

	@Override
	public void reset()
	{
		delegate.reset();
	}

	@Override
	public AbstractButton getButton()
	{
		return delegate.getButton();
	}

	@Override
	public void refresh()
	{
		delegate.refresh();
	}

	@Override
	@Nullable2
	public MultiValueStore getDelegate()
	{
		return delegate.getDelegate();
	}


	@Override
	public void put(String section, String key)
	{
		delegate.put(section, key);
		
	}

	@Override
	public void setKey(String key)
	{
		delegate.setKey(key);
	}

	@Override
	public void setTitle(String s)
	{
		delegate.setTitle(s);
	}

	@Override
	public void setHint(String s)
	{
		delegate.setHint(s);
	}

	@Override
	public void setCaption(String s)
	{
		delegate.setCaption(s);
	}

	/**
	 * Read from the delegate, not from values passed to acceptProgress, because those only reach
	 * the callback.
	 */
	@Override
	public float getProgress()
	{
		return delegate.getProgress();
	}

	@Override
	public void start()
	{
		delegate.start();
	}

	@Override
	public void stop()
	{
		delegate.stop();
	}

	@Override
	public long getStartTime()
	{
		return delegate.getStartTime();
	}

	@Override
	public long getEndTime()
	{
		return delegate.getEndTime();
	}

	@Override
	public ProgressPanel getInfo()
	{
		return delegate.getInfo();
	}

}
