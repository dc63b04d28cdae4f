/*
 * Converts dp to pixels with the app context's display density, rounding to nearest: 10dp at
 * density 1.5 gives 15.
 */
package com.pritaren.galileo.media;

import com.pritaren.galileo.common.AppUtils;

public class DensityUtil {
	
	/**
	 * 根据手机分辨率从dp的单位转成px(像素), px=dp*density+0.5f
	 */
	public static int dpToPx(float dpValue) {
		final float scale = AppUtils.getContext().getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	
}
