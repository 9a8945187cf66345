/*
 * Builds a small zip holding a folder entry, a file under it and an entry named with "../". It
 * unpacks the zip into a themes folder through ZipExtractor.unzip, then checks that the file
 * arrives with its bytes and that nothing is written beside the themes folder.
 */
package com.calbevex.easytouch.pink.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipExtractorTest {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void themeZipIsUnpackedAndEntriesLeavingTheFolderAreSkipped() throws Exception {
		File zip = temp.newFile("theme.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// The bare folder entry carries no data, and unzip has to get past it without failing
		// before it reaches the file under it.
		out.putNextEntry(new ZipEntry("theme/"));
		out.putNextEntry(new ZipEntry("theme/float_button.png"));
		out.write("button".getBytes("UTF-8"));
		// Resolved against the themes folder, this name would land in the temporary root, which is
		// where the final assertion looks.
		out.putNextEntry(new ZipEntry("../escaped.txt"));
		out.write("outside".getBytes("UTF-8"));
		// Closing writes the zip's central directory, and without it the archive could not be read
		// back.
		out.close();
		File themes = temp.newFolder("themes");

		ZipExtractor.unzip(zip, themes.getPath());

		assertEquals("button", new String(Files.readAllBytes(new File(themes, "theme/float_button.png").toPath()), "UTF-8"));
		assertFalse(new File(temp.getRoot(), "escaped.txt").exists());
	}
}
