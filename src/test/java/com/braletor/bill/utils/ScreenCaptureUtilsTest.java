/*
 * Checks under Robolectric that building a ScreenCaptureUtils on an activity starts an activity
 * for result with REQUEST_MEDIA_PROJECTION. It also checks that when no result is ever delivered,
 * startScreenShot returns null and shows the failure toast.
 */
package com.braletor.bill.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureUtilsTest {
    @Test
    public void asksForThePermissionAndFailsWithAToastWithoutIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenCaptureUtils capture = new ScreenCaptureUtils(activity);
        // The request is taken from the shadow's record of started-for-result activities, and the
        // test never feeds a result back for it.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ScreenCaptureUtils.REQUEST_MEDIA_PROJECTION, request.requestCode);

        assertNull(capture.startScreenShot());
        assertEquals("截图失败,请重试", ShadowToast.getTextOfLatestToast());
    }
}
