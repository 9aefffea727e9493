/*
 * Holds operating-system file locks for the whole program in one static map, keyed by canonical
 * path. lockFile opens the file and keeps its channel open with the lock, isFileLocked probes a
 * file without keeping a lock, and unlockFile releases the lock and closes the channel. Every
 * public method is synchronized on the class, so calls on the shared map run one at a time. A file
 * locked here stays locked until unlockFile is called with the same file or any path resolving to
 * it.
 */
package com.telvizo.genepanel.utility;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Exclusive operating-system locks on files. A lock taken here is held until it is released
 * here; while it is held, no other holder, in this program or another, gets the file.
 */
public class SCFileLock {

	private static final Logger objLogger = Logger.getLogger(SCFileLock.class.getName());

	/** The locks held by this program, by canonical path. */
	private static final Map<String, FileLock> LOCKS = new HashMap<String, FileLock>();

	private SCFileLock() {
	}

	/**
	 * @return whether an existing file is locked, by this program or another, or cannot be opened
	 *         for writing; a missing file is not locked
	 */
	public static synchronized boolean isFileLocked(File file) {
		// A missing file is checked first, so the "rw" open below never creates one.
		if (!file.exists()) {
			return false;
		}
		// A lock held here is answered from the map, without a probe that would clash with the
		// lock this program already holds.
		if (LOCKS.containsKey(key(file))) {
			return true;
		}
		try (RandomAccessFile access = new RandomAccessFile(file, "rw"); FileChannel channel = access.getChannel()) {
			FileLock lock = channel.tryLock();
			// tryLock returns null when another process holds the lock.
			if (lock == null) {
				return true;
			}
			// The probe lock is released at once; closing the channel at the end of the try also
			// releases it.
			lock.release();
			return false;
		} catch (OverlappingFileLockException e) {
			return true;
		} catch (IOException e) {
			return true;
		}
	}

	/**
	 * Takes the lock on a file and holds it.
	 *
	 * @param create
	 *            whether a missing file is created; otherwise a missing file is not locked
	 * @return whether the lock was taken; false when another holder has it
	 */
	public static synchronized boolean lockFile(File file, boolean create) {
		// With create true, the "rw" open below creates a missing file.
		if (!create && !file.exists()) {
			return false;
		}
		// The canonical path makes different spellings of one file share a single map entry.
		String key = key(file);
		// A second lock by this program on the same file is refused rather than stacked.
		if (LOCKS.containsKey(key)) {
			return false;
		}
		RandomAccessFile access = null;
		try {
			access = new RandomAccessFile(file, "rw");
			FileLock lock = access.getChannel().tryLock();
			if (lock == null) {
				// Closing the RandomAccessFile also closes its channel.
				access.close();
				return false;
			}
			// On success the file stays open: the map entry owns the channel, and closing it would
			// drop the lock.
			LOCKS.put(key, lock);
			return true;
		} catch (IOException | OverlappingFileLockException e) {
			objLogger.error("File " + file + " cannot be locked", e);
			closeQuietly(access);
			return false;
		}
	}

	/**
	 * Releases a lock this program holds on a file.
	 *
	 * @param delete
	 *            whether the file is deleted once released
	 * @return whether a lock was released
	 */
	public static synchronized boolean unlockFile(File file, boolean delete) {
		// Removing the entry first means a failed release below still leaves the file unknown to
		// the map.
		FileLock lock = LOCKS.remove(key(file));
		if (lock == null) {
			return false;
		}
		try {
			lock.release();
			// Closing the channel also closes the file opened in lockFile.
			lock.channel().close();
		} catch (IOException e) {
			objLogger.error("Lock on " + file + " cannot be released", e);
		}
		if (delete) {
			// The file is deleted only after its lock is released; the result of delete is
			// ignored.
			file.delete();
		}
		return true;
	}

	private static String key(File file) {
		try {
			return file.getCanonicalPath();
		} catch (IOException e) {
			// When the canonical path cannot be resolved, the absolute path is the key, so such a
			// file may not match an entry made under its canonical path.
			return file.getAbsolutePath();
		}
	}

	private static void closeQuietly(RandomAccessFile access) {
		if (access != null) {
			try {
				access.close();
			} catch (IOException e) {
				objLogger.error("File cannot be closed", e);
			}
		}
	}
}
