/*
 * Checks PatchTask end to end with real files: jbsdiff makes a bsdiff patch from two byte strings,
 * and PatchTask applies it through ApkPatcher. The rebuilt file must equal the new bytes. A second
 * run whose old file does not exist must return without throwing and must leave no output file.
 */
package com.tencent.yybsdk.apkpatch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import io.sigpipe.jbsdiff.Diff;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class PatchTaskTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void appliesTheBsdiffPatchAndOnlyPrintsAFailure() throws Exception {
        // These need not be real APKs, since bsdiff works on any bytes.
        byte[] oldApk = "PK old classes.dex resources.arsc version 1".getBytes(StandardCharsets.UTF_8);
        byte[] newApk = "PK new classes.dex resources.arsc version 2 with more".getBytes(StandardCharsets.UTF_8);
        File oldFile = folder.newFile("old.apk");
        Files.write(oldFile.toPath(), oldApk);
        File patchFile = folder.newFile("update.patch");
        try (OutputStream out = new FileOutputStream(patchFile)) {
            Diff.diff(oldApk, newApk, out);
        }
        File newFile = new File(folder.getRoot(), "new.apk");

        new PatchTask(new ApkPatcher(), new PatchInfo(oldFile, patchFile, newFile)).run();
        assertArrayEquals(newApk, Files.readAllBytes(newFile.toPath()));

        File missing = new File(folder.getRoot(), "missing.apk");
        File none = new File(folder.getRoot(), "none.apk");
        // run is called on the test thread, so an exception escaping it for the missing input
        // would fail the test.
        new PatchTask(new ApkPatcher(), new PatchInfo(missing, patchFile, none)).run();
        assertFalse(none.exists());
    }
}
