/*
 * Starts image uploads from a page script through the shared TaskQueue. Each script image string
 * is reduced to a local file path before the list goes to an ImageUploadOperation. Progress
 * reaches script as the global "ARKUploadImageProgress" event, and the final result goes to the
 * callback. The method returns as soon as the operation is queued.
 */
package com.pritaren.galileo.modules;

import android.net.Uri;

import com.pritaren.galileo.common.ImageUploadOperation;
import com.pritaren.galileo.common.TaskQueue;
import com.pritaren.game.entity.UploadImageProgress;
import com.pritaren.game.entity.UploadImageResult;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.ArrayList;
import java.util.List;

public class UploadImageModule extends WXModule {

    private static final String TAG = "UploadImageModule";

    @JSMethod
    public void uploadImages(List<String> images, final JSCallback callback) {
        List<String> files = new ArrayList<>(images.size());
        Uri uri;
        for (String image : images) {
            uri = Uri.parse(image);
            files.add(uri.getPath());
        }
        ImageUploadOperation operation = new ImageUploadOperation(new ImageUploadOperation.UploadListener() {
            @Override
            public void onProgress(String sessionId, double progress) {
                // Progress is dropped once the module has no page instance, since there is no
                // instance to fire the event on.
                if (null != mWXSDKInstance) {
                    UploadImageProgress uploadImageProgress = new UploadImageProgress(sessionId, progress);
                    mWXSDKInstance.fireGlobalEventCallback("ARKUploadImageProgress", uploadImageProgress.toMap());
                }

            }

            @Override
            public void onResult(boolean successful, UploadImageResult result) {
                if (callback != null) {
                    // A successful result uses the callback one time. A failure keeps the callback
                    // alive, so the JS side can still receive a later result through it.
                    if (successful) {
                        callback.invoke(result.toMap());
                    } else {
                        callback.invokeAndKeepAlive(result.toMap());
                    }
                }
            }
        });
        operation.setImagePaths(files);
        // The queue runs the upload later, and every result arrives through the listener above.
        TaskQueue.getInstance().enqueue(operation);
    }

}
