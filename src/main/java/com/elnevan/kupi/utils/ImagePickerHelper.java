/*
 * Shows the take-photo dialog and, depending on the button tapped, starts either the camera,
 * writing into a new app-private file exposed through a FileProvider, or the gallery picker. The
 * activity's onActivityResult receives the outcome. For a photo it must read getPhotoUri from this
 * same helper, since the picture is written to that URI.
 */
package com.elnevan.kupi.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.elnevan.kupi.R;
import com.elnevan.kupi.widget.DialogView;

import java.io.File;

/**
 * Lets the user take a photo or choose one from the gallery. The activity gets the result in
 * onActivityResult: request 1984 for a photo (read getPhotoUri()), 8964 for a gallery pick (the
 * intent's data).
 */
public class ImagePickerHelper {

    private final Activity activity;
    /**
     * Set only when the camera option is chosen; after a gallery pick it stays null or still holds
     * the previous photo.
     */
    private Uri photoUri;
    private DialogView dialog;

    public ImagePickerHelper(Activity activity) {
        this.activity = activity;
    }

    public void pickImage() {
        dialog = DialogManager.showTakePhotoDialog(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog field is already assigned when a tap arrives, since the click comes
                // after showTakePhotoDialog has returned.
                dialog.dismiss();
                if (v.getId() == R.id.take_phone_rb) {
                    // A timestamped name under getFilesDir gives each capture its own file; the
                    // provider's configured paths must cover this folder or getUriForFile throws.
                    File file = new File(activity.getFilesDir(), System.currentTimeMillis() + ".jpg");
                    photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    // The grant flags let the camera app write to a content URI it could not
                    // otherwise open.
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivityForResult(intent, 1984);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    activity.startActivityForResult(intent, 8964);
                }
            }
        });
    }

    public Uri getPhotoUri() {
        return photoUri;
    }
}
