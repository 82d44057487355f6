/*
 * Walks a text file of entries one at a time: hasNext parses the next entry into a shared mutable
 * template, then reads past further lines so that each entry takes a fixed number of lines. next
 * wraps that template in a new SimplePositionedColor. LineSource positions the reader past the
 * header and supplies the line counter. The reader is closed once no entry or line remains, and
 * only hasNext reads, so each next must follow a hasNext.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicInteger;

import org.jogamp.java3d.loaders.IncorrectFormatException;

class LineIterator implements Iterator<PositionedColor>
{
	final LineSource owner;

	private final BufferedReader reader;

	/**
	 * Number of lines the reader advances for each entry.
	 */
	private final int limit;

	/**
	 * Shared with LineSource, which leaves it at the header line count plus one. This class only
	 * reads it, so the first-line test in hasNext gives the same answer for every entry and is
	 * true only for a file with no header lines.
	 */
	private final AtomicInteger lineCounter;

	/**
	 * Set by hasNext and read by next. next does not clear it, so two next calls without a hasNext
	 * between them wrap the same entry.
	 */
	boolean hasCurrent;

	/**
	 * Set once the reader is closed: the iterator then has no more entries.
	 */
	private boolean closed;

	private final PrimitiveSink entryTemplate;

	LineIterator(final LineSource owner, final PrimitiveSink entry, final BufferedReader reader,
			final AtomicInteger lineCounter, final int readflag)
	{
		super();
		this.owner = owner;
		this.entryTemplate = entry;
		this.reader = reader;
		this.lineCounter = lineCounter;
		this.limit = readflag;
		this.hasCurrent = false;
	}

	@Override
	public boolean hasNext()
	{
		if(this.closed)
		{
			return this.hasCurrent = false;
		}

		final boolean forEachFileLine = AbstractStore.isNotFlag();
		final boolean[] isLastLine =
		{
				true
		};

		try
		{
			final boolean firstLine;
			firstLine = this.lineCounter.get() == 1;
			this.hasCurrent = EntryParser.readEntry(this.reader, this.entryTemplate, firstLine);
			isLastLine[0] = !this.hasCurrent;

			/*
			 * skip the lines up to the next entry, the reader is closed once
			 * the end of the file is reached
			 */
			int linesAdvanced = 1;
			// Without the flag, the line right after the entry is read too, and it counts toward
			// the limit.
			if(!forEachFileLine)
			{
				isLastLine[0] = this.reader.readLine() == null;
				linesAdvanced++;
			}
			do
			{
				// Example: with limit 3 and the flag set, the entry takes one line and two more
				// are read, so every third line is an entry. Reading stops early at the end of the
				// file.
				if(linesAdvanced < this.limit && !isLastLine[0])
				{
					isLastLine[0] = this.reader.readLine() == null;
					linesAdvanced++;
					continue;
				}

				// Once closed, later hasNext calls return false without touching the reader.
				if(!this.hasCurrent || isLastLine[0])
				{
					this.reader.close();
					this.closed = true;
				}

				break;
			} while(true);

			return this.hasCurrent;
		}
		catch(IncorrectFormatException | IOException | ArrayIndexOutOfBoundsException ourBad)
		{
			// Parse, read and index errors all surface as FileLoadException, carrying the file and
			// the counter's value.
			throw new FileLoadException(this.owner, ourBad.getMessage(), this.owner.file, this.lineCounter.get());
		}
	}

	@Override
	public PositionedColor next()
	{
		if(this.hasCurrent)
		{
			return new SimplePositionedColor(this.entryTemplate);
		}
		else
		{
			throw new NoSuchElementException(LineIterator.MSGS[0] + this.owner.file + LineIterator.MSGS[1]);
		}
	}

	/**
	 * The two pieces of the next() error text, placed before and after the file name.
	 */
	private static final String[] MSGS;

	static
	{
		final String[] decoded = new String[2];
		int count = 0;
		final String encoded = "";
		final int encodedLength = encoded.length();
		char partLength = 5;
		int offset = -1;

		/*
		 * the messages are stored back to back, each followed by the length of
		 * the next one, and masked with a rolling xor key
		 */
		while(true)
		{
			offset++;
			final char[] chars = encoded.substring(offset, offset + partLength).toCharArray();
			int index = 0;
			do
			{
				final int mask;
				if(index % 7 == 0)
				{
					mask = 77;
				}
				else if(index % 7 == 1)
				{
					mask = 36;
				}
				else if(index % 7 == 2)
				{
					mask = 101;
				}
				else if(index % 7 == 3)
				{
					mask = 107;
				}
				else if(index % 7 == 4)
				{
					mask = 19;
				}
				else if(index % 7 == 5)
				{
					mask = 103;
				}
				else
				{
					mask = 6;
				}
				chars[index] = (char) (chars[index] ^ (38 ^ mask));
				index++;
			} while(index < chars.length);

			decoded[count++] = new String(chars).intern();

			offset += partLength;
			if(offset >= encodedLength)
			{
				break;
			}
			partLength = encoded.charAt(offset);
		}

		MSGS = decoded;

	}
}
