/*
 * Plays one session of the game's side against a real activity, with a RecordingGame that prints
 * each listener call and plugin event. It opens the login dialog and taps view 1, sends an order
 * as event 1106, sends the back key as event -10 to raise the exit dialog, taps the continue
 * option, then logs out and unregisters.
 */
package com.braletor.bill;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.braletor.bill.vi.ExitView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The example: plays the game's part under Robolectric and prints what comes back. It asserts
 * nothing; run it with mvn -q test -Dtest=GameExample.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    @Test
    public void playTheGame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingGame game = new RecordingGame(activity, true);

        System.out.println("-- login(): the login dialog");
        game.manager.login();
        // Robolectric's ShadowDialog returns the dialog that login() showed most recently.
        Dialog loginDialog = ShadowDialog.getLatestDialog();
        System.out.println("login dialog showing: " + loginDialog.isShowing());
        System.out.println("-- tap on QQ");
        // View id 1 is the button the tests treat as QQ login.
        loginDialog.findViewById(1).performClick();

        System.out.println("-- 1106: an order");
        game.send(1106, "{\"iap_id\":\"gem_60\",\"order_id\":\"A1001\",\"server_id\":\"3\",\"real_currency_amount\":6}");
        // Runs what was posted to the main looper, so events sent with postEvent while handling
        // the order reach the game before the next step.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("-- -10: the back key");
        game.send(-10, null);
        Dialog exitDialog = ShadowDialog.getLatestDialog();
        System.out.println("exit dialog showing: " + exitDialog.isShowing());
        System.out.println("-- tap on 继续玩");
        exitDialog.findViewById(ExitView.CONTINUE_VIEW_ID).performClick();
        // Prints whether the dialog closed after the continue option was tapped.
        System.out.println("exit dialog showing after the choice: " + exitDialog.isShowing());

        System.out.println("-- logout()");
        game.manager.logout();
        // The bus is a shared singleton, so both the game and the manager are taken off it here.
        game.close();
    }
}
