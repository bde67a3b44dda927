/*
 * onClick opens a bottom dialog whose two buttons start either the camera, writing to a cache file
 * shared through FileProvider, or the system picker for images. Both are launched through
 * startCapture with this class's request codes. The host forwards activity results to
 * onActivityResultHandled, which collects the picked uris. It passes one uri to onImageSelected,
 * or several to onImagesSelected, on the handler from getResultHandler.
 */
package com.netease.financial.base.photo;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.financial.R;
import com.netease.financial.module.web.WebViewTabFragment;
import com.netease.financial.ui.dialog.BottomDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Offers the camera or the gallery in a bottom dialog and hands the picked pictures to its ResultHandler.
 * The host routes its activity results to onActivityResultHandled.
 */
public abstract class ImagePicker implements View.OnClickListener, WebViewTabFragment.ActivityResultHandler {
    public static final String AUTHORITY = "com.netease.financial.fileprovider";
    // Clear of the request codes the web fragment uses itself (1-5, 100, 200, 2018).
    public static final int CAMERA_CODE = 301;
    public static final int GALLERY_CODE = 302;

    protected Context context;

    public ImagePicker(Context context) {
        this.context = context;
    }

    public abstract ResultHandler getResultHandler();

    /**
     * The base version launches from the context, which must be an Activity; any other context
     * throws ClassCastException.
     */
    public void startCapture(Intent intent, int requestCode, Uri uri) {
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean onActivityResultHandled(int requestCode, int resultCode, Intent data) {
        // Other request codes return false, so the host can pass the result on to other handlers.
        if (requestCode != CAMERA_CODE && requestCode != GALLERY_CODE) {
            return false;
        }
        // A canceled or failed pick is still claimed with true, but no handler method is called.
        if (resultCode != Activity.RESULT_OK) {
            return true;
        }
        ResultHandler handler = getResultHandler();
        List<Uri> uris = new ArrayList<>();
        if (requestCode == CAMERA_CODE) {
            // The camera puts no uri in data; the picture's uri is taken from the handler's
            // getPendingUri.
            uris.add(handler.getPendingUri());
        } else if (data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                // At most getMaxCount uris are taken. Example: with 5 pictures picked and a max of
                // 3, only the first 3 are kept.
                for (int i = 0; i < clip.getItemCount() && uris.size() < handler.getMaxCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        try {
            // Zero uris, for example a gallery result with null data, lead to no handler call.
            if (uris.size() == 1) {
                handler.onImageSelected(uris.get(0));
            } else if (uris.size() > 1) {
                handler.onImagesSelected(uris);
            }
        } catch (FileNotFoundException e) {
            // A FileNotFoundException from onImageSelected is only printed, and the result still
            // counts as handled.
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        final BottomDialog dialog = new BottomDialog(context);
        View content = LayoutInflater.from(context).inflate(R.layout.dialog_image_picker, null);
        content.findViewById(R.id.image_picker_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openCamera();
            }
        });
        content.findViewById(R.id.image_picker_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                openGallery();
            }
        });
        dialog.setContentView(content);
        dialog.show();
    }

    private void openCamera() {
        // The millisecond timestamp gives each capture its own file name in the cache directory.
        File file = new File(context.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        // getUriForFile throws IllegalArgumentException unless a FileProvider with this authority
        // covers the cache directory. The grant flags below let the camera app write to the uri.
        Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startCapture(intent, CAMERA_CODE, uri);
    }

    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The handler's max count says how many pictures one pick may return.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getResultHandler().getMaxCount() > 1);
        startCapture(intent, GALLERY_CODE, null);
    }

    /**
     * Supplied per pick by the host. getMaxCount both limits how many gallery uris are taken and
     * turns on multiple selection when it is above 1.
     */
    public static abstract class ResultHandler {
        public abstract void onImageSelected(Uri uri) throws FileNotFoundException;

        public abstract void onImagesSelected(List<Uri> uris);

        public abstract boolean isHeadPortrait();

        public abstract int getMaxCount();

        public abstract void onPreviewClosed();

        public abstract Uri getPendingUri();
    }
}
