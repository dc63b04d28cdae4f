/*
 * Base for cloud uploaders, together with the static auth step that creates them. buildAuthParams
 * describes a file by its size, its 1 MB block count and its MD5. requestAuth posts those params
 * as JSON; on a successful reply naming the qiniu cloud, it builds a QiniuAdapter carrying the
 * token, key, listener and returned url. Subclasses read getFilePath and getListener in upload, so
 * setFilePath must be called before upload.
 */
package com.pritaren.galileo.transfer;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.pritaren.galileo.common.AppUtils;
import com.pritaren.galileo.common.HttpProxy;
import com.pritaren.galileo.media.AppInfo;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class TransferAdapter {

    private String filePath;
    /**
     * Set only by requestAuth on the adapter it creates; an adapter built any other way keeps a
     * null listener and url.
     */
    private TransferListener listener;
    private String url;

    public TransferAdapter() {
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public TransferListener getListener() {
        return listener;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Starts the transfer of the file at getFilePath.
     */
    public abstract void upload();

    /**
     * This adds "appname" to the caller's map. onAuthResult(null) is the single signal for every
     * failure: network error, non-2xx status, a malformed reply, false status or an unknown cloud.
     */
    public static void requestAuth(Map<String, Object> params, final TransferListener listener) {
        params.put("appname", AppInfo.getAppName());
        String json = JSON.toJSONString(params);
        // Network errors reach onFailure; every HTTP reply, including error statuses, reaches
        // onResponse.
        HttpProxy.getInstance().postJson("https://upload-auth.example/1/upload/auth", json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                Log.e("TransferAdapter", "create adapter fail:" + e);
                if (listener != null) {
                    listener.onAuthResult(null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check so it can be logged in every case.
                String resp = response.body().string();
                TransferAdapter adapter = null;
                Log.v("TransferAdapter", "auth finished:" + resp);
                try {
                    if (response.isSuccessful()) {
                        JSONObject root = JSON.parseObject(resp);
                        // getBooleanValue treats a missing status as false, so such replies end
                        // with a null adapter.
                        if (root.getBooleanValue("status")) {
                            JSONObject data = root.getJSONObject("data");
                            String service = data.getString("cloud");
                            switch (service) {
                                case "qiniu":
                                    // createAdapter builds a QiniuAdapter from the token and key
                                    // in data.
                                    adapter = TransferAdapter.createAdapter(data);
                                    break;
                                default:
                                    Log.e("TransferAdapter", "unknown cloud service" + data);
                                    break;
                            }
                            if (adapter != null) {
                                adapter.listener = listener;
                                adapter.url = data.getString("url");
                            }
                        }
                    }
                } catch (RuntimeException e) {
                    // a body that is not JSON, or lacks data or its cloud, is a failure too
                    Log.e("TransferAdapter", "bad auth reply:" + e);
                }
                if (listener != null) {
                    listener.onAuthResult(adapter);
                }
            }
        });
    }

    private static TransferAdapter createAdapter(JSONObject info) {
        QiniuAdapter q = new QiniuAdapter();
        q.setToken(info.getString("token"));
        q.setKey(info.getString("key"));
        return q;
    }

    /**
     * Returns null when the MD5 cannot be computed; requestAuth writes into the map it is given,
     * so callers must check for null first.
     */
    public static Map<String, Object> buildAuthParams(File f) {
        long size = f.length();
        int blockCount = blockCount(size);
        String hash = AppUtils.getFileMd5(f);
        if (hash == null) {
            return null;
        }
        Map<String, Object> ret = new HashMap<>();
        ret.put("file_size", size);
        ret.put("file_blocks", blockCount);
        ret.put("file_hash", hash);
        return ret;
    }

    /**
     * Files under 1 MB, including empty ones, count as one block; larger sizes round up, so 2.5 MB
     * gives 3 and exactly 2 MB gives 2.
     */
    private static int blockCount(long fileSize) {
        int BLOCK_SIZE = 1024 * 1024;
        return fileSize < BLOCK_SIZE ? 1 : (int) Math.ceil((double) fileSize / (double) BLOCK_SIZE);
    }

    /**
     * onAuthResult fires once per requestAuth with an adapter or null. Upload progress passes the
     * local file URI and a percent, and onUploadResult passes null on success or an error text.
     */
    public interface TransferListener {
        void onUploadProgress(String url, double percent);

        void onUploadResult(String err);

        void onAuthResult(TransferAdapter adapter);
    }
}
