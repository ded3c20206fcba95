/*
 * Stateless static helpers grouped in regions. The dialog helpers build AlertDialogs, and the
 * display* ones switch to the UI thread first so background callbacks can use them. The permission
 * helpers pair a check with a request whose answer comes back to the activity. The file helpers
 * copy, read, delete, name and shrink files, logging IOExceptions instead of throwing them. The
 * view helpers walk a view tree recursively and act on its leaves by type.
 */
package com.cytario.accelabox.utilities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.AppDateFormatMethods;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.documents.ActivityDocumentView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Random;

/**
 * Static helpers shared by the screens: alerts, permissions, files, serialization and view-tree
 * walks. Permission requests use the codes the activities handle in onRequestPermissionsResult:
 * 200 storage, 201 record audio, 202 camera.
 */
public class UsefulMethods {

    // Photos are scaled down by powers of two until both sides are below this many pixels.
    private static final int MAX_PHOTO_SIZE = 1600;

    //region Alerts

    /**
     * Information dialog with a single OK button.
     */
    public static void alertDialog(Context context, String title, String message) {
        // Cancelable, so back or an outside tap also closes it; must be called on the UI thread.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Blocking dialog: one button, not cancelable, so the listener always decides.
     */
    public static void alertDialog(Context context, String title, String message, String buttonTitle, DialogInterface.OnClickListener listener) {
        // The listener receives which as DialogInterface.BUTTON_POSITIVE.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonTitle, listener)
                .show();
    }

    /**
     * One-button alert that only dismisses. Shown on the UI thread, so API callbacks may call it.
     */
    public static void displayAlert(final String title, final String message, final String buttonTitle, final Activity activity) {
        // runOnUiThread runs the builder at once when already on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonTitle, null)
                .show());
    }

    /**
     * Alert with up to three buttons sharing one listener, which tells them apart by
     * DialogInterface.BUTTON_POSITIVE / BUTTON_NEGATIVE / BUTTON_NEUTRAL. An empty label leaves
     * that button out. Not cancelable, so the dialog ends through a button.
     */
    public static void displayAlertWithListeners(final String title, final String message, final String positiveTitle, final String negativeTitle,
                                                 final String neutralTitle, final Activity activity, final DialogInterface.OnClickListener listener) {
        activity.runOnUiThread(() -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false);
            // A null label is treated like an empty one.
            if (positiveTitle != null && !positiveTitle.isEmpty()) {
                builder.setPositiveButton(positiveTitle, listener);
            }
            if (negativeTitle != null && !negativeTitle.isEmpty()) {
                builder.setNegativeButton(negativeTitle, listener);
            }
            if (neutralTitle != null && !neutralTitle.isEmpty()) {
                builder.setNeutralButton(neutralTitle, listener);
            }
            builder.show();
        });
    }

    public static void displayAlertWithListeners(String title, String message, String positiveTitle, Activity activity, DialogInterface.OnClickListener listener) {
        // Only the positive button is shown, since the other two labels are empty.
        displayAlertWithListeners(title, message, positiveTitle, "", "", activity, listener);
    }

    /**
     * Confirmation with a negative ("No") and a positive ("Yes") button, each with its own
     * listener.
     */
    public static void showAlertDialog(Context context, String title, String message, String negativeTitle, String positiveTitle,
                                       DialogInterface.OnClickListener negativeListener, DialogInterface.OnClickListener positiveListener) {
        // The platform places the buttons by role, not by argument order.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(negativeTitle, negativeListener)
                .setPositiveButton(positiveTitle, positiveListener)
                .show();
    }

    /**
     * One-button dialog; a null listener just dismisses it.
     */
    public static void showAlertDialog(Context context, String title, String message, String buttonTitle, DialogInterface.OnClickListener listener) {
        // Cancelable, unlike the two-button form above.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonTitle, listener)
                .show();
    }
    //endregion

    //region Permissions

    public static boolean isExternalStoragePermissionGranted(Activity activity) {
        // Checks the write permission; the request below asks for read and write together.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestExternalStoragePermissionGranted(Activity activity) {
        // The user's answer reaches the activity's onRequestPermissionsResult with this request
        // code.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, AppConstants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
    }

    public static boolean isOpeningCameraAllowed(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestCameraPermissionGranted(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, AppConstants.MY_PERMISSIONS_REQUEST_OPEN_CAMERA);
    }

    public static void requestCameraPermmissionGranted(Activity activity) {
        // Same request as requestCameraPermissionGranted.
        requestCameraPermissionGranted(activity);
    }

    public static boolean isRecordingAudioAllows(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestAudioRecordingermissionGranted(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, AppConstants.MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
    }

    /**
     * True when location services are on, through GPS or the network provider.
     */
    public static boolean isGPSEnabled(Activity activity) {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A missing LocationManager counts as disabled.
        return locationManager != null && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }
    //endregion

    //region Files

    /**
     * Copies the file at sourcePath to destinationPath, replacing its content. Failures are only
     * logged.
     */
    public static void copyFile(String sourcePath, String destinationPath) {
        // The input is closed by this try and the output by copyStream. A missing source throws
        // FileNotFoundException, which is logged, and the destination is never opened.
        try (InputStream in = new FileInputStream(sourcePath)) {
            copyStream(in, destinationPath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the content behind a content:// Uri (e.g. a gallery pick) to destinationPath.
     * Failures are only logged.
     */
    public static void copyFileUsingUri(ContentResolver contentResolver, Uri uri, String destinationPath) {
        // openInputStream may return null; then nothing is written and no file is created.
        try (InputStream in = contentResolver.openInputStream(uri)) {
            if (in != null) {
                copyStream(in, destinationPath);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copyStream(InputStream in, String destinationPath) throws IOException {
        try (OutputStream out = new FileOutputStream(destinationPath)) {
            // The loop stops at the end of the stream, where read returns -1. A 20000-byte source
            // is written as 8192, 8192 and 3616 bytes.
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
    }

    /**
     * Local path of a picked Uri; see RealPathUtil.getRealPath.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        return RealPathUtil.getRealPath(context, uri);
    }

    /**
     * Whole file content for an upload, or null when it cannot be read.
     */
    public static byte[] getByteFromFilePath(String filePath) {
        File file = new File(filePath);
        // The size is read once, before opening. For a missing file the length is 0, and
        // FileInputStream then throws, giving null.
        byte[] bytes = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int offset = 0;
            int read;
            // read may return fewer bytes than asked for, so the offset advances until the array
            // is full or the stream ends.
            while (offset < bytes.length && (read = in.read(bytes, offset, bytes.length - offset)) >= 0) {
                offset += read;
            }
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Deletes the folder and everything in it.
     */
    public static void deleteFolder(String folderPath) {
        // Works on a single file too, and on a path that does not exist.
        deleteRecursive(new File(folderPath));
    }

    private static void deleteRecursive(File file) {
        // listFiles is null for a plain file or a missing path. Children are deleted first because
        // File.delete cannot remove a directory that still has entries; failed deletes are not
        // reported.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    /**
     * Extension without the dot, lower case; see ActivityDocumentView.fileExt.
     */
    public static String fileExt(String url) {
        // Delegates to ActivityDocumentView.fileExt.
        return ActivityDocumentView.fileExt(url);
    }

    /**
     * Base name for a new document: the prefix, a random number from 0 to 99999, "_" and the
     * time as yyyyMMddHHmmss, e.g. "Audio4821_20240131154500". The caller adds the extension.
     */
    public static String generateFileName(String prefix) {
        String dateTime = AppDateFormatMethods.getImageDisplayDateyyyyMMddHHmmss(new Date());
        // The number is not zero-padded, so names vary in length.
        return prefix + (new Random().nextInt(100000)) + "_" + dateTime;
    }

    /**
     * Creates an empty .jpeg in directory and opens the camera (request code 32) to write into
     * it. Returns the file's name with its extension, or null when it cannot be created.
     */
    public static String openCameraForImage(Activity activity, String directory) {
        File photoFile;
        try {
            // createTempFile adds its own random digits between the prefix and ".jpeg", so the
            // returned name is longer than generateFileName's. The directory must already exist,
            // or null is returned.
            photoFile = File.createTempFile(generateFileName("Image"), ".jpeg", new File(directory));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no camera app nothing is started, yet the empty file stays and its name is still
        // returned.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Common.getFileUri(activity, photoFile));
            activity.startActivityForResult(intent, AppConstants.REQUESTCODE_CAMERA_FOR_IMAGE);
        }
        return photoFile.getName();
    }

    /**
     * Scales the photo down by powers of two until both sides are below MAX_PHOTO_SIZE and
     * rewrites it in place as JPEG, keeping its EXIF orientation. A file that cannot be decoded
     * is left as it is.
     */
    public static void resamplePhoto(String filePath) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode fills outWidth and outHeight without loading pixels. For a file
            // it cannot decode they are -1, so the loop below does not run and the real decode
            // returns null.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            int sampleSize = 1;
            // A 4000 x 3000 photo still has a side of at least 1600 at sizes 1 and 2, and at 4 it
            // gives 1000 x 750, so sampleSize is 4. A 1200 x 900 photo keeps 1 but is still
            // recompressed.
            while (options.outWidth / sampleSize >= MAX_PHOTO_SIZE || options.outHeight / sampleSize >= MAX_PHOTO_SIZE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            if (bitmap == null) {
                return;
            }
            // Read before the rewrite because compress writes no EXIF data. The pixels are not
            // rotated, so the tag is copied back to keep the photo shown upright.
            String orientation = new ExifInterface(filePath).getAttribute(ExifInterface.TAG_ORIENTATION);
            try (OutputStream out = new FileOutputStream(filePath)) {
                // JPEG quality 80 out of 100.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            // Frees the pixel memory at once instead of waiting for garbage collection.
            bitmap.recycle();
            // Skipped when the original photo had no orientation tag.
            if (orientation != null) {
                ExifInterface exifInterface = new ExifInterface(filePath);
                exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
                exifInterface.saveAttributes();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region Serialization

    /**
     * Java-serializes the object to the file. Failures are only logged.
     */
    public static void serialize(Object object, String filePath) {
        // The object and everything it references must be Serializable. Otherwise
        // NotSerializableException, an IOException, is logged and the file may be left partly
        // written.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(filePath))) {
            out.writeObject(object);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The object in the file, or null when the file is missing or unreadable.
     */
    public static Object deSerialize(String filePath) {
        // Every failure, ClassNotFoundException included, becomes null, so a missing file and a
        // broken one look alike to the caller.
        try {
            return deSerializeObject(filePath);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * For callers that need to tell the failures apart.
     */
    public static Object deSerializeObject(String filePath) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(filePath))) {
            return in.readObject();
        }
    }
    //endregion

    //region Views

    /**
     * Upper-cases whatever is typed into the field.
     */
    public static void setCapitalizeTextWatcher(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // toUpperCase uses the device's default locale; typing "ab" leaves "AB" in the
                // field.
                String upperCase = s.toString().toUpperCase();
                // Replacing only when something changed stops the watcher from calling itself
                // again.
                if (!upperCase.equals(s.toString())) {
                    s.replace(0, s.length(), upperCase);
                }
            }
        });
    }

    public static void disableAllEditTextInView(View view) {
        setEditTextsEnabled(view, false);
    }

    public static void enableAllEditTextInView(View view) {
        setEditTextsEnabled(view, true);
    }

    /**
     * ClearableEditText and its date-picker subclass are EditTexts, so they are switched here, and
     * their setEnabled also updates the clear icon. ClearableEditTextWithDropDown is not an
     * EditText and is left alone.
     */
    private static void setEditTextsEnabled(View view, boolean enabled) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setEditTextsEnabled(viewGroup.getChildAt(i), enabled);
            }
        } else if (view instanceof EditText) {
            view.setEnabled(enabled);
        }
    }

    public static void disableAllSwitchesinView(View view) {
        setSwitchesEnabled(view, false);
    }

    public static void enableAllSwitchesInView(View view) {
        setSwitchesEnabled(view, true);
    }

    private static void setSwitchesEnabled(View view, boolean enabled) {
        // Check boxes and other CompoundButtons that are not switches are left alone.
        if (view instanceof SwitchCompat || view instanceof Switch) {
            view.setEnabled(enabled);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setSwitchesEnabled(viewGroup.getChildAt(i), enabled);
            }
        }
    }

    /**
     * Read-only mode of custom forms and tables: every input (text fields, drop-downs, check
     * boxes) is disabled, and text fields and drop-downs get a grey background.
     */
    public static void disableAllViewsInAViewWithGreyBackground(View view) {
        // The grey comes from the colorGrey resource.
        setInputsEnabled(view, false, ContextCompat.getColor(view.getContext(), R.color.colorGrey));
    }

    /**
     * Edit mode of custom forms and tables: every input is enabled, and text fields and
     * drop-downs get a white background.
     */
    public static void enableAllViewsInAViewWithWhiteBackground(View view) {
        setInputsEnabled(view, true, Color.WHITE);
    }

    /**
     * ClearableEditTextWithDropDown is named separately because it is a TextView, not an EditText.
     * CompoundButtons such as CheckBox are enabled or disabled but keep their background.
     */
    private static void setInputsEnabled(View view, boolean enabled, int backgroundColor) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setInputsEnabled(viewGroup.getChildAt(i), enabled, backgroundColor);
            }
        } else if (view instanceof EditText || view instanceof ClearableEditTextWithDropDown) {
            view.setEnabled(enabled);
            view.setBackgroundColor(backgroundColor);
        } else if (view instanceof CompoundButton) {
            view.setEnabled(enabled);
        }
    }

    /**
     * Sets the background colour of the view and of every descendant whose id is viewId.
     */
    public static void setAllSpecificViewsBackGroundColorInAView(View view, int viewId, int color) {
        // The root view is tested too, and the children of a matching view are still visited.
        if (view.getId() == viewId) {
            view.setBackgroundColor(color);
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setAllSpecificViewsBackGroundColorInAView(viewGroup.getChildAt(i), viewId, color);
            }
        }
    }

    /**
     * Sets GONE every TextView (not input fields) in the tree whose text is empty. Views with
     * text are left as they are.
     */
    public static void goneAllBlanksTextViewsInView(View view) {
        // ViewGroups themselves are never hidden, even when all their children end up GONE.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                goneAllBlanksTextViewsInView(viewGroup.getChildAt(i));
            }
        } else if (view instanceof TextView && !(view instanceof EditText) && !(view instanceof ClearableEditTextWithDropDown)
                && ((TextView) view).getText().toString().isEmpty()) {
            view.setVisibility(View.GONE);
        }
    }
    //endregion
}
