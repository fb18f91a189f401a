package com.mavericks.molasdk;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The game's native helper: saves and picks images for the game's scripts, and tells them the
 * answers through UnityNativeInterface.
 */
public class UnityHelper {
    private static final String TAG = "UnityHelper";
    private static final String UNITY_OBJECT = "UnityNativeInterface";
    /** Request code of the storage permission that saving an image asks for. */
    public static final int REQUEST_SAVE_IMAGE = 9527;
    private static final UnityHelper instance = new UnityHelper();

    /** Request codes of the activities started for a result: their ordinals. */
    public enum RequestMode {
        AddFeedbackItem
    }

    private Activity activity;
    /** The image that the game last asked to save. */
    private String imageToSave;

    public static UnityHelper getInstance() {
        return instance;
    }

    public void SetContext(Activity activity) {
        this.activity = activity;
    }

    /**
     * Called by the game: saves the image file at path to the public Pictures folder, at once when
     * storage may be written, else after the WRITE_EXTERNAL_STORAGE request that this makes.
     */
    public void SaveImageToGallery(String path) {
        imageToSave = path;
        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            SaveImage();
        } else {
            activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_SAVE_IMAGE);
        }
    }

    /**
     * Copies the image that the game asked to save into the public Pictures folder, has the media
     * scanner index it, and tells the game whether it was saved.
     */
    public void SaveImage() {
        boolean saved = false;
        try {
            File source = new File(imageToSave);
            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            pictures.mkdirs();
            File target = new File(pictures, source.getName());
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            MediaScannerConnection.scanFile(activity, new String[]{target.getAbsolutePath()}, null, null);
            saved = true;
        } catch (Exception e) {
            Log.e(TAG, "Saving the image failed", e);
        }
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnPhotoSaveCallback", String.valueOf(saved));
    }

    /**
     * After a refused storage request: when the user refused for good, opens the app's settings
     * page, where the permission can still be given.
     */
    public static void PermissionDined(Activity activity) {
        if (!activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivity(intent);
        }
    }

    public void UnityOpenCamera(boolean granted) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnOpenCamera", String.valueOf(granted));
    }

    public void PhotoRequestEnd(boolean granted) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnPhotoRequestEnd", String.valueOf(granted));
    }

    public void PickFromGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        activity.startActivityForResult(intent, RequestMode.AddFeedbackItem.ordinal());
    }

    /**
     * Copies the picked content into the app's cache and returns that file's path, or null when it
     * can't be read.
     */
    public String getFilePathFromUri(Uri uri) {
        File file = new File(activity.getCacheDir(), "picked_image");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "Reading the picked image failed", e);
            return null;
        }
    }

    public void SelectImage(String path) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, "OnSelectImage", path);
    }
}
