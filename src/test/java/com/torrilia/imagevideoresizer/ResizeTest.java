/*
 * Drives the two resizer screens end to end under Robolectric. Inputs are made by running the
 * ffmpeg program and reach the screen either as file URIs or as content URIs served through a
 * narrow pipe. Results are checked by decoding or probing the files written under
 * Documents/Resized_media in external storage. The helpers split the flow: pick answers the
 * pending document picker, serve fakes a provider, and save fills in the size and the name dialog,
 * then waits for a toast. The tests need ffmpeg and ffprobe on the path.
 */
package com.torrilia.imagevideoresizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResizeTest {

    /**
     * The exact toast shown after a successful save, compared whole against what save returns.
     */
    private static final String SUCCESS = "Success, find the file inside DOCUMENTS/Resized_media";

    /** Makes an input file with the given extension by running ffmpeg with the given arguments. */
    private static File ffmpeg(String extension, String... arguments) throws IOException, InterruptedException {
        // A fresh temp directory per call means two inputs with the same extension never collide.
        File out = new File(Files.createTempDirectory("in").toFile(), "in" + extension);
        List<String> command = new ArrayList<>(List.of("ffmpeg", "-v", "error"));
        command.addAll(Arrays.asList(arguments));
        // ffmpeg takes the output path last, after all input and encoding arguments.
        command.add(out.getPath());
        // inheritIO passes ffmpeg's error messages to the test console, and a nonzero exit fails
        // the test here rather than later on a missing file.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
        return out;
    }

    private static File output(String name) {
        // Resolves under Robolectric's external storage; an empty name gives the folder itself,
        // which the rejection test uses to create it.
        return new File(Environment.getExternalStorageDirectory(), "Documents/Resized_media/" + name);
    }

    private static void pick(Activity screen, Uri uri) {
        // getNextStartedActivityForResult removes the pending picker request, so each pick answers
        // one earlier tap on Choose.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Serves bytes at a content URI with no DATA column, through a pipe that never reports more than 16 bytes available. */
    private static void serve(Activity screen, Uri uri, byte[] bytes) throws IOException {
        // The writer is filled from its own thread: the pipe's buffer holds only 16 bytes, so
        // writing everything on the test thread would block before the screen ever reads.
        PipedOutputStream writer = new PipedOutputStream();
        // With no DATA column the screen gets no file path and must read the bytes through the
        // stream.
        shadowOf(screen.getContentResolver()).setCursor(uri, row(null));
        // The 16-byte buffer forces the reader to loop; code that trusted one available() or
        // read() call would get a short copy.
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new PipedInputStream(writer, 16));
        new Thread(() -> {
            // try-with-resources closes the writer after the last byte, which is what gives the
            // reader end of stream.
            try (writer) {
                writer.write(bytes);
            } catch (IOException e) {
                // This is thrown on the writer thread only, so it never fails the test method
                // directly.
                throw new UncheckedIOException(e);
            }
        }).start();
    }

    /** Types the size, taps Save, and if the name dialog shows, fills it in and taps OK; gives the toast. */
    private static String save(Activity screen, String width, String height, String name, int extension) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.width)).setText(width);
        ((EditText) screen.findViewById(R.id.height)).setText(height);
        // The toast count before the tap tells whether Save answered at once with a toast or
        // opened the name dialog.
        int toasts = ShadowToast.shownToastCount();
        screen.findViewById(R.id.save).performClick();
        if (ShadowToast.shownToastCount() == toasts) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Enter output filename", shadowOf(dialog).getTitle());
            // Picks the output format by its position in the dialog's list: in these tests 0 gives
            // .jpg for images and .mkv for video, and 1 gives .png.
            shadowOf(dialog).clickOnItem(extension);
            ((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0)).setText(name);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs the OK click's posted work; if no toast follows, a conversion is running
            // in the background and the dialog must stay open.
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowToast.shownToastCount() == toasts) {
                // Converting: the dialog stays with OK disabled and its progress bar shown.
                assertTrue(dialog.isShowing());
                assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
                // Child 1 of the dialog's view is the progress bar; child 0 is the name field.
                assertEquals(View.VISIBLE, ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1).getVisibility());
            }
        }
        // Polls every 20 ms, idling the main looper so the background conversion's toast can be
        // posted, and gives up after 60 seconds; a timeout is not reported here but shows up as a
        // wrong toast in the caller's check.
        for (long end = System.currentTimeMillis() + 60000; ShadowToast.shownToastCount() == toasts && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Every save, good or bad, must leave the warn text empty.
        assertEquals("", ((TextView) screen.findViewById(R.id.warn)).getText().toString());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void pickedImageIsShownAndSavedResized() throws Exception {
        // lavfi's color source makes a solid 64x48 frame, and -frames:v 1 writes a single image.
        File image = ffmpeg(".png", "-f", "lavfi", "-i", "color=red:size=64x48", "-frames:v", "1");
        ImageResizer screen = ScreensTest.open(R.id.image, ImageResizer.class).get();
        screen.findViewById(R.id.choose).performClick();
        Intent picker = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        // Answering with a file URI, the screen must show the source size: 64 in ss and 48 in to.
        pick(screen, Uri.fromFile(image));
        assertEquals("64", ((TextView) screen.findViewById(R.id.ss)).getText().toString());
        assertEquals("48", ((TextView) screen.findViewById(R.id.to)).getText().toString());
        assertTrue(screen.findViewById(R.id.save).isEnabled());

        // Halving both sides to 32x24 with format 0 must produce small.jpg, which is decoded back
        // to check its size.
        assertEquals(SUCCESS, save(screen, "32", "24", "small", 0));
        Bitmap saved = BitmapFactory.decodeFile(output("small.jpg").getPath());
        assertEquals(32, saved.getWidth());
        assertEquals(24, saved.getHeight());
    }

    @Test
    public void pickedVideoContentIsCopiedSavedResizedAndCleanedUp() throws Exception {
        // A one-second clip at 5 frames per second gives five 64x48 frames.
        File video = ffmpeg(".mp4", "-f", "lavfi", "-i", "testsrc=size=64x48:rate=5", "-t", "1", "-pix_fmt", "yuv420p");
        VideoResizer screen = ScreensTest.open(R.id.video, VideoResizer.class).get();
        Uri uri = Uri.parse("content://com.example.documents/document/video%3A42");
        serve(screen, uri, Files.readAllBytes(video.toPath()));
        screen.findViewById(R.id.choose).performClick();
        assertEquals("video/*", shadowOf(screen).peekNextStartedActivityForResult().intent.getType());
        pick(screen, uri);
        // The streamed bytes must be copied into app storage under media and match the source
        // exactly, which the 16-byte pipe turns into a test of the copy loop.
        File copy = new File(screen.getFilesDir(), "media/mediavideo3A42");
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(copy.toPath()));
        // Robolectric's VideoView never prepares real media, so the test calls the prepared
        // listener itself with a player reporting 64x48.
        shadowOf((VideoView) screen.findViewById(R.id.video)).getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return 64;
            }

            @Override
            public int getVideoHeight() {
                return 48;
            }
        });
        assertEquals("64", ((TextView) screen.findViewById(R.id.ss)).getText().toString());
        assertEquals("48", ((TextView) screen.findViewById(R.id.to)).getText().toString());

        assertEquals(SUCCESS, save(screen, "32", "24", "clip", 0));
        // ffprobe prints each stream's width and height as unlabelled CSV, so a single video
        // stream reads 32,24.
        Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=width,height", "-of", "csv=p=0", output("clip.mkv").getPath()).start();
        assertEquals("32,24", new String(probe.getInputStream().readAllBytes()).trim());
        // The copied input must be deleted once the save ends, leaving the media folder empty.
        assertEquals(0, new File(screen.getFilesDir(), "media").list().length);
    }

    @Test
    public void saveRejectsBadSizeEmptyOrTakenNameAndReportsFailure() throws Exception {
        File image = ffmpeg(".png", "-f", "lavfi", "-i", "color=blue:size=20x10", "-frames:v", "1");
        ImageResizer screen = ScreensTest.open(R.id.image, ImageResizer.class).get();
        screen.findViewById(R.id.choose).performClick();
        // Cancelling must leave Save disabled; peek leaves the request queued, so the later pick
        // answers this same request.
        shadowOf(screen).receiveResult(shadowOf(screen).peekNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(screen.findViewById(R.id.save).isEnabled());
        // Robolectric decodes any bytes as an image by default; turning that off makes the text
        // bytes fail to decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Uri text = Uri.parse("content://com.example.documents/document/image%3A1");
        serve(screen, text, "not an image".getBytes());
        pick(screen, text);
        assertEquals("Could not open the selected image", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.findViewById(R.id.save).isEnabled());
        Uri uri = Uri.parse("content://com.example.documents/document/image%3A2");
        serve(screen, uri, Files.readAllBytes(image.toPath()));
        // A new tap queues a fresh picker request for the next pick to answer.
        screen.findViewById(R.id.choose).performClick();
        pick(screen, uri);
        assertEquals("20", ((TextView) screen.findViewById(R.id.ss)).getText().toString());

        // An empty width is rejected with its own toast.
        assertEquals("Invalid width or height specified", save(screen, "", "10", "x", 1));
        assertEquals("Please enter a valid output filename", save(screen, "10", "10", "", 1));
        // Creating taken.png first makes the save refuse to overwrite it; mkdirs builds the
        // folder, since output("") is the folder.
        assertTrue(output("").mkdirs() && output("taken.png").createNewFile());
        assertEquals("Output file path already exists", save(screen, "10", "10", "taken", 1));
        // A 99999 by 99999 target must make the conversion fail and leave no big.png behind.
        assertEquals("Conversion failed", save(screen, "99999", "99999", "big", 1));
        assertFalse(output("big.png").exists());

        // The last name dialog still exists after the failed save, so its name field is reused to
        // test the input filter directly.
        EditText name = (EditText) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
        name.setText("my.photo/1");
        // The filter drops every character that is not a letter or digit, so my.photo/1 becomes
        // myphoto1.
        assertEquals("myphoto1", name.getText().toString());
        // An InputFilter returning null means the source is kept unchanged, so all-alphanumeric
        // text passes as it is.
        assertNull(new ImageResizer.AlphaNumericInputFilter().filter("ab1", 0, 3, null, 0, 0));
    }

    @Test
    public void realFilePathOfUri() {
        Context context = RuntimeEnvironment.getApplication();
        // A null URI gives null.
        assertNull(ImageResizer.getRealFilePath(context, null));
        // A URI with no scheme is returned as its path.
        assertEquals("/sdcard/a.png", ImageResizer.getRealFilePath(context, Uri.parse("/sdcard/a.png")));
        Uri uri = Uri.parse("content://com.example.documents/document/image%3A7");
        // For a content URI, the DATA column of the provider's row gives the path.
        shadowOf(context.getContentResolver()).setCursor(uri, row("/sdcard/DCIM/b.png"));
        assertEquals("/sdcard/DCIM/b.png", ImageResizer.getRealFilePath(context, uri));
        // Other schemes, such as https, give null.
        assertNull(ImageResizer.getRealFilePath(context, Uri.parse("https://example.com/c.png")));
    }

    /** A provider's one-row answer: its DATA column holds path, or it has no DATA column when path is null. */
    private static BaseCursor row(String path) {
        // getColumnIndex answers 0 for any column name when a path is given, and close does
        // nothing, so the cursor may be read again.
        return new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return path == null ? -1 : 0;
            }

            @Override
            public String getString(int index) {
                return path;
            }

            @Override
            public void close() {
            }
        };
    }
}
