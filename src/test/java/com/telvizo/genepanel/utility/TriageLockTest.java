/*
 * Checks SCFileLock's locking within this JVM and against another process. The first test takes a
 * lock, tries to take it again and then releases it, using a file named the way the triage frame
 * names its lock. The second test starts a small Java program that holds an OS lock on the file
 * until its standard input closes. The lock is free again only after that process has ended.
 */
package com.telvizo.genepanel.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The lock a triage view takes on its job folder's lock file (SureCallTriageFrame: lockFile when
 * the file is not locked, unlockFile with delete on close): refused to anyone else while held.
 */
public class TriageLockTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aTriageLockIsRefusedToASecondTakerUntilReleased() {
		// The name is built from this host's name, and the file does not exist yet, so it is
		// reported as unlocked.
		File lock = new File(tmp.getRoot(), "TriageOpenedBy" + PipelineUtil.getLocalHostName() + ".lock");
		assertFalse(SCFileLock.isFileLocked(lock));

		assertTrue(SCFileLock.lockFile(lock, true));
		assertTrue(SCFileLock.isFileLocked(lock));
		// A second take of a lock already held is refused, even from the same process.
		assertFalse(SCFileLock.lockFile(lock, true));

		// Unlocking with true also deletes the lock file.
		assertTrue(SCFileLock.unlockFile(lock, true));
		assertFalse(lock.exists());
	}

	@Test
	public void aLockFileAnotherViewerHoldsCannotBeTakenUntilThatViewerEnds() throws Exception {
		File lock = tmp.newFile("TriageOpenedByother.lock");
		File holder = new File(tmp.getRoot(), "Holder.java");
		// The java launcher runs the holder as a single source file, and the holder prints "held"
		// only after the lock is taken, so reading that line is the signal that the lock is now
		// held.
		FileUtils.writeStringToFile(holder, "public class Holder { public static void main(String[] a) throws Exception {"
				+ " try (java.io.RandomAccessFile f = new java.io.RandomAccessFile(a[0], \"rw\")) {"
				+ " f.getChannel().lock(); System.out.println(\"held\"); System.in.read(); } } }", StandardCharsets.UTF_8);
		Process viewer = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				holder.getPath(), lock.getPath()).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(viewer.getInputStream(), StandardCharsets.UTF_8));
		assertEquals("held", out.readLine());

		assertTrue(SCFileLock.isFileLocked(lock));
		assertFalse(SCFileLock.lockFile(lock, true));

		// Closing the holder's input ends its read, and it releases the lock as it exits; waitFor
		// makes sure it has exited before the lock is taken again.
		viewer.getOutputStream().close();
		viewer.waitFor();
		assertTrue(SCFileLock.lockFile(lock, true));
		SCFileLock.unlockFile(lock, true);
	}
}
