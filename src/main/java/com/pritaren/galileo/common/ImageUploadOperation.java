/*
 * Uploads a list of local image files one at a time and records one result per image with its
 * pixel size, GIF flag and file URI. Each image first gets auth parameters and then an auth
 * request, and the upload runs through the adapter that request returns. Success and failure both
 * go to onImageUploaded, which appends the result and either finishes the task or starts the next
 * image. setImagePaths must be called with a non-empty list before run, since run reads both
 * lists. The listener receives byte progress and each per-image result.
 */
package com.pritaren.galileo.common;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.pritaren.game.entity.UploadImageResult;
import com.pritaren.galileo.transfer.TransferAdapter;
import com.pritaren.galileo.media.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImageUploadOperation extends ObservableTask {

    private List<String> imagePaths;
    /**
     * Filled in path order, so its size is always the index of the next image to upload.
     */
    private List<UploadImageResult> results;
    private UploadListener listener;
    private TransferAdapter uploader;

    public ImageUploadOperation(UploadListener listener) {
        this.listener = listener;
    }

    public void setImagePaths(List<String> imagePaths) {
        if (imagePaths == null || imagePaths.size() == 0) {
            Log.e("ImageUploadOperation", "image paths is empty" + imagePaths);
            return;
        }
        this.imagePaths = imagePaths;
        // Recreated on every call, so a later run starts again from the first path.
        results = new ArrayList<>(imagePaths.size());
    }

    @Override
    public void run() {
        super.run();
        // Right after setImagePaths the list is empty, so this starts at index 0.
        uploadImage(results.size());
    }

    private void uploadImage(int index) {
        final String path = imagePaths.get(index);
        File file = new File(path);
        final boolean isGif = ImageUtils.isGif(file);

        BitmapFactory.Options option = new BitmapFactory.Options();
        // Only the header is decoded, which fills outWidth and outHeight without loading the
        // pixels.
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, option);
        int width = option.outWidth;
        int height = option.outHeight;
        final UploadImageResult info = new UploadImageResult(width, height, isGif, Uri.fromFile(file).toString());

        Map<String, Object> params = TransferAdapter.buildAuthParams(file);

        // A file that yields no auth params is recorded as failed and the batch moves on rather
        // than stopping.
        if (params == null) {
            Log.e("ImageUploadOperation", "get file info fail");
            info.setSuccess(false);
            info.setError("get file info fail");
            onImageUploaded(info);
            return;
        }
        params.put("file_type", "image");

        TransferAdapter.requestAuth(params, new TransferAdapter.TransferListener() {
            @Override
            public void onAuthResult(TransferAdapter adapter) {
                if (adapter != null) {
                    // Kept in a field so onUploadResult can read the uploaded URL from it later.
                    uploader = adapter;
                    uploader.setFilePath(path);
                    uploader.upload();
                } else {
                    // An auth failure is reported through the same result path as an upload error.
                    onUploadResult("auth fail");
                }
            }

            @Override
            public void onUploadProgress(String key, double progress) {
                if (listener != null) {
                    listener.onProgress(key, progress);
                }
            }

            @Override
            public void onUploadResult(String error) {
                if (error == null) {
                    info.setImgurl(uploader.getUrl());
                    info.setSuccess(true);
                } else {
                    info.setSuccess(false);
                    info.setError(error);
                }
                onImageUploaded(info);
            }
        });
    }

    /**
     * Drives the sequence: the listener is told whether this was the last image before the task
     * finishes or the next upload starts.
     */
    private void onImageUploaded(UploadImageResult info) {
        results.add(info);
        if (listener != null) {
            listener.onResult(allUploaded(), info);
        }

        if (allUploaded()) {
            finish();
        } else {
            uploadImage(results.size());
        }
    }

    private boolean allUploaded() {
        // Uses <= so the batch counts as complete once the result count reaches the path count.
        return imagePaths.size() <= results.size();
    }

    public interface UploadListener {
        void onProgress(String key, double progress);

        void onResult(boolean allFinish, UploadImageResult info);
    }

}
