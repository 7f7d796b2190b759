/*
 * Hosts three record lists in a ViewPager linked to a tab bar. TYPES supplies both the tab titles
 * and the page count. reload builds one fragment per title, attaches a fresh adapter that reads
 * the shared mFragments list, and then binds the tab bar to the pager. Picking a tab moves the
 * pager to the same index, and onCreate calls reload only while no fragments exist.
 */
package net.taltaria.ks.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

import net.taltaria.ks.R;
import net.taltaria.ks.activity.fragment.RecordConsumeFragment;
import net.taltaria.ks.activity.fragment.RecordExpertFragment;
import net.taltaria.ks.activity.fragment.RecordPlanFragment;
import net.taltaria.ks.model.KSType;
import net.taltaria.ks.model.TabEntity;
import net.taltaria.ks.widget.LCTabLayout;
import net.taltaria.lottery.widget.SVProgressHUD;

@SuppressLint("ValidFragment")
//记录查询页面
public class RecordsActivity extends FragmentActivity {

	protected ViewPager mViewPager;
	private LCTabLayout mTabLayout;
	private int selectedTab = 0;
	private MyPagerAdapter myPagerAdapter;
	private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<CustomTabEntity>();
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

	/**
	 * The order matters: reload picks each fragment class by its index in this array.
	 */
	private final static String[] TYPES = { "充值消费", "高手带打", "投资计划" };

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_records);
		setBackButton(this);
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("记录查询");
		for (int i = 0; i < TYPES.length; i++) {
			mTabEntities.add(new TabEntity(TYPES[i], 0, 0));
		}
		mTabLayout = (LCTabLayout) findViewById(R.id.tl_tab);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		
		
		// A limit equal to the tab count keeps all three pages alive, so they are not destroyed
		// and rebuilt when the user swipes.
		mViewPager.setOffscreenPageLimit(TYPES.length);
		

		mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
			@Override
			public void onTabSelect(int position) {
				mViewPager.setCurrentItem(position);
			}

			@Override
			public void onTabReselect(int position) {

			}
		});


		if (mFragments.size() == 0) {
			reload(-1);
		}

	}

	/**
	 * Makes bt_back finish this activity; does nothing if the layout has no such button.
	 */
	public void setBackButton(Activity activity) {
		Button back;
		back = (Button) activity.findViewById(R.id.bt_back);
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});

		}
	}

	/**
	 * Reads the outer mFragments list directly, so the list must be filled before this adapter is
	 * set on the pager.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TYPES[position];
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}
		
		@Override
        public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
			// so each page is rebuilt from mFragments.
			return POSITION_NONE;
        }
	}

	private void reload(int index) {

		SVProgressHUD.showInView(RecordsActivity.this,
				SVProgressHUD.Style.PROGRESS, null);
		// Drops the old fragments before the list is refilled below, so the pages are not doubled.
		mFragments.clear();

		myPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
		myPagerAdapter.notifyDataSetChanged();

		for (int i = 0; i < TYPES.length; i++) {
			// With three titles this gives index 0 consume records, index 1 expert records and
			// index 2, the last, plan records.
			if (i == TYPES.length - 1) {
				mFragments.add(RecordPlanFragment.getInstance(new KSType(i,
						"")));
			} else if (i == 1) {
				mFragments.add(RecordExpertFragment.getInstance(new KSType(i,"")));
			} else {
				mFragments.add(RecordConsumeFragment.getInstance(new KSType(i,"")));
			}
		}
		mViewPager.setAdapter(myPagerAdapter);

		// The titles are passed in here, so the tab bar's labels match TYPES.
		mTabLayout.setViewPager(mViewPager, TYPES);
		
		mTabLayout.notifyDataSetChanged();

		// The screen opens on index 2, the plan tab.
		mViewPager.setCurrentItem(2);

		SVProgressHUD.dismissDelay(RecordsActivity.this);
	}
}
