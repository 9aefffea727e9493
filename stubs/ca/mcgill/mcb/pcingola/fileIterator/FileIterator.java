/*
 * Stand-in for snpEff's ca.mcgill.mcb.pcingola.fileIterator.FileIterator (not served by any
 * registry): a line-by-line file reader that subclasses turn into an iterator of parsed records.
 * Files are opened through htsjdk, so plain and gzip/bgzip compressed files both read.
 */
package ca.mcgill.mcb.pcingola.fileIterator;

import htsjdk.samtools.util.IOUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Reads a file line by line. A subclass implements {@link #readNext()}, which reads lines with
 * {@link #ready()} and {@link #readLine()} and returns the next record, or null at the end of the
 * file. The iterator is its own Iterable, so it can be used once in a for-each loop. As an
 * Iterator it is untyped, since callers stream it as an iterator of their own record type.
 *
 * @param <T>
 *            the record type
 */
@SuppressWarnings("rawtypes")
public abstract class FileIterator<T> implements Iterable<T>, Iterator {

	/** Name of the file being read */
	protected String fileName;

	/** The last line read */
	protected String line;

	/** Number of lines read so far (the number of the last line read) */
	protected int lineNum;

	/** Reader of the file, opened on first use */
	protected BufferedReader reader;

	/** The record read ahead by hasNext() */
	protected T next;

	/** A line read ahead by ready() and not yet handed out by readLine() */
	private String pendingLine;

	/** True once the end of the file was reached or the file was closed */
	private boolean finished;

	/**
	 * Creates an iterator over the given file. The file is opened on first use.
	 *
	 * @param fileName
	 *            the file to read
	 */
	public FileIterator(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * Reads the next record, or returns null when there is none left.
	 *
	 * @return the next record or null
	 */
	protected abstract T readNext();

	/**
	 * Gets the reader of the file, opening the file if needed.
	 *
	 * @return the reader
	 */
	public BufferedReader getReader() {
		if (reader == null) {
			try {
				reader = IOUtil.openFileForBufferedReading(new File(fileName));
			} catch (Exception e) {
				throw new RuntimeException("Cannot open file '" + fileName + "'", e);
			}
		}
		return reader;
	}

	/**
	 * Tells whether another line can be read.
	 *
	 * @return true if readLine() will return a line
	 * @throws IOException
	 *             on a read error
	 */
	protected boolean ready() throws IOException {
		return peekLine() != null;
	}

	/**
	 * Returns the next line without consuming it, or null at the end of the file.
	 *
	 * @return the next line or null
	 * @throws IOException
	 *             on a read error
	 */
	protected String peekLine() throws IOException {
		if (pendingLine == null && !finished) {
			pendingLine = getReader().readLine();
			if (pendingLine == null) {
				close();
			}
		}
		return pendingLine;
	}

	/**
	 * Reads the next line and counts it.
	 *
	 * @return the line, or null at the end of the file
	 * @throws IOException
	 *             on a read error
	 */
	protected String readLine() throws IOException {
		String l = peekLine();
		pendingLine = null;
		if (l != null) {
			lineNum++;
		}
		return l;
	}

	@Override
	public boolean hasNext() {
		if (next == null && !finished) {
			next = readNext();
		}
		return next != null;
	}

	@Override
	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		T t = next;
		next = null;
		return t;
	}

	@Override
	@SuppressWarnings("unchecked")
	public Iterator<T> iterator() {
		return this;
	}

	/**
	 * Reads every remaining record into a list and closes the file.
	 *
	 * @return the records in file order
	 */
	public List<T> load() {
		List<T> list = new ArrayList<T>();
		for (T t : this) {
			list.add(t);
		}
		close();
		return list;
	}

	/**
	 * Closes the file. Records already read ahead are still returned.
	 */
	public void close() {
		finished = true;
		if (reader != null) {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
