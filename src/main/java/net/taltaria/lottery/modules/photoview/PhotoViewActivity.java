/*
 * Pages through picture addresses passed in an Intent, with one full-size ImageView per page and a
 * "position/total" counter. start packs the list and the starting index into extras. onCreate
 * reads them back and builds a PagerAdapter whose pages Glide fills, and a page-change listener
 * keeps the counter in step. Tapping any picture finishes the activity.
 */
package net.taltaria.lottery.modules.photoview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.taltaria.ks.R;

/**
 * Shows pictures by their addresses, one page each, starting at the given one; a tap closes it.
 */
public class PhotoViewActivity extends Activity {

	private static final String EXTRA_URLS = "urls";
	private static final String EXTRA_INDEX = "index";

	private List<String> urls;
	private TextView tv_photo_index;

	public static void start(Context context, List<String> urls, int index) {
		Intent intent = new Intent(context, PhotoViewActivity.class);
		// Copied into an ArrayList because this extra only takes that type.
		intent.putStringArrayListExtra(EXTRA_URLS, new ArrayList<String>(urls));
		intent.putExtra(EXTRA_INDEX, index);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_view);
		urls = getIntent().getStringArrayListExtra(EXTRA_URLS);
		tv_photo_index = (TextView) findViewById(R.id.tv_photo_index);
		ViewPager pager = (ViewPager) findViewById(R.id.vp_photos);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so a page matches
				// its key by identity.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(PhotoViewActivity.this);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				Glide.with(PhotoViewActivity.this).load(urls.get(position)).fitCenter().into(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
		// Selecting the page that is already current, as with index 0, raises no onPageSelected,
		// so the counter is set directly. Index 2 of five pictures shows "3/5".
		pager.setCurrentItem(index);
		showIndex(index);
	}

	private void showIndex(int position) {
		tv_photo_index.setText((position + 1) + "/" + urls.size());
	}
}
