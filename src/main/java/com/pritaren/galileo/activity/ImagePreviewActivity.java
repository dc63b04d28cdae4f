/*
 * Shows a swipeable, zoomable full-screen gallery of image URLs passed in the intent, with a
 * "current/total" counter and an optional button that saves the visible image to the device
 * gallery. The adapter builds one PhotoView per page, loads it with Glide and tags it with its
 * 1-based position. The activity keeps currentPosition in step with page changes and uses it to
 * find the visible view by that tag when saving.
 */
package com.pritaren.galileo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritaren.galileo.media.ActivityInitHelper;
import com.pritaren.galileo.media.ToastUtil;
import com.pritaren.galileo.modules.ToastModule;
import com.pritaren.galileo.views.HackyViewPager;
import com.pritaren.game.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import uk.co.senab.photoview.PhotoView;

import java.lang.ref.WeakReference;

public class ImagePreviewActivity extends BaseActivity {

	public HackyViewPager viewPager;
	/**
	 * 1-based index of the shown page, matching the number in the page tags.
	 */
	public int currentPosition;
	public String[] imageUrls;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityInitHelper.setup(this, true);
		setContentView(R.layout.activity_view_pager);
		Bundle extras = getIntent().getExtras();
		imageUrls = extras.getStringArray("imageList");
		// A negative start index is clamped to 0; a missing one also reads as 0.
		int startIndex = extras.getInt("startIndex") < 0 ? 0 : extras.getInt("startIndex");
		boolean enableSave = extras.getBoolean("enableSave");

		viewPager = findViewById(R.id.view_pager);
		ImagePagerAdapter adapter = new ImagePagerAdapter();
		// Assigned before setAdapter because getCount reads the array's length as soon as the
		// pager asks for it.
		adapter.imageUrls = imageUrls;
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(startIndex);
		final int imageCount = adapter.getCount();
		final TextView positionView = findViewById(R.id.image_position);
		positionView.setText((startIndex + 1) + "/" + imageCount);
		// Example: startIndex 2 with 5 images shows "3/5" and sets currentPosition to 3, the tag
		// number of that page.
		currentPosition = startIndex + 1;
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The pager reports 0-based positions, so one is added to match the tags and the
				// label.
				currentPosition = position + 1;
				positionView.setText(currentPosition + "/" + imageCount);
			}
		});
		if (enableSave) {
			TextView download = findViewById(R.id.image_download);
			download.setVisibility(View.VISIBLE);
			download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					saveCurrentImage();

				}
			});
		}

	}

	private void saveCurrentImage() {
		String tag = "photoViewTag" + currentPosition;
		ImageView view = viewPager.findViewWithTag(tag);
		// If no view carries the tag, the method returns with no save and no toast.
		if (view != null) {
			// The bitmap is taken from the view's drawing cache, so it is the rendered view rather
			// than the downloaded file.
			view.buildDrawingCache();
			Bitmap bitmap = view.getDrawingCache();

			// insertImage returns null when the gallery insert fails, which selects the error
			// toast.
			if (MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "", "") != null) {
				ToastUtil.show(getApplicationContext(), ToastModule.TYPE_SUCCESS, "保存图片成功");
			} else {
				ToastUtil.show(getApplicationContext(), ToastModule.TYPE_ERROR, "保存图片失败");
			}
		}
	}

	static class ImagePagerAdapter extends PagerAdapter {

		private String[] imageUrls;

		public Object instantiateItem(ViewGroup container, int position) {
			return createPage(container, position);
		}

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		public View createPage(final ViewGroup container, final int position) {
			final PhotoView imageView = new PhotoView(container.getContext());
			imageView.setTag("photoViewTag" + (position + 1));
			// The Glide target holds the page only weakly, so a page the pager has dropped can be
			// collected before its image arrives; the drawable is set only if the view still
			// exists.
			final WeakReference<PhotoView> weakReference = new WeakReference<>(imageView);
			String url = imageUrls[position];
			Glide.with(imageView.getContext())
					.load(url)
					.into(new SimpleTarget<GlideDrawable>() {
						@Override
						public void onResourceReady(GlideDrawable resource,
								GlideAnimation<? super GlideDrawable> glideAnimation) {
							if (weakReference.get() != null) {
								weakReference.get().setImageDrawable(resource);
							}
						}
					});
			// The page must be added to the container here; returning that same view lets
			// isViewFromObject compare by identity and destroyItem remove it by cast.
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

}
