/*
 * Wraps one patch job as a Runnable: run passes the stored info to the patcher and prints any
 * exception instead of throwing it.
 */
package com.tencent.yybsdk.apkpatch;

class PatchTask implements Runnable {

	private PatchInfo info;
	final ApkPatcher patcher;

	/**
	 * patch任务
	 * 
	 * @param info
	 *            patch信息
	 */
	PatchTask(ApkPatcher patcher, PatchInfo info) {
		this.patcher = patcher;
		this.info = info;
	}

	@Override
	public void run() {
		try {
			patcher.patch(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
