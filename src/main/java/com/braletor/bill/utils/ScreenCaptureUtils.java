/*
 * Captures the device screen as a Bitmap through the MediaProjection API. The constructor launches
 * the system consent screen and sizes an ImageReader to the default display, and the host activity
 * must forward its onActivityResult here so the grant is kept in a static field. startScreenShot
 * later builds the projection and a mirroring virtual display that renders into the reader's
 * surface, then polls the reader until a frame arrives and converts it to a Bitmap. The fields
 * mBitmap and count carry the result and the attempt count between the recursive capture calls,
 * and onDestroy releases the display and projection.
 */
package com.braletor.bill.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import java.nio.ByteBuffer;

public class ScreenCaptureUtils {
    // 截屏相关属性
    private VirtualDisplay mVirtualDisplay;
    private MediaProjectionManager mediaProjectionManager;
    /**
     * Only results with this request code are stored by onActivityResult, so the host must pass
     * its callback arguments through unchanged.
     */
    public static final int REQUEST_MEDIA_PROJECTION = 18;
    /**
     * Static, so a grant stored by one instance is seen by every instance and survives onDestroy,
     * letting setUpMediaProjection build a new projection from it.
     */
    private static Intent mResultData;
    private MediaProjection mMediaProjection;
    private ImageReader mImageReader;
    private int mScreenWidth;
    private int mScreenHeight;
    private WindowManager mWindowManager;
    private int mScreenDensity;
    private Bitmap mBitmap = null;
    private final Activity mActivity;
    /**
     * Shared by the recursive startCapture calls to bound how often the reader is polled.
     */
    private int count = 0;

    public ScreenCaptureUtils(Activity activity) {
        mActivity = activity;
        initScreenCapture();
    }

    @SuppressLint("NewApi")
    public void initScreenCapture() {
        // 获取MediaProjectionManager
        mediaProjectionManager = (MediaProjectionManager) mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The consent result arrives later through the activity, so no capture can succeed before
        // onActivityResult has been forwarded and has stored the intent.
        mActivity.startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
//        获取WindowManager
        mWindowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
//        获取设备密度
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        mScreenDensity = metrics.densityDpi;
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
//        初始化ImageReader信息
        mImageReader = ImageReader.newInstance(mScreenWidth, mScreenHeight, PixelFormat.RGBA_8888, 1);
    }

    /**
     * 截屏授权回调
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or unrelated result leaves any earlier grant in place.
        if (requestCode == REQUEST_MEDIA_PROJECTION && resultCode == Activity.RESULT_OK && data != null) {
            mResultData = data;
        }
    }

    public Bitmap startScreenShot() {
        Log.d("LogUtils", "startScreenShot");
        // Resets the retry budget so that every screenshot gets up to ten acquire attempts, and
        // the result, so that a failed one returns null and not the previous screenshot.
        count = 0;
        mBitmap = null;
        // Any exception from the capture chain, such as building the display while no projection
        // exists, releases the display and projection and yields null.
        try {
            startCapture();
        } catch (Exception e) {
            e.printStackTrace();
            onDestroy();
            Toast.makeText(mActivity, "截图失败,请重试", Toast.LENGTH_SHORT).show();
            return null;
        }

        // Null here means all ten attempts found no frame in the reader.
        if (mBitmap == null) {
            Log.d("LogUtils", "截图失败");
            Toast.makeText(mActivity, "截图失败,请重试", Toast.LENGTH_SHORT).show();
        }
        return mBitmap;
    }


    /**
     * The projection is created lazily on first use, and virtualDisplay returns early if a display
     * already exists.
     */
    public void startVirtual() {
        if (mMediaProjection != null) {
            virtualDisplay();
        } else {
            setUpMediaProjection();
            virtualDisplay();
        }
    }

    /**
     * 开启截屏
     *
     */
    @SuppressLint("NewApi")
    private Bitmap startCapture() {
        // Incremented before the check: call k sees count k and recurses only while k < 10, so the
        // tenth call is the last acquire attempt.
        count++;
        Log.d("LogUtils", "startCapture");
        Image image = mImageReader.acquireLatestImage();
        if (image == null) {
            // No frame is ready yet, so this attaches a virtual display, unless one is attached
            // already, and tries again. count caps this at ten attempts per screenshot.
            if(count < 10){
                startVirtual();
                // The return value is dropped because the result travels through the mBitmap
                // field.
                startCapture();
            }
        } else {
            int width = image.getWidth();
            int height = image.getHeight();
            final Image.Plane[] planes = image.getPlanes();
            final ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // Rows can be wider than the image, e.g. width 1080, pixelStride 4, rowStride 4352
            // gives padding 32, so the bitmap is 1080 + 32/4 = 1088 pixels wide to match the
            // buffer layout.
            int rowPadding = rowStride - pixelStride * width;
            mBitmap = Bitmap.createBitmap((width + rowPadding / pixelStride), height, Bitmap.Config.ARGB_8888);
            mBitmap.copyPixelsFromBuffer(buffer);
            // Crops the padded columns off, leaving exactly width by height.
            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, width, height);
            // Frees the reader's single image slot for the next frame.
            image.close();
        }
        return mBitmap;
    }

    @SuppressLint("NewApi")
    private void virtualDisplay() {
        if (mVirtualDisplay != null) {
            return;
        }
        // AUTO_MIRROR shows the default display's contents, so frames land in the reader's
        // surface; no callback or handler is given.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("screen-mirror", mScreenWidth, mScreenHeight, mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mImageReader.getSurface(), null, null);
    }

    @SuppressLint("NewApi")
    public void setUpMediaProjection() {
        if (mResultData != null) {
            // The same result code that onActivityResult required before storing the intent.
            mMediaProjection = getMediaProjectionManager().getMediaProjection(Activity.RESULT_OK, mResultData);
        }
    }

    @SuppressLint("NewApi")
    private MediaProjectionManager getMediaProjectionManager() {
        // 获取MediaProjectionManager
        return (MediaProjectionManager) mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }

    public void onDestroy() {
        try {
            stopVirtual();//释放虚拟相关资源
            tearDownMediaProjection();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    private void stopVirtual() {
        if (mVirtualDisplay == null) {
            return;
        }
        mVirtualDisplay.release();
        // Clearing the field lets the next startVirtual create a fresh display.
        mVirtualDisplay = null;
    }

    @SuppressLint("NewApi")
    private void tearDownMediaProjection() {
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
    }
}
