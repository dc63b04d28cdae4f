/*
 * Loads images for Weex views through Glide. setImage resolves the URL to a hot-update media file,
 * a bundled drawable or a resized CDN variant. It can first start a blurred placeholder load, then
 * loads the main image into the view or into a progress target. ImageRequestListener reports
 * success or failure to the strategy's image listener. On failure it loads the placeholder URL
 * into the placeholder target, and that target only fills a view that still has no drawable.
 */
package com.pritaren.galileo.image;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pritaren.galileo.common.AppUtils;
import com.pritaren.galileo.common.image.BlurTransformation;
import com.pritaren.galileo.common.image.ImageLoadParams;
import com.pritaren.galileo.hotUpdate.HotUpdate;
import com.pritaren.galileo.views.ARImageView;
import com.pritaren.game.R;
import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.dom.WXImageQuality;
import com.taobao.weex.utils.WXViewUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class ImageLoaderAdapter implements IWXImgLoaderAdapter {

    /**
     * Generic over the resource type, so the same listener serves both bitmap requests and the
     * drawable requests used for GIFs.
     */
    private static class ImageRequestListener<T> implements RequestListener<Uri, T> {

        private WXImageStrategy strategy;
        private String imageUrl;
        private ImageView view;
        private Target<Bitmap> placeholderTarget;
        private String placeholderUrl;

        public ImageRequestListener(ImageView view, String imageUrl, WXImageStrategy strategy,
                                    Target<Bitmap> placeholderTarget, String placeholderUrl) {
            this.strategy = strategy;
            this.imageUrl = imageUrl;
            this.view = view;
            this.placeholderTarget = placeholderTarget;
            this.placeholderUrl = placeholderUrl;
        }

        @Override
        public boolean onException(Exception e, Uri model,
                                   Target<T> target,
                                   boolean isFirstResource) {

            if (strategy.getImageListener() != null)
                strategy.getImageListener().onImageFinish(imageUrl, view, false, null);

            // Returning true tells Glide the failure has been handled, so the main target's own
            // failure handling is skipped. With no placeholder URL or target, it returns false and
            // Glide handles the failure as usual.
            if (AppUtils.isNotEmpty(placeholderUrl) && placeholderTarget != null) {
                Glide.with(view.getContext())
                        .load(placeholderUrl)
                        .asBitmap()
                        .transform(new BlurTransformation(view.getContext(), strategy.blurRadius))
                        .into(placeholderTarget);
            } else {
                return false;
            }

            return true;
        }

        @Override
        public boolean onResourceReady(T resource, Uri model, Target<T> target,
                                       boolean isFirstResource,
                                       boolean isFromMemoryCache) {
            // Once this is cleared, a later failure on this listener no longer reloads the
            // placeholder.
            placeholderTarget = null;

            if (strategy.getImageListener() != null)
                strategy.getImageListener().onImageFinish(imageUrl, view, true, null);

            // false lets Glide place the resource into its target as usual.
            return false;
        }

    }


    /**
     * The placeholder is resolved at the same size as the main image. The view is held weakly so
     * that a pending load does not keep it alive.
     */
    private Target<Bitmap> loadPlaceholder(ImageView view, ViewGroup.LayoutParams lp,
                                           WXImageStrategy strategy) {
        Uri uri = resolveUri(strategy.placeHolder, lp.width, lp.height);
        final WeakReference<ImageView> viewRef = new WeakReference<>(view);
        @SuppressWarnings("unchecked")
        Target<Bitmap> target = new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                // The placeholder is shown only if the view still exists and has no image yet, so
                // it never covers a main image that arrived first.
                if (viewRef.get() != null && viewRef.get().getDrawable() == null) {
                    viewRef.get().setImageBitmap(bitmap);
                }
            }

        };
        Glide.with(view.getContext())
                .load(uri)
                .asBitmap()
                .transform(new BlurTransformation(view.getContext(), strategy.blurRadius))
                .into(target);
        return target;
    }

    @Override
    public void setImage(String url, ImageView view, WXImageQuality quality, WXImageStrategy strategy) {
        if (view == null || view.getLayoutParams() == null) {
            return;
        }

        // When both the strategy and the URL are null, the view is cleared. When only the strategy
        // is null, the view is left unchanged.
        if (strategy == null && url == null) {
            view.setImageBitmap(null);
            return;
        }

        if (strategy == null) return;

        ViewGroup.LayoutParams lp = null;
        // For ARImageView the size comes from its parent's params, and the parent must be a
        // FrameLayout or the cast throws.
        if (view instanceof ARImageView) {
            lp = ((FrameLayout)view.getParent()).getLayoutParams();
        }
        if (lp == null) {
            lp = view.getLayoutParams();
        }
        if (lp == null) return;

        Target<Bitmap> placeholderTarget = null;
        // The placeholder load starts before the URL check, so a placeholder can appear even when
        // the URL is empty.
        if (AppUtils.isNotEmpty(strategy.placeHolder)) {
            placeholderTarget = loadPlaceholder(view, lp, strategy);
        }
        if (!AppUtils.isNotEmpty(url)) return;
        Uri uri = resolveUri(url, lp.width, lp.height);
        DrawableTypeRequest request = Glide.with(view.getContext()).load(uri);

        // For ImageLoadParams, a GIF keeps the drawable request, with no asBitmap and no blur, so
        // it can animate. Any other image becomes a bitmap and is blurred even when blurRadius is
        // 0. showProgress sends the result to progressTarget instead of the view.
        if (strategy instanceof ImageLoadParams) {
            ImageLoadParams params = (ImageLoadParams)strategy;
            GenericRequestBuilder builder;
            if (params.isGif) {
                //noinspection unchecked
                builder = request.listener(new ImageRequestListener(
                        view, url, strategy, placeholderTarget, strategy.placeHolder));
            } else {
                builder = request
                        .asBitmap()
                        .transform(new BlurTransformation(view.getContext(), strategy.blurRadius))
                        //noinspection unchecked
                        .listener(new ImageRequestListener(view, url, strategy, placeholderTarget, strategy.placeHolder));
            }
            if (params.showProgress) {
                builder.into(params.progressTarget);
            } else {
                builder.into(view);
            }
            return;
        }

        // For a plain strategy, blur is applied only when blurRadius > 0. Fade-in is applied only
        // to images that are not local.
        BitmapTypeRequest builder = request.asBitmap();

        if (strategy.blurRadius > 0) builder.transform(new BlurTransformation(view.getContext(), strategy.blurRadius));
        //noinspection unchecked
        builder.listener(new ImageRequestListener(view, url, strategy, placeholderTarget, strategy.placeHolder));
        if (!isLocalUri(uri))
            builder.animate(R.anim.fade_in);
        builder.into(view);
    }

    /**
     * These two schemes are the forms resolveUri produces for local images.
     */
    private boolean isLocalUri(Uri uri) {
        String url = uri.toString();
        return (url.startsWith("file://") || url.startsWith("android.resource:"));
    }

    private Uri resolveUri(String url, float w, float h) {
        Uri uri = Uri.parse(url.startsWith("//") ? "http:" + url : url);
        String localId = uri.getQueryParameter("local");

        // A "local" value that is absent or "1" skips the local lookup. "launchImage" maps to a
        // bundled drawable. Any other value names a file in the hot-update media directory.
        if (localId != null && !localId.equals("1")) {
            if (localId.equals("launchImage")) {
                return Uri.parse("android.resource://" + AppUtils.getContext().getPackageName() +
                "/" + R.drawable.zui_timg);
            }
            File f = null;
            HotUpdate hotUpdate = HotUpdate.getInstance();
            String assets = hotUpdate.mediaDir();
            int sw = WXViewUtils.getScreenWidth(AppUtils.getContext());
            if (!TextUtils.isEmpty(uri.getQueryParameter("nodpi"))) {
                f = new File(assets, localId + ".png");
            } else if (sw <= 750) {
                f = new File(assets, localId + "@2x.png");
            } else {
                f = new File(assets, localId + "@3x.png");
            }
            boolean inResApk = f.getPath().startsWith("/android_asset") || f.getPath().startsWith("/android_res")?true:false;
            // The file URI is used when the path is under /android_asset or /android_res, or when
            // the file exists. Otherwise the remote URL is used.
            if (inResApk || f.isFile()) {
                return Uri.parse("file://" + f.getPath());
            }
        }

        boolean autoScale = true;
        String autoscaleParam = uri.getQueryParameter("autoscale");
        if (autoscaleParam != null) {
            if (autoscaleParam.equals("false") || autoscaleParam.equals("0")) autoScale = false;
        }

        // Scaling uses the larger side, and counts as square when the sides differ by less than
        // 0.01. For example, 200×200 gives width 200 with a square crop, and 300×150 gives width
        // 300 with no crop.
        if (autoScale) {
            boolean sq = false;
            if (Math.abs(w - h) < 0.01) sq = true;
            int ws = (int)(w > h ? w : h);
            uri = applyResizeParams(uri, ws, sq);
        }

        return uri;
    }

    /**
     * On the first host list, the whole query is replaced by width (and crop=1 when square), so
     * parameters such as local or autoscale are dropped. On the second list, the first
     * "/s<digits>" or "/s<digits>-c" segment is rewritten. For example, "/s100/" with w=300 and
     * square becomes "/s300-c/". Other hosts pass through unchanged.
     */
    private Uri applyResizeParams(Uri uri, int w, boolean sq) {
        if (uri == null) return uri;
        if (isScalableHost(uri.getHost())) {
            Uri.Builder builder = uri.buildUpon();
            builder.clearQuery();
            builder.appendQueryParameter("width", Integer.valueOf(w).toString());
            if (sq) builder.appendQueryParameter("crop", "1");
            uri = builder.build();
        } else if (isImageCdnHost(uri.getHost())) {
            uri = Uri.parse(uri.toString().replaceFirst("/s[0-9]+(-c)?/?",
                    sq ? "/s" + w + "-c/" : "/s" + w + "/"));
        }
        return uri;
    }

    /**
     * The match is exact, so subdomains of listed hosts are not scalable.
     */
    private boolean isScalableHost(String host) {
        String[] whiteListHost = new String[]{
                "v.media.example", "cdn.media.example"
        };
        for (int i = 0; i < whiteListHost.length; i++) {
            if (whiteListHost[i].equals(host)) return true;
        }
        return false;
    }

    private boolean isImageCdnHost(String host) {
        String[] whiteListHost = new String[]{
                "images.photos.example", "img1.photos.example", "img4.photos.example", "img5.photos.example", "en.img.photos.example"
        };
        for (int i = 0; i < whiteListHost.length; i++) {
            if (whiteListHost[i].equals(host)) return true;
        }
        return false;
    }

}
