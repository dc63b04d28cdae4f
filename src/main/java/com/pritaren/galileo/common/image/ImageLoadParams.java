package com.pritaren.galileo.common.image;

import com.taobao.weex.common.WXImageStrategy;

/**
 * How ImageComponent asks the image loader for one image: a gif loads as an animated drawable, and
 * with showProgress the image goes into progressTarget, which shows the download progress.
 */
public class ImageLoadParams extends WXImageStrategy {
    public boolean isGif;
    public boolean showProgress;
    public ProgressTarget progressTarget;
}
