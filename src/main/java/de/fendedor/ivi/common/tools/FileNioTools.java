/*
 * Opens NIO file systems through the installed provider for a given scheme, mainly zip archives
 * through the "jar" provider, and searches directory trees for entries with an exact name.
 * createFileSystemCreator wraps createZipFileSystem in a FileSystemCreator, so the archive is
 * opened only when the callback is called. findPathNames walks the tree depth-first and collects
 * matches until maxCount is reached; findFirstFile uses it to find a single regular file.
 */
package de.fendedor.ivi.common.tools;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.ProviderNotFoundException;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.spi.FileSystemProvider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

public class FileNioTools {
	public static FileSystem newFileSystem(String scheme, Path path, Map<String, ?> env)
			throws IOException {
		// The scheme is matched without regard to case, and the first matching provider is used.
		for (FileSystemProvider provider : FileSystemProvider.installedProviders()) {
			if (scheme.equalsIgnoreCase(provider.getScheme())) {
				return provider.newFileSystem(path, env);
			}
		}
		throw new ProviderNotFoundException("Provider \"" + scheme + "\" not found");
	}

	public static FileSystemCreator createFileSystemCreator(final Path path, final boolean create) {
		return new FileSystemCreator() {
			@Override
			public FileSystem createFileSystem() throws IOException {
				return createZipFileSystem(path, create);
			}
		};

	}

	public static FileSystem createZipFileSystem(Path path, boolean create) throws IOException {

		Map<String, String> env = new HashMap<String, String>();

		if (create) {
			// With "create" set, the zip provider makes a new archive if the path does not exist;
			// otherwise the map stays empty.
			env.put("create", "true");
		}
		return newFileSystem("jar", path, env);
	}

	public static Path findFirstFile(Path root, final String name) {
		// Matches files only, never directories, and returns null when nothing matches.
		List<Path> found = findPathNames(root, name, 1, false, true);
		if (found.size() > 0) {
			return found.get(0);
		}
		return null;
	}

	public static List<Path> findPathNames(Path root, final String name, final int maxCount, final boolean dirs, final boolean files) {

		final List<Path> paths = new ArrayList<>();

		try {
			Files.walkFileTree(root, new FileVisitor<Path>() {
				@Override
				public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
					// A root path has no file name, so getFileName() returns null for it.
					if (dirs && dir.getFileName() != null && name.equals(dir.getFileName().toString())) {
						paths.add(dir);
					}
					// Every callback returns TERMINATE once the list holds maxCount entries, so
					// with maxCount 2 the walk stops right after the second match.
					return (paths.size() < maxCount) ? FileVisitResult.CONTINUE : FileVisitResult.TERMINATE;
				}

				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
					if (files && name.equals(file.getFileName().toString())) {
						paths.add(file);
					}
					return (paths.size() < maxCount) ? FileVisitResult.CONTINUE : FileVisitResult.TERMINATE;
				}

				@Override
				public FileVisitResult visitFileFailed(Path file, IOException exc) {
					// An unreadable entry is skipped, and the walk goes on.
					return (paths.size() < maxCount) ? FileVisitResult.CONTINUE : FileVisitResult.TERMINATE;
				}

				@Override
				public FileVisitResult postVisitDirectory(Path dir, IOException exc) {
					return (paths.size() < maxCount) ? FileVisitResult.CONTINUE : FileVisitResult.TERMINATE;
				}

			});
		} catch (IOException e) {
			// An IOException from the walk is only logged, and the matches found so far are
			// returned.
			LoggerFactory.getLogger(FileTools.class).error("Fehler bei durchsuchen des Pfadbaumes", e);
		}
		return paths;
	}

}
