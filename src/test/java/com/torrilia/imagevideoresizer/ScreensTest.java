/*
 * Checks the home screen and both resizer screens under Robolectric. open is the shared entry
 * point: it builds the home activity, taps one of its buttons, confirms that the started intent
 * names the expected class, then builds that screen from the same intent so its extras reach it.
 * The tests then check that each resizer hides its action bar, starts with Save disabled, asks for
 * the three media read permissions and fills seven banner slots, and that a fresh promo dialog
 * appears on every resume.
 */
package com.torrilia.imagevideoresizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.unity3d.services.banners.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Taps a home screen button and starts the activity that it asks for, as Android would. */
    static <T extends Activity> ActivityController<T> open(int button, Class<T> screen) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(button).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup runs create, start, postCreate, resume and visible, so the permission request and
        // promo dialog have already happened when it returns.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        shadowOf(controller.get()).clearNextStartedActivities(); // the permission request
        return controller;
    }

    @Test
    public void homeButtonsStartTheResizers() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getNextStartedActivity removes the intent it returns, so the second check can only pass
        // if the second tap starts the screen again.
        for (int tap = 0; tap < 2; tap++) {
            home.findViewById(R.id.image).performClick();
            assertEquals(ImageResizer.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.video).performClick();
        assertEquals(VideoResizer.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void resizerScreensOpenWithBannersAndSaveDisabled() {
        checkScreen(open(R.id.image, ImageResizer.class).get());
        checkScreen(open(R.id.video, VideoResizer.class).get());
    }

    private static void checkScreen(AppCompatActivity screen) {
        assertFalse(screen.getSupportActionBar().isShowing());
        assertFalse(screen.findViewById(R.id.save).isEnabled());
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}, request.requestedPermissions);
        // Each of the seven containers must hold exactly one BannerView; a second child would mean
        // the banner was added twice.
        for (int id : new int[]{R.id.adView1, R.id.adView2, R.id.adView3, R.id.adView4, R.id.adView5, R.id.adView6, R.id.adView7}) {
            LinearLayout container = screen.findViewById(id);
            assertEquals(1, container.getChildCount());
            assertTrue(container.getChildAt(0) instanceof BannerView);
        }
    }

    @Test
    public void promoDialogOnEveryResumeOpensItsLink() {
        ActivityController<VideoResizer> controller = open(R.id.video, VideoResizer.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The title shows which of two promo variants appeared, and the expected link is chosen to
        // match it.
        boolean premium = shadowOf(dialog).getTitle().toString().startsWith("Enjoy ad-free");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent link = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse(premium ? "https://play.google.com/store/apps/details?id=com.example.mediaeditor"
                : "https://play.google.com/store/apps/developer?id=Example+Developer"), link.getData());

        // Pausing and resuming must build a new dialog rather than re-show the old one, which the
        // identity check below confirms.
        controller.pause().resume();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != dialog && again.isShowing());
        // The negative button must close the new dialog once the looper has run.
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isShowing());
    }
}
