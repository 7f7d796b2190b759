/*
 * Hosts a tab strip and pager with one page per entry of KSConstant.ALLDATATYPES. Every entry but
 * the last gets a DataFragment and the last a DataXTFragment, each built with a KSType of its
 * index and the current lotid. reload rebuilds the whole page list and adapter and picks the tab
 * to show: either one passed in, or the one KSCommonUtil maps from the lotid. When the fragment
 * becomes visible after its view exists, it rereads the lotid from preferences and, if one is
 * stored, updates the title and refreshes the last page.
 */
package net.taltaria.ks.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.taltaria.ks.KSConstant;
import net.taltaria.ks.R;
import net.taltaria.ks.common.KSCommonUtil;
import net.taltaria.ks.model.KSType;
import net.taltaria.ks.model.TabEntity;
import net.taltaria.ks.widget.LCTabLayout;
import net.taltaria.lottery.utils.PreferencesUtils;
import net.taltaria.lottery.utils.StringUtils;
import net.taltaria.lottery.widget.SVProgressHUD;

@SuppressLint("ValidFragment")
public class DatasFragment extends KSBaseFragment implements View.OnClickListener {


    /**
     * Kept so setUserVisibleHint can ask the last page to refresh.
     */
    private DataXTFragment dataXTFragment;
    private MyPagerAdapter myPagerAdapter;

    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private LCTabLayout mTabLayout;
    /**
     * Page list read directly by MyPagerAdapter for its count and items.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private TextView tv_title;


    private int bangdanSelectedMenuItem = 0;
    private String bangd = "10";

    /**
     * Starts empty and is only assigned in setUserVisibleHint, so pages built before that get an
     * empty lotid in their KSType.
     */
    private String lotid = "";

    /**
     * Only reload assigns this. A tab tap or swipe moves the pager without updating it.
     */
    private int selectedTab = 0;

    /**
     * No arguments are set; the lotid this fragment uses is read from preferences when it becomes
     * visible.
     */
    public static DatasFragment getInstance(String lotid) {
        DatasFragment f = new DatasFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_datas, null);
        tv_title = (TextView) view.findViewById(R.id.tv_title);

        // Help text defining the terms on the pages. Sums 3 to 10 are small and 11 to 18 big, and
        // the omission cycle is current omission over theoretical omission, so 20 over 10 gives 2.
        setHelp(view, "“号码”----快三开奖时产生的三个数字。\n\n" +
                "“两码”----快三开奖号码中任意两个数字的组合。\n\n" +
                "“胆码”----快三开奖号码中的任意一个数字。\n\n" +
                "“和值”----快三开奖号码中三个数字的总和。\n\n" +
                "“豹子通选”----开奖号码三个数字相同即为“三同号”（俗称“豹子”）。111、222、333、444、555、666当中任何一个豹子开出，都算“豹子通选”\n\n" +
                "“顺子通选”----开奖号码三个数字连续即为“三连号”（俗称“顺子”）。123、234、345、456当中任何一个顺子开出，都算“顺子通选”\n\n" +
                "“和值大小”----和值3~10为“小”、和值11~18 为“大”。\n\n" +
                "“和值单双”----和值奇数为“单”、和值偶数为“双”。\n\n" +
                "“红号黑号”----开奖有两个号码重复即为“红号”、开奖的三个号码各不相同即为“黑号”、“乐彩快三助手助手”约定“三同号（豹子）”为“红号”。\n\n" +
                "“遗漏”----该号码或形态至今已经连续不出现的期数。\n\n" +
                "“历史最高遗漏”----该号码或形态在历史上的遗漏最长纪录。\n\n" +
                "“理论遗漏”----根据数字概率计算出的该号码或形态在理论上应该遗漏的期数。\n\n" +
                "“当前遗漏周期”----“当前遗漏值”除以“理论遗漏值”所得的结果，可以比较直观地看出该号码或形态当前遗漏的“严重程度”。\n\n" +
                "“百期内热度”----通过柱状图直观反应该号码或组合在最近100期内出现次数的多少。");


        for (int i = 0; i < KSConstant.ALLDATATYPES.length; i++) {
            mTabEntities.add(new TabEntity(KSConstant.ALLDATATYPES[i], 0, 0));
        }

        mTabLayout = (LCTabLayout) view.findViewById(R.id.tl_tab);
        mViewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // A limit equal to the page count keeps every page alive, so none are torn down while
        // swiping.
        mViewPager.setOffscreenPageLimit(KSConstant.ALLDATATYPES.length);
        mTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // Pages are built while the list is empty; a view built again (the host pager dropped it)
        // gets its pages again, on the tab reload last chose.
        if (mFragments.size() == 0) {
            // Passing -1 tells reload to choose the tab from the lotid instead.
            reload(-1);
        } else {
            reload(selectedTab);
        }

        updateTitle();

        return view;
    }

    private void updateTitle() {
        // A default name is used when none is stored, so the title reads "数据(name)".
        String lotname = PreferencesUtils.getString(getContext(), "PREFERENCE_LOTNAME", "吉林快三");
        if (!StringUtils.isEmpty(lotname) && lotname != null) {
            tv_title.setText("数据(" + lotname + ")");
        }
    }


    /**
     * Rebuilds every page from scratch. With four data types, indices 0 to 2 get DataFragment and
     * index 3 gets DataXTFragment, whose reference is kept.
     */
    private void reload(int selectedTab) {
        SVProgressHUD.showInView(getActivity(), SVProgressHUD.Style.PROGRESS, null);

        mFragments.clear();
        myPagerAdapter = new MyPagerAdapter(getChildFragmentManager());

        myPagerAdapter.notifyDataSetChanged();

        for (int i = 0; i < KSConstant.ALLDATATYPES.length; i++) {
            if(i == KSConstant.ALLDATATYPES.length - 1){
                dataXTFragment = DataXTFragment.getInstance(new KSType(i, lotid));
                mFragments.add(dataXTFragment);
            }else{
                mFragments.add(DataFragment.getInstance(new KSType(i, lotid)));
            }

        }
        // The adapter is attached only after the list is filled, so getCount sees every page.
        mViewPager.setAdapter(myPagerAdapter);
        mTabLayout.setViewPager(mViewPager, KSConstant.ALLDATATYPES);
        mTabLayout.notifyDataSetChanged();

        // The check is greater than -1, so 0 is accepted as an explicit first tab.
        if (selectedTab > -1) {
            this.selectedTab = selectedTab;
        } else {
            this.selectedTab = KSCommonUtil.getIndexByLotid(lotid);
        }
        // Must come after setAdapter, since the pager has no pages to select before that.
        mViewPager.setCurrentItem(this.selectedTab);

        SVProgressHUD.dismissDelay(getActivity());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can mark its first page visible before attaching it and running onCreateView,
        // which then shows the title and builds the pages.
        if (isVisibleToUser && tv_title != null) {
            // The lotid is reread on each show, so a lottery changed elsewhere is picked up here.
            lotid = PreferencesUtils.getString(getContext(), "PREFERENCE_LOTID");
            // The title and the last page are refreshed only when a lotid is stored. The analytics
            // event is logged on every show, whether or not a lotid is stored.
            if (!StringUtils.isEmpty(lotid)) {
                updateTitle();
                if(dataXTFragment != null){
                    dataXTFragment.refresh();
                }
            }
            MobclickAgent.onEvent(getActivity(), "ks_data");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Reads mFragments live, so its count and titles follow whatever reload last built.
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
            // Titles index ALLDATATYPES by position; reload keeps the page count equal to that
            // array's length.
            return KSConstant.ALLDATATYPES[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as removed when the data changes, so
            // it rebuilds them all.
            return POSITION_NONE;
        }
    }

}
