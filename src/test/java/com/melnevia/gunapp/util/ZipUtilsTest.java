/*
 * Writes a small zip into a temporary folder, unpacks it there with ZipUtils.unpackZip, and checks
 * that a file entry, a folder entry and a file nested in a folder all land on disk.
 */
package com.melnevia.gunapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void unpacksFilesAndFolderEntries() throws Exception {
		// The archive and its unpacked contents share this folder, and the folder path is passed
		// apart from the archive name.
		String path = folder.getRoot().getAbsolutePath() + "/";
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path + "weapon.zip"))) {
			zip.putNextEntry(new ZipEntry("Colt1911.xml"));
			zip.write("<weapon/>".getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("sounds/"));
			// No entry names the images folder itself, so this checks that unpacking makes the
			// parent folder of a nested file.
			zip.putNextEntry(new ZipEntry("images/shot.png"));
			zip.write(new byte[] { 1, 2, 3 });
		}

		// The try block has already closed the stream, which writes the zip's central directory,
		// so the archive is complete before it is read.
		ZipUtils.unpackZip(path, "weapon.zip");

		assertEquals("<weapon/>", new String(Files.readAllBytes(new File(path, "Colt1911.xml").toPath()), StandardCharsets.UTF_8));
		assertTrue(new File(path, "sounds").isDirectory());
		assertEquals(3, new File(path, "images/shot.png").length());
	}
}
