/*
 * Tests that ManifestPackageExporter adds to Export-Package the packages found under a generated
 * source folder. It drops packages that are no longer present only when removal is turned on. The
 * manifest is a temporary file that is read back after each update.
 */
package com.mia.studio.common.core.internal.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ManifestPackageExporterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File manifest;

	/**
	 * Reads the Export-Package header from disk, so it must run after the manifest field is set
	 * and after update has written the file.
	 */
	private String exports() throws Exception {
		return new Manifest(Files.newInputStream(manifest.toPath())).getMainAttributes().getValue("Export-Package");
	}

	@Test
	public void exportsTheGeneratedPackages() throws Exception {
		// Lays out two packages under the source root: a/b with an empty Java file, and a/c with
		// only a package-info.java.
		File src = tmp.newFolder("miaStudio", "generated", "src");
		new File(src, "a/b").mkdirs();
		Files.write(new File(src, "a/b/Rules.java").toPath(), new byte[0]);
		new File(src, "a/c").mkdirs();
		Files.write(new File(src, "a/c/package-info.java").toPath(), new byte[0]);
		manifest = tmp.newFile("MANIFEST.MF");
		// no line end after the last header: it must not be lost
		Files.write(manifest.toPath(), ("Manifest-Version: 1.0\nBundle-SymbolicName: p;singleton:=true\n"
				+ "Export-Package: old.pkg;version=\"1.0\"").getBytes(StandardCharsets.UTF_8));

		// The exporter takes the manifest file and the list of source roots, and update writes the
		// result back to that file.
		ManifestPackageExporter exporter = new ManifestPackageExporter(manifest, Collections.singletonList(src));
		exporter.setRemoveMissingPackages(false);
		exporter.update();
		// a.b is added (a.c holds only package-info.java), the kept entry keeps its attributes
		assertEquals("old.pkg;version=\"1.0\",a.b", exports());

		// With removal on, old.pkg, which has no folder under src, is dropped, while the other
		// headers survive the rewrite.
		exporter.setRemoveMissingPackages(true);
		exporter.update();
		assertEquals("a.b", exports());
		assertTrue(new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8).contains("singleton:=true"));
	}
}
