/* Stand-in for the app store's APK patcher, which cannot be had here: applies a bsdiff patch with jbsdiff. */
package com.tencent.yybsdk.apkpatch;

import java.io.File;

/**
 * The old APK, the bsdiff patch to apply to it and the new APK to write.
 */
public class PatchInfo {
    public final File oldApk;
    public final File patchFile;
    public final File newApk;

    public PatchInfo(File oldApk, File patchFile, File newApk) {
        this.oldApk = oldApk;
        this.patchFile = patchFile;
        this.newApk = newApk;
    }
}
