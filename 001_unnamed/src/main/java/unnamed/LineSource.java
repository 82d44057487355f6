/*
 * Exposes a text file of entries as a read-only Queryable. The constructor takes the line count
 * from EntryParser, and every read opens a fresh reader on the file. entryIterator skips the
 * header and hands the reader to a LineIterator, and iteratorFrom builds on it to start at a given
 * entry. readEntries offers the same lines as a lazy stream that keeps every readflag-th line.
 * Failures while opening are logged, and an empty iterator or stream is returned instead of an
 * exception.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

final class LineSource implements Queryable
{
	private final int lineCount;

	private final int headerLines;

	final File file;

	LineSource(final FileFormat2 format, final File file) throws IOException
	{
		super();
		int numLines;

		numLines = EntryParser.countLines(file, format);

		// A count of -1 makes construction fail with an IOException naming the file.
		if(numLines == -1)
		{
			throw new IOException(LineSource.MSGS[4] + file);
		}

		this.headerLines = EntryParser.headerLineCount(format);

		this.lineCount = numLines;
		this.file = file;

	}

	public boolean isRandomAccess()
	{
		return true;
	}

	@Override
	public boolean isSeekable()
	{
		return true;
	}

	/**
	 * Example: a file of 105 lines with 5 header lines gives 100.
	 */
	public long remainingLines()
	{
		return this.lineCount - this.headerLines;
	}

	public String describe()
	{
		return LineSource.MSGS[3] + this.file;
	}

	/**
	 * Already complete, since the count is taken in the constructor and entries are read on
	 * demand.
	 */
	@Override
	public CompletableFuture<Boolean> whenReady()
	{
		return CompletableFuture.completedFuture(Boolean.TRUE);
	}

	/** The number of entries: the lines after the header. */
	@Override
	public long getCount()
	{
		return remainingLines();
	}

	/** The entries from the given one on (every line read, the ones before index skipped). */
	@Override
	public Iterator<PositionedColor> iteratorFrom(final int index)
	{
		// Each skipped entry is fully read, so the cost grows with index. An index past the end
		// leaves the iterator exhausted, and callers still need hasNext before the first next.
		final Iterator<PositionedColor> entries = entryIterator(1);
		for (int i = 0; i < index && entries.hasNext(); i++)
		{
			entries.next();
		}
		return entries;
	}

	/** A text file of entries is only read. */
	@Override
	public boolean isWritable()
	{
		return false;
	}

	/** The name of the file the entries are read from. */
	@Override
	public String getName()
	{
		return this.file.getName();
	}

	public Stream<PositionedColor> readEntries(final int readflag, final boolean translate)
	{
		AtomicInteger line;
		Stream<PositionedColor> emptyStream;
		StringBuilder err;
		line = new AtomicInteger(0);

		/*
		 * the reader stays open, the returned stream reads from it lazily
		 */
		try
		{
			final BufferedReader headerReader = new BufferedReader(new FileReader(this.file));
			// filter and map run per element in order, so at map time the counter holds the kept
			// line's position among the data lines. For example, readflag 3 keeps the 3rd, 6th and
			// 9th lines, and isFirstLine is true only when readflag is 1 and the first data line
			// is mapped.
			return headerReader.lines().skip(this.headerLines).filter(value-> {
                final int longValue = line.incrementAndGet();
                return longValue % readflag == 0;
            }).map(value->
					{
                        final boolean isFirstLine = line.get() == 1;
                        return EntryParser.parseLine(value, isFirstLine);
                    });
		}
		catch(ArrayIndexOutOfBoundsException | FileNotFoundException ex)
		{
			err = new StringBuilder(LineSource.MSGS[5]);
			err.append(this.file);
			Log.Logs.error(err.toString());

			err = new StringBuilder(LineSource.MSGS[6]);
			err.append(line.get());
			Log.Logs.error(err.toString());

			Log.Logs.error(Log.unwrap(ex));
		}
		catch(Exception ex)
		{
			Log.Logs.error(Log.unwrap(ex));
		}

		// Reached only after an exception while opening; errors raised later, while the stream is
		// consumed, are not caught here.
		emptyStream = Stream.of(new PositionedColor[0]);
		return emptyStream;
	}

	public Iterator<PositionedColor> entryIterator(final int readflag)
	{
		// without the flag, one extra line is skipped ahead of the header lines
		final boolean flagSet = AbstractStore.isNotFlag();
		BufferedReader reader = null;

		try
		{
			reader = new BufferedReader(new FileReader(this.file));

			AtomicInteger line;
			line = new AtomicInteger();

			// Without the flag, one line ahead of the header is discarded.
			if(!flagSet)
			{
				reader.readLine();
			}

			// The test runs headerLines+1 times, so line ends at headerLines+1. With no header it
			// ends at 1, which LineIterator treats as the first line.
			while(line.getAndIncrement() < this.headerLines)
			{
				reader.readLine();
			}

			final MutableStyle entryTemplate = new MutableStyle();
			final Iterator<PositionedColor> NewLineSource = new LineIterator(this, entryTemplate, reader, line, readflag);

			return NewLineSource;

		}
		catch(FileNotFoundException ex)
		{
			Log.Logs.error(LineSource.MSGS[1] + this.file);
		}
		catch(IOException ex)
		{
			try
			{
				// The reader is closed before logging so that a failed header skip does not leave
				// the file open.
				reader.close();
			}
			catch(final IOException fine)
			{
				;
			}

			Log.Logs.error(LineSource.MSGS[2] + this.headerLines + LineSource.MSGS[0] + this.file);
		}

		// Both failure paths end here with an empty iterator rather than an exception.
		return (new ArrayList<PositionedColor>()).iterator();
	}

	private static final String[] MSGS;

	static
	{
		final String[] decoded = new String[7];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char partLength = 10;
		int offset = -1;
		int key = 94;
		boolean secondPart = false;

		/*
		 * the messages are stored back to back in two parts, each followed by
		 * the length of the next one, and masked with a rolling xor key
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
					mask = 115;
				}
				else if(index % 7 == 1)
				{
					mask = 81;
				}
				else if(index % 7 == 2)
				{
					mask = 70;
				}
				else if(index % 7 == 3)
				{
					mask = 35;
				}
				else if(index % 7 == 4)
				{
					mask = 46;
				}
				else if(index % 7 == 5)
				{
					mask = 3;
				}
				else
				{
					mask = 54;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while(index < chars.length);

			decoded[count++] = new String(chars).intern();

			offset += partLength;
			if(offset < encodedLength)
			{
				partLength = encoded.charAt(offset);
			}
			else if(!secondPart)
			{
				encoded = "";
				encodedLength = encoded.length();
				partLength = 33;
				offset = -1;
				key = 103;
				secondPart = true;
			}
			else
			{
				break;
			}
		}

		MSGS = decoded;

	}
}
