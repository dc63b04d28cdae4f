/*
 * Shares links and images from Weex scripts to WeChat and to QQ or QZone. Each SDK client is
 * created lazily and held statically, and the WeChat one is also handed to WeixinOAuthSDKModule.
 * Results arrive asynchronously through the default EventBus, on which the module registers itself
 * before a share. WeChat replies arrive as WeixinOAuthResultEvent and answer the stored mCallBack.
 * Activity results arrive as ActivityResultEvent and are forwarded to the Tencent SDK with
 * mListener, whose methods answer the script. Reply handlers unregister the module, and so does
 * activity destruction.
 */
package com.pritaren.galileo.modules;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.pritaren.galileo.activity.WeexActivity;
import com.pritaren.galileo.common.AppUtils;
import com.pritaren.game.R;
import com.pritaren.game.entity.event.WeixinOAuthResultEvent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SNSShareModule extends WXModule {
    /**
     * Static and lazily created, so one WeChat client serves every instance of the module.
     */
    public static IWXAPI mWeixinAPI;
    private static Tencent mTencent;

    /**
     * Callback of the latest link share or WeChat image share, answered by the Glide callbacks or
     * by the WeChat reply event.
     */
    private JSCallback mCallBack;

    /**
     * The listener handed to Tencent.onActivityResultData. Both QQ paths overwrite it, so results
     * are routed to the latest QQ share.
     */
    private IUiListener mListener = null;

    private void setupWeixin() {
        mWeixinAPI = WXAPIFactory.createWXAPI(AppUtils.getContext(), "YOUR_WEIXIN_APP_ID", true);
        mWeixinAPI.registerApp("YOUR_WEIXIN_APP_ID");

        // Shares the same registered client with the OAuth module so both use one API instance.
        WeixinOAuthSDKModule.api = mWeixinAPI;
    }

    private void setupTencent() {
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", AppUtils.getContext());
    }

    /**************************************
     * weixin
     */
    @JSMethod()
    public void isWeixinInstalled(JSCallback callback) {
        // Creates the client on first use. Every WeChat entry point repeats this check, so none
        // depends on call order.
        if (mWeixinAPI == null) {
            setupWeixin();
        }

        boolean result = mWeixinAPI.isWXAppInstalled();
        if (callback != null) {
            callback.invoke(result);
        }
    }

    /**
     * 分享链接到微信聊天或朋友圈
     *
     * @param params arguments of share to weixin
     */
    @JSMethod()
    public void shareToWeixin(final Map<String, Object> params, JSCallback callback) {
        if (mWeixinAPI == null) {
            setupWeixin();
        }

        // register(this) runs only while isRegistered(this) is false, so repeated shares do not repeat it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mCallBack = callback;

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = params.get("url").toString();
        // The message is built now but sent only from the Glide callback, after its thumbnail
        // bytes are set.
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = params.get("title").toString();
        msg.description = params.get("desc").toString();
        // Loads the image asynchronously. The WeChat request is sent from inside this target, so
        // shareToWeixin itself returns before anything is sent.
        Glide.with(AppUtils.getContext())
                .load(params.get("imgURL").toString())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        if (bitmap != null) {
                            final ByteArrayOutputStream baoss = new ByteArrayOutputStream();
                            // WeChat refuses thumbData over 64 KB; a 120x120 PNG stays below it.
                            // Quality 100 has no effect for PNG, which is lossless.
                            Bitmap.createScaledBitmap(bitmap, 120, 120, true).compress(Bitmap.CompressFormat.PNG, 100, baoss);
                            msg.thumbData = baoss.toByteArray();
                        } else {
                            // A null bitmap (the image failed to load) falls back to the
                            // launcher icon, so thumbData is always set.
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            Bitmap bmp = BitmapFactory.decodeResource(AppUtils.getContext().getResources(), R.mipmap.ic_launcher);
                            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            msg.thumbData = baos.toByteArray();
                        }

                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                        req.message = msg;
                        // Only "1" or "true" selects the timeline. For example, "true" gives 1 and
                        // WXSceneTimeline, while "0" or "false" gives 0 and a chat session.
                        int isQuan = (params.get("isQuan").toString().equals("1") || params.get("isQuan").toString().equals("true")) ? 1 : 0;
                        if (isQuan == 0) {
                            req.scene = SendMessageToWX.Req.WXSceneSession;
                        } else {
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;
                        }
                        // A false return answers "failure" at once. A true return leaves the
                        // answer to onMessageEvent when WeChat replies.
                        boolean result = mWeixinAPI.sendReq(req);
                        if (!result && mCallBack != null) {
                            mCallBack.invoke("failure");
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // Reuses the success path with a null bitmap, so the launcher icon becomes
                        // the thumbnail and the share still goes out.
                        onResourceReady(null, null);
                    }
                });
    }

    /**
     * Runs on the main thread, so the callback is invoked from the UI thread whichever thread
     * posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WeixinOAuthResultEvent event) {
        // Unregisters before handling, which also stops ActivityResultEvent forwarding until the
        // next share registers again.
        EventBus.getDefault().unregister(this);

        if (event != null) {
            // Replies of any other type only unregister the module and answer nothing.
            if (event.resp != null && (event.resp instanceof SendMessageToWX.Resp)) {
                SendMessageToWX.Resp resp = (SendMessageToWX.Resp) event.resp;
                // ERR_OK answers "success", ERR_USER_CANCEL answers "isCancelled", and every
                // other code answers "failure".
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    if (mCallBack != null) {
                        mCallBack.invoke("success");
                    }
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    if (mCallBack != null) {
                        mCallBack.invoke("isCancelled");
                    }
                } else {
                    if (mCallBack != null) {
                        mCallBack.invoke("failure");
                    }
                }
            }
        }
    }

    /*************************************
     * qq & qzone
     */
    @JSMethod()
    public void isQQInstalled(JSCallback callback) {
        if (callback != null) {
            callback.invoke(true);
        }
    }

    /**
     * @param params arguments of share to QQ: title, desc, url, imgURL, isQZone
     */
    @JSMethod()
    public void shareToQQ(Map params, JSCallback callback) {
        if (mTencent == null) {
            setupTencent();
        }

        // QQ results come back through ActivityResultEvent, so the bus registration is what lets
        // the listener below be reached.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        mCallBack = callback;

        // A missing isQZone, or any value other than "1" or "true", shares to QQ chat.
        boolean isQZone = (params.get("isQZone") != null && (params.get("isQZone").toString().equals("1") || params.get("isQZone").toString().equals("true")));

        Bundle param = new Bundle();
        param.putInt("req_type", 1);
        // Missing or empty title, desc or url leave their keys out of the bundle instead of
        // storing empty strings.
        putString(param, "title", params.get("title"));
        putString(param, "summary", params.get("desc"));
        putString(param, "targetUrl", params.get("url"));

        // QZone takes "imageUrl" as a one-element string list and skips it when imgURL is absent;
        // QQ chat takes a single string.
        if (isQZone) {
            if (params.get("imgURL") != null) {
                ArrayList<String> picList = new ArrayList<>(1);
                picList.add(params.get("imgURL").toString());
                param.putSerializable("imageUrl", picList);
            }
        } else {
            param.putString("imageUrl", params.get("imgURL").toString());
        }

        param.putString("appName", AppUtils.getContext().getResources().getString(R.string.app_name));
        // Each outcome unregisters the module first, so later activity results are not forwarded
        // to this finished listener.
        mListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                EventBus.getDefault().unregister(SNSShareModule.this);
                if (mCallBack != null) {
                    mCallBack.invoke("success");
                }
            }

            @Override
            public void onError(UiError error) {
                EventBus.getDefault().unregister(SNSShareModule.this);
                if (mCallBack != null) {
                    mCallBack.invoke("failure");
                }
            }

            @Override
            public void onCancel() {
                EventBus.getDefault().unregister(SNSShareModule.this);
                if (mCallBack != null) {
                    mCallBack.invoke("isCancelled");
                }
            }
        };
        WeexActivity context = WeexActivity.getInstance();
        if (isQZone) {
            mTencent.shareToQzone(context, param, mListener);
        } else {
            mTencent.shareToQQ(context, param, mListener);
        }
    }

    @JSMethod()
    public void shareImage(Map<String, ?> arguments, JSCallback callback) {
        // Registration comes before dispatch because both image paths may get their outcome
        // through bus events.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The platform must be one of "qq", "qqzone", "wxchat" or "wxtimeline". Any other value
        // starts no share and answers nothing.
        Object platform = arguments.get("platform");

        if (platform.equals("qq")) {
            shareImageToQQ(arguments, false, callback);
        } else if (platform.equals("qqzone")) {
            shareImageToQQ(arguments, true, callback);
        } else if (platform.equals("wxchat")) {
            shareImageToWeixin(arguments, false, callback);
        } else if (platform.equals("wxtimeline")) {
            shareImageToWeixin(arguments, true, callback);
        }
    }

    /**
     * Values must be strings. Null or empty strings are skipped, so the bundle lacks that key.
     */
    private void putString(Bundle bundle, String key, Object value) {
        if (value != null) {
            String text = (String) value;
            if (!TextUtils.isEmpty(text)) {
                bundle.putString(key, text);
            }
        }
    }

    private void shareImageToQQ(Map<String, ?> arguments, boolean isQZone, final JSCallback callback) {
        // String.valueOf turns a missing type into "null", which matches no branch below, so no
        // image path is added.
        String type = String.valueOf(arguments.get("type"));
        if ("base64".equals(type)) {
            if (callback != null) {
                callback.invoke(arguments.get("type") + " image is not implemented");
            }
            return;
        } else if ("network".equals(type)) {
            if (callback != null) {
                callback.invoke(arguments.get("type") + " image is not implemented");
            }
            return;
        }

        if (mTencent == null) {
            setupTencent();
        }

        Bundle param = new Bundle();
        param.putInt("req_type", 5);
        if ("local".equals(type)) {
            // Only the "local" type supplies a path, taken from "resource".
            putString(param, "imageLocalUrl", arguments.get("resource"));
        }

        if (isQZone) {
            // Only QZone image shares set cflag; chat shares leave it out.
            param.putInt("cflag", 0x01);
        }

        param.putString("appName", AppUtils.getContext().getResources().getString(R.string.app_name));
        // Captures the script callback directly instead of mCallBack, so a later link share cannot
        // redirect this answer.
        IUiListener listener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                EventBus.getDefault().unregister(SNSShareModule.this);
                if (callback != null) {
                    callback.invoke("success");
                }
            }

            @Override
            public void onError(UiError error) {
                EventBus.getDefault().unregister(SNSShareModule.this);
                if (callback != null) {
                    callback.invoke("failure");
                }
            }

            @Override
            public void onCancel() {
                EventBus.getDefault().unregister(SNSShareModule.this);
                if (callback != null) {
                    callback.invoke("isCancelled");
                }
            }
        };
        WeexActivity context = WeexActivity.getInstance();
        // Stored so onMessageEvent(ActivityResultEvent) forwards the QQ result to this listener.
        mListener = listener;
        mTencent.shareToQQ(context, param, listener);
    }

    private void shareImageToWeixin(Map<String, ?> arguments, final boolean toTimeLine, JSCallback callback) {
        // Only "base64" is rejected here; any other type lets "resource" go straight to Glide as
        // its load model.
        String type = String.valueOf(arguments.get("type"));
        if ("base64".equals(type)) {
            if (callback != null) {
                callback.invoke("base64 image is not implemented");
            }
            return;
        }

        if (mWeixinAPI == null) {
            setupWeixin();
        }

        // Stored for the WeChat reply event, which answers it, and for onLoadFailed.
        mCallBack = callback;

        Glide.with(AppUtils.getContext())
                .load(arguments.get("resource"))
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        // A null bitmap sends nothing and answers nothing.
                        if (bitmap != null) {
                            // The full bitmap is the shared image; unlike link shares, no
                            // thumbnail is built here.
                            WXImageObject imgObj = new WXImageObject(bitmap);
                            WXMediaMessage msg = new WXMediaMessage();
                            msg.mediaObject = imgObj;

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.message = msg;
                            req.scene = toTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
                            // The return value is not checked, so the only answer comes from the
                            // later WeChat reply event.
                            mWeixinAPI.sendReq(req);
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        // an image that cannot be loaded cannot be shared
                        if (mCallBack != null) {
                            mCallBack.invoke("failure");
                        }
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WeexActivity.ActivityResultEvent event) {
        if (event != null) {
            // Every activity result is passed to the Tencent SDK with the current listener, which
            // decides whether it belongs to a QQ share.
            Tencent.onActivityResultData(event.requestCode, event.resultCode, event.data, mListener);
        }
    }

    @Override
    public void onActivityDestroy() {
        // Detaches the module from the bus so it no longer receives events once its activity is
        // gone.
        EventBus.getDefault().unregister(this);
    }
}
