/*
 * Displays an image inside an inflated layout that pairs an ARImageView with a ProgressBar, and
 * exposes it to Weex as a component. DOM properties reach setProperty and are routed to the
 * resize, src and blur setters. setSrc rewrites the URI through the instance: "local" URIs are
 * drawn at once, and any other URI goes to setRemoteSrc, which builds ImageLoadParams and passes
 * them to the instance's image loader adapter. setRemoteSrc uses mTarget, which is created in
 * initComponentHostView, so the host view must exist before a remote source is set. When a load
 * finishes, a "load" event reports success and the natural size of the image.
 */
package com.pritaren.galileo.components;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.pritaren.galileo.common.image.ImageLoadParams;
import com.pritaren.galileo.common.image.ProgressTarget;
import com.pritaren.galileo.views.ARImageView;
import com.pritaren.game.R;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.adapter.IWXImgLoaderAdapter;
import com.taobao.weex.annotation.Component;
import com.taobao.weex.common.WXImageSharpen;
import com.taobao.weex.common.WXImageStrategy;
import com.taobao.weex.common.WXRuntimeException;
import com.taobao.weex.dom.ImmutableDomObject;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXImage;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.view.border.BorderDrawable;
import com.taobao.weex.utils.ImageDrawable;
import com.taobao.weex.utils.ImgURIUtil;
import com.taobao.weex.utils.SingleFunctionParser;
import com.taobao.weex.utils.WXDomUtils;
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.WXUtils;
import com.taobao.weex.utils.WXViewUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Component(lazyload = false)
public class ImageComponent extends WXComponent<ViewGroup> {
	/**
	 * Last non-null source; a later filter change reloads this source with the new blur.
	 */
	private String mSrc;
	/**
	 * Raw blur radius last sent to setRemoteSrc; setBlurRadius compares against it to skip loads
	 * that would not change the blur.
	 */
	private int mBlurRadius;

	/**
	 * Progress wrapper created along with the host view; it always receives the model URL but is
	 * handed to the loader only when mShowProgress is set.
	 */
	private ProgressTarget mTarget;
	private boolean mShowProgress;
	/**
	 * Set for DOM type "ar-gif"; it chooses the drawable target over the bitmap target and sets
	 * isGif in the load params.
	 */
	private boolean mIsGif;

	public ImageComponent(WXSDKInstance instance, WXDomObject node, WXVContainer parent) {
		super(instance, node, parent);

		if ("ar-gif".equals(node.getType())) {
			mIsGif = true;
		}
	}

	@Override
	protected ViewGroup initComponentHostView(Context context) {
		ViewGroup viewGroup =  (ViewGroup)LayoutInflater.from(context).inflate(R.layout.image_progress, null);
		ARImageView arImageView = viewGroup.findViewById(R.id.ar_image);
		arImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			arImageView.setCropToPadding(true);
		}

		// Links the view back to this component.
		arImageView.holdComponent(this);

		ProgressBar progressBar = viewGroup.findViewById(R.id.progress);
		// Stays hidden until ProgressBarTarget.showProgress makes it visible.
		progressBar.setVisibility(View.INVISIBLE);

		// GIF components load through a drawable target, and all others through a bitmap target;
		// both wrap the same image view and bar.
		if (mIsGif) {
			mTarget = new ProgressBarTarget<>(new GlideDrawableImageViewTarget(arImageView), progressBar);
		} else {
			mTarget = new ProgressBarTarget<>(new BitmapImageViewTarget(arImageView), progressBar);
		}

		mTarget.setUpdateIntervals(100L, 100L);

		return viewGroup;
	}

	public ImageView getImageView() {
		// Looked up on each call rather than cached, so it needs the host view to exist.
		return getHostView().findViewById(R.id.ar_image);
	}

	@Override
	protected boolean setProperty(String name, Object param) {
		// Each handled case returns true so the superclass does not process it; a value that is
		// not a string is ignored.
		switch (name) {
		case "resizeMode":
			String resizeMode = WXUtils.getString(param, null);
			if (resizeMode != null) {
				setResizeMode(resizeMode);
			}
			return true;

		case "resize":
			String resize = WXUtils.getString(param, null);
			if (resize != null) {
				setResize(resize);
			}
			return true;

		case "src":
			String src = WXUtils.getString(param, null);
			if (src != null) {
				setSrc(src);
			}
			return true;

		// Accepted but not applied here; setRemoteSrc reads the quality from the attributes
		// instead.
		case "imageQuality":
			return true;

		case "filter":
			// A missing or non-string filter gives radius 0. For example, "blur(5)" gives 5.
			// Nothing happens until a src has been set.
			int radius = 0;
			if (param != null && param instanceof String) {
				String filter = (String) param;
				radius = parseBlurRadius(filter);
			}

			if (!TextUtils.isEmpty(mSrc)) {
				setBlurRadius(mSrc, radius);
			}
			return true;

		default:
			return super.setProperty(name, param);
		}
	}

	@Override
	public void refreshData(WXComponent component) {
		super.refreshData(component);
		if (component instanceof ImageComponent) {
			// The source of another image component, as list recycling hands in, is copied.
			setSrc(component.getDomObject().getAttrs().getImageSrc());
		}
	}

	@WXComponentProp(name = "resizeMode")
	public void setResizeMode(String resizeMode) {
		getImageView().setScaleType(getResizeMode(resizeMode));
	}

	/**
	 * "cover" maps to CENTER_CROP and "contain" to FIT_CENTER; "stretch", empty and unknown modes
	 * all fall back to FIT_XY.
	 */
	private ImageView.ScaleType getResizeMode(String mode) {
		ImageView.ScaleType resizeMode = ImageView.ScaleType.FIT_XY;

		if (!TextUtils.isEmpty(mode)) {

			switch (mode) {
				case "cover":
					resizeMode = ImageView.ScaleType.CENTER_CROP;
					break;
				case "contain":
					resizeMode = ImageView.ScaleType.FIT_CENTER;
					break;
				case "stretch":
					resizeMode = ImageView.ScaleType.FIT_XY;
					break;
			}
		}

		return resizeMode;
	}

	/**
	 * Uses the same mapping as resizeMode; whichever of the two is applied last wins.
	 */
	@WXComponentProp(name = "resize")
	public void setResize(String resize) {
		getImageView().setScaleType(getResizeMode(resize));
	}

	/**
	 * If no drawable can be resolved for the URI, the current image is left as it is.
	 */
	private void setLocalSrc(Uri localSrc) {
		Drawable drawable = ImgURIUtil.getDrawableFromLoaclSrc(getContext(), localSrc);
		if (drawable != null) {
			ImageView imageView = getImageView();
			if (imageView != null) {
				imageView.setImageDrawable(drawable);
			}
		}
	}

	@WXComponentProp(name = "src")
	public void setSrc(String src) {
		if (src != null) {
			mSrc = src;

			// The instance may rewrite the URI for the "image" type; its scheme then decides
			// between local and remote loading.
			Uri rewrited = getInstance().rewriteUri(Uri.parse(src), "image");
			if ("local".equals(rewrited.getScheme())) {
				setLocalSrc(rewrited);
			} else {
				// Blur comes from the "blur" style and is parsed the same way as a filter; it is 0
				// when there is no DOM object.
				setRemoteSrc(rewrited, getDomObject() != null ? parseBlurRadius(getDomObject().getStyles().getBlur()) : 0);
			}
		}
	}

	@WXComponentProp(name = "show-progress")
	public void setShowProgress(boolean showProgress) {
		mShowProgress = showProgress;
	}

	/**
	 * Reloads only when the radius differs from the last one sent and the URI is not local, so
	 * local images are never blurred. For example, with mBlurRadius 0, "blur(3)" reloads with 3,
	 * and applying the same filter again does nothing.
	 */
	private void setBlurRadius(String src, int blurRadius) {
		if (getInstance() != null) {
			if (blurRadius != mBlurRadius) {
				Uri rewrited = getInstance().rewriteUri(Uri.parse(src), "image");
				if (!"local".equals(rewrited.getScheme())) {
					setRemoteSrc(rewrited, blurRadius);
				}
			}
		}
	}

	/**
	 * Converts each function argument to an integer, with 0 for values that cannot be read as one.
	 */
	private static SingleFunctionParser.FlatMapper<Integer> BLUR_RADIUS_MAPPER = new SingleFunctionParser.FlatMapper<Integer>() {
		@Override
		public Integer map(String value) {
			return WXUtils.getInteger(value, 0);
		}
	};

	/**
	 * Takes the first argument of a blur(...) call. A null filter, a parse exception or an empty
	 * argument list all give 0, and "blur(8)" gives 8.
	 */
	private int parseBlurRadius(String filter) {
		int blurRadius = 0;

		if (filter != null) {
			SingleFunctionParser<Integer> parser = new SingleFunctionParser<>(filter, BLUR_RADIUS_MAPPER);
			List<Integer> values;
			try {
				values = parser.parse("blur");
			} catch (Exception e) {
				return blurRadius;
			}
			if (values != null && !values.isEmpty()) {
				blurRadius = values.get(0);
			}
		}

		return blurRadius;
	}

	@Override
	public void recycled() {
		super.recycled();
		if (this.getInstance().getImgLoaderAdapter() != null) {
			this.getInstance().getImgLoaderAdapter().setImage(null, getImageView(), null, null);
		} else {
			if (WXEnvironment.isApkDebugable()) {
				throw new WXRuntimeException("getImgLoaderAdapter() == null");
			} else {
				WXLogUtils.e("Error getImgLoaderAdapter() == null");
			}
		}
	}

	private void setRemoteSrc(Uri rewrited, int blurRadius) {
		ImageLoadParams params = new ImageLoadParams();
		params.isClipping = true;
		params.isGif = mIsGif;
		params.showProgress = mShowProgress;
		if (mShowProgress) {
			params.progressTarget = mTarget;
		}
		// The model is set even when progress is off, so the target always tracks the current URL.
		mTarget.setModel(rewrited.toString());

		params.isSharpen = getDomObject().getAttrs().getImageSharpen() == WXImageSharpen.SHARPEN;
		// A negative radius is clamped for the loader, but the raw value is stored. For example,
		// -2 sends 0 and records -2.
		params.blurRadius = Math.max(0, blurRadius);
		mBlurRadius = blurRadius;

		params.setImageListener(new WXImageStrategy.ImageListener() {
			@Override
			public void onImageFinish(String url, ImageView imageView, boolean result, Map extra) {
				// The event is built only if a "load" listener is registered.
				if (getDomObject() != null && getDomObject().getEvents().contains("load")) {
					Map<String, Object> event = new HashMap<>();
					Map<String, Object> size = new HashMap<>(2);
					// A view that cannot report its natural size gives 0 for both dimensions.
					if (imageView != null && imageView instanceof WXImage.Measurable) {
						size.put("naturalWidth", ((WXImage.Measurable) imageView).getNaturalWidth());
						size.put("naturalHeight", ((WXImage.Measurable) imageView).getNaturalHeight());
					} else {
						size.put("naturalWidth", 0);
						size.put("naturalHeight", 0);
					}

					if (getDomObject() != null  && containsEvent("load")) {
						event.put("success", result);
						event.put("size", size);
						fireEvent("load", event);
					}
				}
			}
		});

		// The lowercase "placeholder" key takes precedence over "placeHolder". The placeholder is
		// rewritten like the main source.
		String placeholder = null;
		if (getDomObject().getAttrs().containsKey("placeholder")) {
			placeholder = (String)getDomObject().getAttrs().get("placeholder");
		} else if (getDomObject().getAttrs().containsKey("placeHolder")) {
			placeholder = (String)getDomObject().getAttrs().get("placeHolder");
		}
		if (placeholder != null) {
			Uri rewritedPlaceholder = getInstance().rewriteUri(Uri.parse(placeholder), "image");
			params.placeHolder = rewritedPlaceholder.toString();
		}

		// With no adapter nothing is loaded, yet mBlurRadius and the target model have already
		// been updated.
		IWXImgLoaderAdapter adapter = getInstance().getImgLoaderAdapter();
		if (adapter != null) {
			adapter.setImage(rewrited.toString(), getImageView(), getDomObject().getAttrs().getImageQuality(), params);
		}
	}

	@Override
	public void updateAttrs(WXComponent component) {
		// The show-progress flag is taken from the incoming attributes before delegating to the
		// superclass.
		Map<String, Object> map = component.getDomObject().getAttrs();
		if (map.containsKey("show-progress")) {
			mShowProgress = WXUtils.getBoolean(map.get("show-progress"), false);
		}

		super.updateAttrs(component);
	}

	@Override
	public void updateProperties(Map<String, Object> props) {
		super.updateProperties(props);

		ImmutableDomObject domObject = getDomObject();
		// Corner radii and readyToRender are applied only when a DOM object exists and the image
		// view is an ARImageView.
		if(domObject != null && getImageView() instanceof ARImageView) {
			ARImageView imageView = (ARImageView) getImageView();

			float[] cornerRadii;
			BorderDrawable border = WXViewUtils.getBorderDrawable(getHostView());
			if (border != null) {
				// The border radii are resolved against the content box of the DOM object.
				RectF rectF = new RectF(0, 0,
						WXDomUtils.getContentWidth(domObject),
						WXDomUtils.getContentHeight(domObject));
				cornerRadii = border.getBorderRadius(rectF);
			} else {
				// Eight zeros give square corners as four x/y pairs.
				cornerRadii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
			}

			imageView.setBorderRadius(cornerRadii);

			if (imageView.getDrawable() instanceof ImageDrawable) {
				ImageDrawable drawable = (ImageDrawable) imageView.getDrawable();
				float[] exist = drawable.getCornerRadii();
				// The drawable is updated only when its radii actually differ.
				if (!Arrays.equals(exist, cornerRadii)) {
					drawable.setCornerRadii(cornerRadii);
				}
			}

			readyToRender();
		}
	}

	/**
	 * Maps ProgressTarget callbacks onto the bar's visibility and percentage.
	 */
	private static class ProgressBarTarget<Z> extends ProgressTarget<String, Z> {
		private final ProgressBar progressBar;

		public ProgressBarTarget(Target<Z> target, ProgressBar progressBar) {
			super(target);
			this.progressBar = progressBar;
		}

		@Override
		public float getMinProgressRatio() {
			return 0.1f;
		}

		@Override
		protected void showProgress() {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected void updateProgress(long bytesRead, long totalBytes) {
			// Multiplies before dividing, in long arithmetic, so the percentage is not truncated
			// to zero first. For example, 512 of 2048 bytes gives 25.
			progressBar.setProgress((int)(100*bytesRead/totalBytes));
		}

		@Override
		protected void onLoadFinished() {

		}

		@Override
		protected void hideProgress() {
			progressBar.setVisibility(View.INVISIBLE);
		}
	}
}
