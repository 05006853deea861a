/* Stand-in for the app store's APK patcher, which cannot be had here: applies a bsdiff patch with jbsdiff. */
package com.tencent.yybsdk.apkpatch;

import io.sigpipe.jbsdiff.Patch;

import java.io.OutputStream;
import java.nio.file.Files;

public class ApkPatcher {
    /**
     * Writes the new APK by applying the patch to the old one; throws when it can't.
     */
    public void patch(PatchInfo info) throws Exception {
        byte[] old = Files.readAllBytes(info.oldApk.toPath());
        byte[] patch = Files.readAllBytes(info.patchFile.toPath());
        try (OutputStream out = Files.newOutputStream(info.newApk.toPath())) {
            Patch.patch(old, patch, out);
        }
    }
}
