/*
 * Uploads a local file to Qiniu cloud storage with a shared UploadManager, reporting progress and
 * outcome through the TransferListener inherited from TransferAdapter.
 * TransferAdapter.createAdapter supplies the token and key through setToken and setKey before
 * handing the adapter out, so upload must come after them.
 */
package com.pritaren.galileo.transfer;

import android.net.Uri;
import android.util.Log;

import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;

import org.json.JSONObject;

public class QiniuAdapter extends TransferAdapter {


    /**
     * One manager serves every adapter instance; it is configured once when the class loads.
     */
    private static UploadManager uploadManager;

    private String token;
    private String key;

    private boolean cancelled = false;

    static {
        // Files above 512 KB go up in 256 KB chunks, so a 1.2 MB file is sent as five chunks; the
        // upload uses zone0.
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024) //分片上传时，每片的大小
                .putThreshhold(512 * 1024) //启用分片上传阀值
                .connectTimeout(10) //链接超时
                .responseTimeout(60) //服务器响应超时
                .zone(Zone.zone0) //设置区域
                .build();
        uploadManager = new UploadManager(config);
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public void upload() {
        File f = new File(getFilePath());
        // The progress callback reports this local file URI as its first argument, not the remote
        // url.
        final String uri = Uri.fromFile(f).toString();
        uploadManager.put(getFilePath(), key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        TransferListener l = getListener();
                        if (l != null) {
                            // onUploadResult gets null on success and the fixed text "load fail"
                            // on any non-OK response; the details are only logged.
                            if (info.isOK()) {
                                l.onUploadResult(null);
                            } else {
                                Log.e("QiniuAdapter", info.toString());
                                l.onUploadResult("load fail");
                            }
                        }
                    }
                }, new UploadOptions(null, null, false,
                        new UpProgressHandler() {
                            @Override
                            public void progress(String key, double percent) {
                                TransferListener l = getListener();
                                if (l != null) {
                                    l.onUploadProgress(uri, percent);
                                }
                            }
                        }, new UpCancellationSignal() {
                    // The SDK polls this to decide whether to abort the upload.
                    @Override
                    public boolean isCancelled() {
                        return cancelled;
                    }
                }
                )
        );

    }
}
