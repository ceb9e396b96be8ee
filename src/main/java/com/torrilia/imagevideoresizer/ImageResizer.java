/*
 * Lets the user pick one image, previews it with its pixel size, and writes a copy scaled to a
 * typed width and height into Documents/Resized_media through FFmpeg. onCreate starts the ads SDK,
 * requests storage access and wires the choose button to the document picker, whose result reaches
 * onActivityResult. There the URI becomes a file path, either through getRealFilePath or by
 * copying the content into the private media folder under a name from preprocess. A decodable
 * image enables export, which asks for a name and extension, scales on a background thread,
 * reports on the UI thread and then empties the media folder.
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
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.arthenica.ffmpegkit.FFmpegKit;
import com.arthenica.ffmpegkit.FFmpegSession;
import com.arthenica.ffmpegkit.ReturnCode;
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
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Random;

public class ImageResizer extends AppCompatActivity {
    /**
     * Stays disabled from onCreate until a picked image decodes; its click listener is replaced on
     * each successful pick, so it exports the most recently decoded image.
     */
    Button export;
    /**
     * Shows the do-not-close notice while FFmpeg runs and is cleared when the result comes back.
     */
    TextView warn;

    /**
     * Banner callbacks only print the load state or the error message; clicks and leaving the app
     * are ignored.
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
     * Shows the rewarded placement as soon as it loads, so the load call made when a conversion
     * starts both fetches and displays the ad.
     */
    private final IUnityAdsLoadListener loadListenerReward = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            com.unity3d.ads.UnityAds.show(ImageResizer.this, "Rewarded_Android", new UnityAdsShowOptions(), null);

        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            // Failures are only logged; the conversion goes on whether or not an ad appears.
            Log.e("UnityAdsExample", "Unity Ads failed to load ad for " + placementId + " with error: [" + error + "] " + message);
        }
    };
    /**
     * Same show-on-load pattern for the interstitial placement, which is loaded once the SDK
     * finishes initialising.
     */
    private final IUnityAdsLoadListener loadListenerInter = new IUnityAdsLoadListener() {
        @Override
        public void onUnityAdsAdLoaded(String placementId) {
            com.unity3d.ads.UnityAds.show(ImageResizer.this, "Interstitial_Android", new UnityAdsShowOptions(), null);

        }

        @Override
        public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
            Log.e("UnityAdsExample", "Unity Ads failed to load ad for " + placementId + " with error: [" + error + "] " + message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from view binding of activity_main, and later findViewById lookups
        // search that same tree.
        com.torrilia.imagevideoresizer.databinding.ActivityMainBinding binding = com.torrilia.imagevideoresizer.databinding.ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Banners and the interstitial are requested only inside the completion callback, so
        // nothing loads if initialisation fails; the false argument turns test mode off.
        com.unity3d.ads.UnityAds.initialize(getApplicationContext(), "YOUR_UNITY_GAME_ID", false, new IUnityAdsInitializationListener() {
            @Override
            public void onInitializationComplete() {
                com.unity3d.ads.UnityAds.load("Interstitial_Android", loadListenerInter);
                BannerView bannerView;
                // Each of the seven container layouts gets its own new BannerView, since one view
                // cannot sit in two parents.
                int[] ids = new int[]{R.id.adView1, R.id.adView2, R.id.adView3, R.id.adView4, R.id.adView5, R.id.adView6, R.id.adView7};
                for (int myID : ids) {
                    {
                        bannerView = new BannerView(ImageResizer.this, "Banner_Android", new UnityBannerSize(300, 50));
                        bannerView.load();
                        bannerView.setListener(bannerListener);
                        ((LinearLayout) ImageResizer.this.findViewById(myID)).addView(bannerView);
                    }
                }
            }

            @Override
            public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                System.out.println(error.toString() + "  " + message);
            }
        });
        // Throws at once if the theme provides no action bar, instead of failing later on a null.
        Objects.requireNonNull(getSupportActionBar()).hide();
        warn = findViewById(R.id.warn);

        // On API 33 and above the READ_MEDIA_* permissions are requested. On 30 to 32 the app asks
        // for READ_EXTERNAL_STORAGE, and below 30 for WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            // A request is made only if at least one READ_MEDIA_* permission reports denied; on
            // API 30 to 32 the fallback also skips the dialog when READ_EXTERNAL_STORAGE is
            // already granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_DENIED || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_DENIED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_AUDIO,
                            Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_VIDEO}, 101);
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
        // Export is disabled until onActivityResult has decoded a picked image, so there is
        // nothing to scale before then.
        export.setEnabled(false);
        Button choose = findViewById(R.id.choose);


        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE returns a URI that openInputStream can read;
        // request code 100 is the one onActivityResult checks for.
        choose.setOnClickListener(v -> {
            Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(i, 100);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, including the return from the file picker. The single index
        // selected keeps the title, message and link in step.
        Random rand = new Random();
        String[] messages = new String[]{"Enjoy ad-free experience and support the developers plus get all tools at one place", "Discover more apps"};
        String[] details = new String[]{"Press OK to purchase premium", ""};
        // nextInt(2) yields 0 or 1, matching the two entries in each array; adding a message needs
        // a matching detail, a link and a larger bound.
        int selected = rand.nextInt(2);
        String[] urls = new String[]{"https://play.google.com/store/apps/details?id=com.example.mediaeditor", "https://play.google.com/store/apps/developer?id=Example+Developer"};
        new AlertDialog.Builder(this)
                .setTitle(messages[selected])
                .setMessage(details[selected])
                .setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss())
                .setPositiveButton("OK", (dialog, which) -> {
                    // OK opens the chosen link with ACTION_VIEW, letting the system pick the app
                    // that handles it.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urls[selected])));
                    dialog.dismiss();
                })
                .show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and a null result intent are ignored, leaving the
        // previous image and export listener in place.
        if (resultCode == RESULT_OK && requestCode == 100 && data != null) {
            Uri uri = data.getData();
            // A file path is needed because both BitmapFactory.decodeFile and the FFmpeg input
            // take a path, not a URI.
            String path = getRealFilePath(ImageResizer.this, uri);
            // A null path means the provider gave no DATA value or the scheme is not handled, so
            // the bytes are copied into filesDir/media instead.
            if (path == null) {

                try (InputStream is = getContentResolver().openInputStream(uri)) {
                    byte[] buffer = new byte[8192];
                    // mkdirs returns false when the folder already exists, so the printed value is
                    // not an error signal.
                    System.out.println(new File(getFilesDir().getPath() + File.separator + "media").mkdirs());
                    // The copy is named after the last slash-separated segment of the URI string;
                    // for example a segment image%3A42 becomes mediaimage3A42 after preprocess.
                    int ind = uri.toString().split(File.separator).length - 1;
                    try (OutputStream outStream = new FileOutputStream(getFilesDir().getPath() + File.separator + "media" + File.separator + preprocess(uri.toString().split(File.separator)[ind]))) {
                        // The stream is read to its end, as available() may report less than the whole.
                        int read;
                        while ((read = is.read(buffer)) != -1) outStream.write(buffer, 0, read);
                    }
                    // The same name is rebuilt here so path points at the copy; if copying throws,
                    // path stays null and no preview or export is set up.
                    path =
                            getFilesDir().getPath() + File.separator + "media" + File.separator + preprocess(uri.toString().split(File.separator)[ind]);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(ImageResizer.this, "Could not open the selected image", Toast.LENGTH_LONG).show();
                }
            }
            String imagePath = path;
            if (imagePath != null) {
                // layout, editText and progressBar are built once per pick and reused by every
                // export dialog for that image, so a typed name carries over between attempts.
                LinearLayout layout = new LinearLayout(ImageResizer.this);
                layout.setOrientation(LinearLayout.VERTICAL);
                layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

                EditText editText = new EditText(ImageResizer.this);
                editText.setPadding(0, 0, 0, 0);
                editText.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                editText.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                editText.setHint("Enter output filename");

                List<InputFilter> inputFilters = new ArrayList<>(Arrays.asList(editText.getFilters()));
                // Inserting at index 0 runs the alphanumeric filter before any filters the
                // EditText already had.
                inputFilters.add(0, new AlphaNumericInputFilter());
                editText.setFilters(inputFilters.toArray(new InputFilter[inputFilters.size()]));

                layout.addView(editText);
                // A one-element array lets the choice lambda change the extension while the
                // variable stays effectively final; the default .png matches checked item 1 in the
                // dialog.
                CharSequence[] chosenExtension = {".png"};
                CharSequence[] extensions = {".jpg", ".png", ".jpeg"};

                findViewById(R.id.video).setVisibility(View.GONE);
                findViewById(R.id.imageView).setVisibility(View.VISIBLE);
                // decodeFile returns null for unreadable or non-image data; returning here skips
                // the preview, the size labels and the new export listener.
                Bitmap mb = BitmapFactory.decodeFile(imagePath);
                if (mb == null) {
                    Toast.makeText(ImageResizer.this, "Could not open the selected image", Toast.LENGTH_LONG).show();
                    return;
                }
                ((ImageView) findViewById(R.id.imageView)).setImageBitmap(mb);
                ((TextView) findViewById(R.id.ss)).setText(Integer.toString(mb.getWidth()));
                ((TextView) findViewById(R.id.to)).setText(Integer.toString(mb.getHeight()));
                // The progress bar sits inside the dialog layout and is shown only while a
                // conversion runs.
                ProgressBar progressBar = new ProgressBar(ImageResizer.this);
                progressBar.setIndeterminate(true);
                layout.addView(progressBar);
                progressBar.setVisibility(View.GONE);
                export.setEnabled(true);

                export.setOnClickListener(view -> {
                    try {
                        // Both fields are parsed only to reject non-integers such as an empty box
                        // or 12.5; the text is read again when FFmpeg starts.
                        Integer.parseInt(((EditText) findViewById(R.id.width)).getText().toString());
                        Integer.parseInt(((EditText) findViewById(R.id.height)).getText().toString());
                    } catch (NumberFormatException nfe) {
                        Toast.makeText(ImageResizer.this, "Invalid width or height specified", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // A View can have only one parent, so the dismiss listener detaches layout
                    // after each dialog. That lets the next export click attach it to a new
                    // dialog.
                    // OK gets its listener after show(), so the dialog stays open while a conversion runs.
                    AlertDialog dialog = new AlertDialog.Builder(ImageResizer.this)
                            .setTitle("Enter output filename")
                            .setView(layout)
                            .setSingleChoiceItems(extensions, 1, (choiceDialog, which) -> chosenExtension[0] = extensions[which])
                            .setCancelable(false)
                            .setPositiveButton("ok", null)
                            .show();
                    dialog.setOnDismissListener(dismissed -> ((ViewGroup) layout.getParent()).removeView(layout));
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(okView -> {

                                // An empty name closes the dialog without converting; the user
                                // must press export again.
                                if (editText.getText().toString().equals("")) {
                                    Toast.makeText(ImageResizer.this, "Please enter a valid output filename", Toast.LENGTH_LONG).show();
                                    dialog.dismiss();
                                } else {
                                    // The name is cut to its last slash segment and to the part
                                    // before the first dot, then the chosen extension is added;
                                    // typing photo with .jpg selected gives
                                    // Documents/Resized_media/photo.jpg.
                                    File file = new File(Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DOCUMENTS + File.separator + "Resized_media" + File.separator + editText.getText().toString().split(File.separator)[editText.getText().toString().split(File.separator).length - 1].split("\\.")[0] + chosenExtension[0]);

                                    // An existing file is not overwritten: the dialog closes and
                                    // no conversion starts.
                                    if (file.exists()) {
                                        Toast.makeText(ImageResizer.this, "Output file path already exists", Toast.LENGTH_LONG).show();
                                        dialog.dismiss();
                                    } else {
                                        // Disabling OK stops a second click from starting another
                                        // conversion while this one runs.
                                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                                        // Loading the rewarded placement also shows it through
                                        // loadListenerReward, alongside the conversion.
                                        com.unity3d.ads.UnityAds.load("Rewarded_Android", loadListenerReward);
                                        // Creates the output folder before FFmpeg writes into it;
                                        // false just means it already exists.
                                        System.out.println(new File(Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DOCUMENTS + File.separator + "Resized_media").mkdirs());
                                        progressBar.setVisibility(View.VISIBLE);
                                        warn.setText(R.string.Converting_file_in_background_DO_NOT_CLOSE_THE_APPLICATION);
                                        // executeWithArguments blocks until FFmpeg finishes, so it
                                        // runs off the UI thread and the outcome is posted back
                                        // with runOnUiThread.
                                        new Thread(() -> {
                                            {
                                                // The output path is rebuilt the same way as for the
                                                // existence check, so both refer to the same file.
                                                String outputPath = Environment.getExternalStorageDirectory().toString() + File.separator + Environment.DIRECTORY_DOCUMENTS + File.separator + "Resized_media" + File.separator + editText.getText().toString().split(File.separator)[editText.getText().toString().split(File.separator).length - 1].split("\\.")[0] + chosenExtension[0];
                                                // Arguments are passed separately so paths need no quoting
                                                FFmpegSession session = FFmpegKit.executeWithArguments(new String[]{"-i", imagePath, "-vf", "scale=" + ((EditText) findViewById(R.id.width)).getText().toString() + ":" + ((EditText) findViewById(R.id.height)).getText().toString(), outputPath});
                                                // Toasts, views and the dialog are handled on the UI
                                                // thread, hence the hand-off.
                                                runOnUiThread(() -> {

                                                    // Any return code other than success or cancel is
                                                    // reported as a failure.
                                                    if (ReturnCode.isSuccess(session.getReturnCode())) {

                                                        Toast.makeText(ImageResizer.this, "Success, find the file inside DOCUMENTS/Resized_media", Toast.LENGTH_LONG).show();

                                                    } else if (ReturnCode.isCancel(session.getReturnCode())) {

                                                        Toast.makeText(ImageResizer.this, "Conversion canceled", Toast.LENGTH_LONG).show();

                                                    } else {

                                                        Toast.makeText(ImageResizer.this, "Conversion failed", Toast.LENGTH_LONG).show();

                                                    }
                                                    progressBar.setVisibility(View.GONE);
                                                    warn.setText("");
                                                    // Every file in the private media folder is deleted
                                                    // after each result, whatever the outcome, so copied
                                                    // picks do not pile up; a null listFiles result is
                                                    // checked first.
                                                    if (new File(getFilesDir().getPath() + File.separator + "media").exists() && new File(getFilesDir().getPath() + File.separator + "media").listFiles() != null) {
                                                        for (File deleteFile : Objects.requireNonNull(new File(getFilesDir().getPath() + File.separator + "media").listFiles())) {
                                                            System.out.println(deleteFile.delete());
                                                        }
                                                    }
                                                    // Dismissing runs the dismiss listener, which
                                                    // detaches layout so the next export can reuse it.
                                                    dialog.dismiss();

                                                });

                                            }
                                        }).start();
                                    }
                                }
                            });
                });
            }
        }
    }

    /**
     * Prefixes val with media and removes each character that is not an ASCII letter, digit or
     * dot; for example a%3Ab becomes mediaa3Ab. split("") yields single characters, and replace
     * removes every copy of a rejected one.
     */
    private String preprocess(String val) {

        String exp = "media" + val;
        String allowed = "qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM1234567890.";

        for (String a : exp.split("")) {
            if (!Arrays.asList(allowed.split("")).contains(a)) {
                exp = exp.replace(a, "");
            }
        }
        return exp;
    }

    /**
     * Turns a URI into a filesystem path: scheme-less and file URIs use their path, content URIs
     * read the MediaStore DATA column of the first row, and any other scheme, an empty cursor or a
     * missing column yields null, as does a null uri.
     */
    public static String getRealFilePath(final Context context, final Uri uri) {
        if (null == uri) {
            return null;
        }

        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // The query can return null or a cursor without the column, which is why both the
            // cursor and the index are checked.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        System.out.println(data);
        return data;
    }


    /**
     * Drops every character that Character.isLetterOrDigit rejects, which lets through letters and
     * digits of any script, not just ASCII.
     */
    public static class AlphaNumericInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
                                   int dend) {

            // only keep characters that are alphanumeric
            StringBuilder builder = new StringBuilder();
            for (int i = start; i < end; ++i) {
                char c = source.charAt(i);
                if (Character.isLetterOrDigit(c)) {
                    builder.append(c);
                }
            }

            // Returning null tells the EditText to accept the input unchanged; otherwise the
            // returned text replaces it, so pasting my/file.2 inserts myfile2.
            boolean allCharactersAccepted = (builder.length() == end - start);

            if (allCharactersAccepted) {
                return null; // keep original
            } else {
                // pass new String to be set as replacement
                return builder.toString();
            }
        }
    }
}
