/*
 * Runs FileTools and FileNioTools in a JUnit temp directory. It covers the numbering of unique
 * file names, zip extraction that must stay inside its target folder, and recursive deletion that
 * must not follow a symbolic link. It also writes a zip file system, reopens it and searches it.
 */
package de.fendedor.ivi.common.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileToolsTest {

	@TempDir
	File dir;

	@Test
	void uniqueFilesAreNumberedBeforeTheExtension() throws IOException {
		File report = new File(dir, "report.txt");
		// The first call returns the name unchanged. The next call returns report-1, so the first
		// call must leave report.txt on disk, and each later call takes the next number.
		assertEquals(report, FileTools.createUniqueFile(report));
		assertEquals(new File(dir, "report-1.txt"), FileTools.createUniqueFile(report));
		assertEquals(new File(dir, "report-2.txt"), FileTools.createUniqueFile(report));
		// A name without an extension gets its number at the end.
		assertEquals(new File(dir, "README-1"), FileTools.createUniqueFile(FileTools.createUniqueFile(new File(dir, "README"))));
	}

	@Test
	void extractsZipEntriesButNoneOutsideTheTargetFolder() throws IOException {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			out.putNextEntry(new ZipEntry("sub/deep/a.txt"));
			out.write("inhalt".getBytes(StandardCharsets.UTF_8));
			// This entry's path leads out of the target folder, into dir itself.
			out.putNextEntry(new ZipEntry("../evil.txt"));
			out.write(1);
		}
		File target = new File(dir, "out");
		FileTools.extractZipFile(new ByteArrayInputStream(zip.toByteArray()), target);

		assertEquals("inhalt", FileTools.readTextFile(new File(target, "sub/deep/a.txt"), StandardCharsets.UTF_8));
		// Only the entry under sub/deep is written; the escaping entry does not appear beside the
		// target.
		assertFalse(new File(dir, "evil.txt").exists());
		assertTrue(FileTools.deleteDirectory(target));
		assertFalse(target.exists());
		// loadFile gives null, not an exception, for a missing file.
		assertNull(FileTools.loadFile(new File(dir, "missing.bin").getPath()));
	}

	@Test
	void deletingADirectoryLeavesTheTargetOfALinkInIt() throws IOException {
		File outside = new File(dir, "outside");
		Files.createDirectories(outside.toPath());
		File kept = new File(outside, "kept.txt");
		Files.write(kept.toPath(), new byte[] { 1 });
		File tree = new File(dir, "tree");
		Files.createDirectories(tree.toPath());
		// The link inside tree points to a directory outside it, so deleting tree must remove the
		// link and not the files it points to.
		Files.createSymbolicLink(new File(tree, "link").toPath(), outside.toPath());

		assertTrue(FileTools.deleteDirectory(tree));
		assertFalse(tree.exists());
		assertTrue(kept.exists());
	}

	@Test
	void zipFileSystemIsCreatedReopenedAndSearched() throws IOException {
		Path zip = dir.toPath().resolve("archive.zip");
		// true creates the archive; closing the file system writes the entries to archive.zip.
		try (FileSystem fs = FileNioTools.createZipFileSystem(zip, true)) {
			Files.createDirectories(fs.getPath("/a/b"));
			Files.write(fs.getPath("/a/b/data.bin"), new byte[] { 1, 2, 3 });
		}
		// false reopens the existing archive.
		try (FileSystem fs = FileNioTools.createFileSystemCreator(zip, false).createFileSystem()) {
			Path found = FileNioTools.findFirstFile(fs.getPath("/"), "data.bin");
			assertEquals("/a/b/data.bin", found.toString());
			assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(found));
			assertEquals(1, FileNioTools.findPathNames(fs.getPath("/"), "b", 10, true, false).size());
			// The only path named "b" is a directory, so findFirstFile, which just found a file,
			// returns null here.
			assertNull(FileNioTools.findFirstFile(fs.getPath("/"), "b"));
		}
	}
}
