/*
 * Lets the user pick a video, previews it looping with its pixel size, and re-encodes it with
 * FFmpeg's scale filter into Documents/Resized_media under a chosen name and container extension.
 * A pick arrives in onActivityResult under request code 100. It is turned into a readable file
 * path, either directly or by copying the stream into files/media. Only then is the export button
 * enabled and bound to that path. Conversion runs on a worker thread and reports back on the UI
 * thread, which also empties files/media. Unity Ads banners, an interstitial and a rewarded ad are
 * loaded around this flow, and each resume shows a promotional dialog.
 */
package com.torrilia.imagevideoresizer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;
import com.torrilia.imagevideoresizer.databinding.ActivityMainBinding;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;
import java.util.Random;

public class VideoResizer extends AppCompatActivity {

    /**
     * Disabled in onCreate and enabled only once a pick resolves to a path; each successful pick
     * replaces its click listener with one bound to the new video.
     */
    Button export;
    /**
     * Status line set to the do-not-close warning when a conversion starts and cleared on the UI
     * thread when it ends, whatever the outcome.
     */
    TextView warn;
    /**
     * One listener shared by all seven banners; it only prints whether the loaded banner is shown,
     * or the load error message.
     */
    private final BannerView.IListener bannerListener = new BannerView.IListener() {
        @Override
        public void onBannerLoaded(BannerView bannerView) {

            System.out.println(bannerView.isShown());
        }

        @Override
        public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {

            System.out.println(bannerErrorInfo.errorMessage);
        }

        @Override
        public void onBannerClick(BannerView bannerView) {

        }

        @Override
        public void onBannerLeftApplication(BannerView bannerView) {

        }
    };
    /**
     * Shows the rewarded placement as soon as it loads; the load is requested from the export OK
     * handler just before the conversion thread starts.
     */
    private final IUnityAdsLoadListener loadListenerReward = new IUnityAdsLoadListener() {

        @Override
        public void onUnityAdsAdLoaded(String placementId) {

            UnityAds.show(VideoResizer.this, "Rewarded_Android",
                    new UnityAdsShowOptions(), null);

        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {

            Log.e("UnityAdsExample", "Unity Ads failed to load ad for " + placementId + " with error: [" + error + "] " + message);

        }
    };
    /**
     * Shows the interstitial as soon as it loads; it is requested once, from the SDK
     * initialization callback.
     */
    private final IUnityAdsLoadListener loadListenerInter = new IUnityAdsLoadListener() {

        @Override
        public void onUnityAdsAdLoaded(String placementId) {


            UnityAds.show(VideoResizer.this, "Interstitial_Android",
                    new UnityAdsShowOptions(), null);

        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {

            Log.e("UnityAdsExample", "Unity Ads failed to load ad for " + placementId + " with error: [" + error + "] " + message);

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Ad loading happens only inside the initialization completion callback, so when
        // initialization fails nothing but a printed error follows, and the picker and export flow
        // still work.
        super.onCreate(savedInstanceState);
        com.torrilia.imagevideoresizer.databinding.ActivityMainBinding binding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        UnityAds.initialize(getApplicationContext(), "YOUR_UNITY_GAME_ID", false, new IUnityAdsInitializationListener() {

            @Override
            public void onInitializationComplete() {


                UnityAds.load("Interstitial_Android", loadListenerInter);

                // Each container id gets its own freshly built 300x50 BannerView, since one view
                // instance can only be attached to a single parent.
                int[] adViewIds = new int[]{R.id.adView1, R.id.adView2, R.id.adView3, R.id.adView4, R.id.adView5, R.id.adView6, R.id.adView7};

                for (int adViewId : adViewIds) {
                    BannerView bannerView = new BannerView(VideoResizer.this, "Banner_Android", new UnityBannerSize(300, 50));

                    // Load content to the banner with the load() API call.
                    bannerView.load();
                    bannerView.setListener(bannerListener);
                    LinearLayout layout = findViewById(adViewId);
                    layout.addView(bannerView);


                }

            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {

                System.out.println(error.toString() + "  " + message);
            }
        });
        // Throws if the activity's theme provides no action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();
        warn = findViewById(R.id.warn);

        // On API 30 and above, the three media read permissions are checked. They are requested
        // only on 33 and above; on 30 to 32, READ_EXTERNAL_STORAGE is requested instead. Below 30,
        // WRITE_EXTERNAL_STORAGE is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_DENIED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}, 101);
                } else {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);

                    }
                }
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            }
        }

        export = findViewById(R.id.save);
        // Stays disabled until onActivityResult has a usable path, so export can never run without
        // a source video.
        export.setEnabled(false);
        Button button = findViewById(R.id.choose);

        button.setOnClickListener(v -> {
            // OPEN_DOCUMENT with CATEGORY_OPENABLE limits the picker to items that openInputStream
            // can read, which the copy fallback depends on; code 100 is the one onActivityResult
            // checks.
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("video/*");
            startActivityForResult(intent, 100);

        });

    }

    /**
     * Runs on every resume, including right after onCreate and on return from the picker or an ad.
     * nextInt(2) yields 0 or 1, and that index selects matching entries from messages, details and
     * urls, so the three arrays must keep the same order and at least two entries.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Random rand = new Random();
        String[] messages = new String[]{"Enjoy ad-free experience and support the developers plus get all tools at one place", "Discover more apps"};
        String[] details = new String[]{"Press OK to purchase premium", ""};
        int selected = rand.nextInt(2);
        String[] urls = new String[]{"https://play.google.com/store/apps/details?id=com.example.mediaeditor", "https://play.google.com/store/apps/developer?id=Example+Developer"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(messages[selected]).setMessage(details[selected]).setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss()).setPositiveButton("OK", (dialog, which) -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urls[selected])));
            dialog.dismiss();
        }).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultcode, Intent data) {
        super.onActivityResult(requestCode, resultcode, data);
        // Ignores cancelled picks, other request codes and a null result Intent.
        if (resultcode == RESULT_OK && requestCode == 100 && (data != null)) {
            Uri uri = data.getData();
            // Null here means the provider exposed no file path for the Uri, which triggers
            // copying the stream into app storage.
            String filePath = getRealFilePath(this, uri);
            if (filePath == null) {
                // No direct path available: copy the content into app storage
                try (InputStream inputStream = getContentResolver().openInputStream(uri)) {
                    byte[] inputdata = new byte[8192];
                    // mkdirs returns false when the directory already exists; the result is only
                    // printed, so an existing directory is not treated as an error.
                    System.out.println(new File(getFilesDir().getPath() + File.separator + "media").mkdirs());
                    // Index of the text after the last separator in the Uri string. For example, a
                    // Uri ending in "document/video%3A42" yields "video%3A42", which preprocess
                    // turns into "mediavideo3A42".
                    int index = uri.toString().split(File.separator).length - 1;
                    try (FileOutputStream outputStream = new FileOutputStream(getFilesDir().getPath() + File.separator + "media" + File.separator + preprocess(uri.toString().split(File.separator)[index]))) {
                        // Read to the end, as available() may report less than the whole video.
                        int read;
                        while ((read = inputStream.read(inputdata)) != -1) outputStream.write(inputdata, 0, read);
                    }
                    // Must build exactly the same path that the stream was written to above,
                    // otherwise FFmpeg would be handed a file that does not exist.
                    filePath = getFilesDir().getPath() + File.separator + "media" + File.separator + preprocess(uri.toString().split(File.separator)[index]);
                } catch (IOException e) {
                    // filePath stays null on failure, so the preview and export setup below is
                    // skipped and the toast is the only feedback.
                    e.printStackTrace();
                    Toast.makeText(VideoResizer.this, "Could not open the selected video", Toast.LENGTH_LONG).show();
                }
            }

            if (filePath != null) {
                // Final copy of the path so the export and conversion lambdas can capture it.
                final String videoPath = filePath;

                // Built once per pick and holding the filename field and progress bar; every
                // export dialog for this pick reuses this same layout instance.
                LinearLayout layout = new LinearLayout(this);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                EditText editText = new EditText(this);
                editText.setPadding(0, 0, 0, 0);
                editText.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                editText.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                editText.setHint("Enter output filename");
                ArrayList<InputFilter> inputfilters = new ArrayList<>(Arrays.asList(editText.getFilters()));
                // Inserted at index 0 so it runs before the field's existing filters; the name can
                // then contain no separator or dot, which the path building at export relies on.
                inputfilters.add(0, new AlphaNumericInputFilter());
                editText.setFilters(inputfilters.toArray(new InputFilter[inputfilters.size()]));
                layout.addView(editText);
                CharSequence[] chosenExtension = new CharSequence[]{".mp4"};
                // Index 1 must stay ".mp4" to agree with chosenExtension's start value and the
                // preselected item in the export dialog.
                CharSequence[] extensions = new CharSequence[]{".mkv", ".mp4", ".webm", ".mov"};
                findViewById(R.id.imageView).setVisibility(View.GONE);
                VideoView video = findViewById(R.id.video);
                video.setVisibility(View.VISIBLE);
                video.setVideoURI(uri);
                video.start();
                // Once prepared, the source width and height go into the ss and to views, and
                // playback loops while the user fills in the export settings.
                video.setOnPreparedListener(mediaPlayer -> {
                    video.setMediaController(new MediaController(this));
                    ((TextView) findViewById(R.id.ss)).setText(Integer.toString(mediaPlayer.getVideoWidth()));
                    ((TextView) findViewById(R.id.to)).setText(Integer.toString(mediaPlayer.getVideoHeight()));
                    mediaPlayer.setLooping(true);

                });

                // Indeterminate spinner, hidden until OK starts a conversion and hidden again when
                // the session ends.
                ProgressBar progressBar = new ProgressBar(this);
                progressBar.setIndeterminate(true);
                layout.addView(progressBar);
                progressBar.setVisibility(View.GONE);
                export.setEnabled(true);
                export.setOnClickListener(view -> {
                    try {
                        // Parsing only validates; the raw text itself goes into the scale filter
                        // later. For example, "1280" and "720" become "scale=1280:720". A value
                        // such as "-1" also parses and passes through unchanged.
                        Integer.parseInt(((EditText) findViewById(R.id.width)).getText().toString());
                        Integer.parseInt(((EditText) findViewById(R.id.height)).getText().toString());
                    } catch (NumberFormatException e) {
                        Toast.makeText(VideoResizer.this, "Invalid width or height specified", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The layout holding the name field and progress bar is reused for every
                    // dialog. The dismiss listener detaches it from its parent so it can be
                    // attached again on the next click. chosenExtension[0] starts as ".mp4",
                    // matching the preselected index 1, so an untouched choice still gives ".mp4".
                    // chosenExtension is a one-element array so the click lambda can assign to it.
                    // OK gets its listener after show(), so the dialog stays open while a conversion runs.
                    AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Enter output filename").setView(layout).setSingleChoiceItems(extensions, 1, (choiceDialog, which) -> chosenExtension[0] = extensions[which]).setCancelable(false).setPositiveButton("ok", null).show();
                    dialog.setOnDismissListener(dismissed -> ((ViewGroup) layout.getParent()).removeView(layout));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(okView -> {
                        // An empty name closes the dialog instead of keeping it open, so the user
                        // must press export again.
                        if (editText.getText().toString().equals("")) {
                            Toast.makeText(this, "Please enter a valid output filename", Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                            return;
                        }
                        if ((new File(Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DOCUMENTS + File.separator + "Resized_media" + File.separator + editText.getText().toString().split(File.separator)[editText.getText().toString().split(File.separator).length - 1].split("\\.")[0] + chosenExtension[0])).exists()) {
                            Toast.makeText(VideoResizer.this, "Output file path already exists", Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                            return;
                        }
                        // Blocks a second tap from starting another conversion while this dialog
                        // is still open.
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        UnityAds.load("Rewarded_Android", loadListenerReward);
                        // Created on the UI thread before the worker starts, so the output
                        // directory exists when FFmpeg opens the target.
                        System.out.println(new File(Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DOCUMENTS + File.separator + "Resized_media").mkdirs());
                        progressBar.setVisibility(View.VISIBLE);
                        warn.setText(R.string.Converting_file_in_background_DO_NOT_CLOSE_THE_APPLICATION);

                        // executeWithArguments blocks until FFmpeg finishes, hence the worker
                        // thread; everything touching views or toasts is posted back through
                        // runOnUiThread.
                        new Thread(() -> {
                            String outputPath = Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DOCUMENTS + File.separator + "Resized_media" + File.separator + editText.getText().toString().split(File.separator)[editText.getText().toString().split(File.separator).length - 1].split("\\.")[0] + chosenExtension[0];
                            // Arguments are passed separately so paths are never parsed as part of the command
                            FFmpegSession session = FFmpegKit.executeWithArguments(new String[]{"-i", videoPath, "-vf", "scale=" + ((EditText) findViewById(R.id.width)).getText().toString() + ":" + ((EditText) findViewById(R.id.height)).getText().toString(), outputPath});
                            runOnUiThread(() -> {
                                // The session's return code falls into three cases: success,
                                // cancel, or anything else treated as failure.
                                if (ReturnCode.isSuccess(session.getReturnCode())) {
                                    Toast.makeText(VideoResizer.this, "Success, find the file inside DOCUMENTS/Resized_media", Toast.LENGTH_LONG).show();
                                } else if (ReturnCode.isCancel(session.getReturnCode())) {

                                    Toast.makeText(VideoResizer.this, "Conversion canceled", Toast.LENGTH_LONG).show();

                                } else {
                                    Toast.makeText(VideoResizer.this, "Conversion failed", Toast.LENGTH_LONG).show();

                                }
                                progressBar.setVisibility(View.GONE);
                                warn.setText("");

                                // After every conversion, whatever its result, each file in
                                // files/media is deleted, including copies from earlier picks. The
                                // null check covers listFiles failing on an unreadable directory.
                                if ((new File(getFilesDir().getPath() + File.separator + "media")).exists() && (new File(getFilesDir().getPath() + File.separator + "media").listFiles() != null)) {
                                    for (File file : Objects.requireNonNull((new File(getFilesDir().getPath() + File.separator + "media")).listFiles())) {
                                        System.out.println(file.delete());

                                    }

                                }
                                // Dismissing fires the listener set above, which detaches the
                                // shared layout so the next export dialog can attach it again.
                                dialog.dismiss();

                            });
                        }).start();
                    });
                });
            }
        }

    }

    /**
     * Builds the file name for a copied stream. It prefixes "media", then strips every character
     * outside ASCII letters, digits and the dot. replace removes all occurrences of a rejected
     * character at once, so later repeats are already gone. For example, "clip (1).mp4" becomes
     * "mediaclip1.mp4".
     */
    private String preprocess(String input) {

        input = "media" + input;
        for (String symbols : input.split("")) {
            if (!Arrays.asList("qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM1234567890.".split("")).contains(symbols)) {
                input = input.replace(symbols, "");
            }
        }
        return input;
    }

    /**
     * Null Uri gives null. A missing scheme or file scheme gives the Uri's path. A content scheme
     * gives the first row's DATA column when the provider returns one. Any other scheme, an empty
     * cursor or an absent column gives null, which sends the caller to the copy fallback.
     */
    public static String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                // Closed only when the query returned a cursor, whether or not a row was found.
                cursor.close();
            }
        }
        System.out.println(data);
        return data;
    }

    /**
     * Input filter for the export filename. Under the InputFilter contract, returning null accepts
     * the typed or pasted text as-is, and returning a string replaces it.
     * Character.isLetterOrDigit also accepts non-ASCII letters and digits. For example, pasting
     * "my clip.mp4" inserts "myclipmp4".
     */
    public static class AlphaNumericInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Only keep characters that are alphanumeric
            StringBuilder builder = new StringBuilder();
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);

                if (Character.isLetterOrDigit(c)) {
                    builder.append(c);

                }
            }

            // If all characters are valid, return null, otherwise only return the filtered characters
            boolean allCharactersValid = (builder.length() == end - start);
            // Equal lengths mean nothing was dropped, so null keeps the original text, spans
            // included, rather than a rebuilt plain copy.
            return allCharactersValid ? null : builder.toString();
        }
    }
}
