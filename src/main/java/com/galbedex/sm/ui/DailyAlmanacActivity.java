/*
 * Shows almanac entries passed in the launching intent as swipeable pages, one fragment per entry,
 * and opens on the entry at the passed index. initViewsAndEvents reads both extras before building
 * the adapter, because the adapter's getItem and getCount read the activity's almanacList field
 * directly. Each page fragment receives its entry in its arguments bundle, reads it back in
 * onCreate and fills the layout's text views from it in onCreateView.
 */
package com.galbedex.sm.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbedex.base.dao.entity.HuangliJson;
import com.galbedex.base.views.base.BaseActivity;
import com.galbedex.sm.R;

import java.util.List;

public class DailyAlmanacActivity extends BaseActivity {
    /**
     * Key for the parcelable array list of entries; initViewsAndEvents uses the extras bundle
     * without a null check, so the launching intent must carry extras.
     */
    public static final String EXTRA_HUANGLI_LIST = "huangli";
    /**
     * Key for the index of the first page to show; a missing value reads as 0, the first page.
     */
    public static final String EXTRA_SELECT = "select";

    private List<HuangliJson> almanacList;
    private int selectedIndex;
    private ViewPager viewPager;

    @Override
    public int getLayoutId() {
        return R.layout.activity_daily_almanac;
    }

    @Override
    protected void initViewsAndEvents() {
        Bundle extras = getIntent().getExtras();
        almanacList = extras.getParcelableArrayList(EXTRA_HUANGLI_LIST);
        selectedIndex = extras.getInt(EXTRA_SELECT);


        setToolBarTitle("中国黄历");
        setToolBarBack(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewPager = (ViewPager) findViewById(R.id.view_pager);


        AlmanacPagerAdapter adapter = new AlmanacPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // Called after setAdapter so the pager knows the count; ViewPager clamps the index into
        // 0..count-1, so an index of 7 with five entries opens the last page.
        viewPager.setCurrentItem(selectedIndex);
    }

    /**
     * Static, so the fragment manager can recreate it through the no-argument constructor; its
     * entry therefore has to travel in the arguments bundle.
     */
    public static class DailyAlmanacFragment extends Fragment {
        private HuangliJson almanac;

        /**
         * The key "HuangliJson" must match the one read back in onCreate.
         */
        public static DailyAlmanacFragment newInstance(HuangliJson almanac) {

            Bundle args = new Bundle();
            args.putParcelable("HuangliJson", almanac);
            DailyAlmanacFragment fragment = new DailyAlmanacFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Read from the arguments rather than kept from newInstance, so a page that
            // FragmentStatePagerAdapter restores after recreation still gets its entry.
            almanac = getArguments().getParcelable("HuangliJson");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_daily_almanac, container, false);

            // Each field holds segments separated by "#" and only the second is shown, so "a#b#c"
            // gives "b"; zhushen needs at least three segments. A null or too short field is left
            // blank and the other fields are still shown.
            try {
                ((TextView) view.findViewById(R.id.tv_gongliriqi)).setText(almanac.getGongliriqi());
                ((TextView) view.findViewById(R.id.tv_nongliriqi)).setText(almanac.getNongliriqi());
                ((TextView) view.findViewById(R.id.tv_nonglinianyueri)).setText(almanac.getNonglinianyueri());
                ((TextView) view.findViewById(R.id.tv_nonglinianyueri)).setText(almanac.getNonglinianyueri());

                ((TextView) view.findViewById(R.id.tv_yi)).setText(segment(almanac.getYi(), 1));
                ((TextView) view.findViewById(R.id.tv_ji)).setText(segment(almanac.getJi(), 1));
                ((TextView) view.findViewById(R.id.tv_chongsha)).setText(segment(almanac.getChongsha(), 1));
                ((TextView) view.findViewById(R.id.tv_wuxing)).setText(segment(almanac.getWuxing(), 1));
                ((TextView) view.findViewById(R.id.tv_xingxiu)).setText(segment(almanac.getXingxiu(), 1));
                ((TextView) view.findViewById(R.id.tv_taishen)).setText(segment(almanac.getTaishen(), 1));
                ((TextView) view.findViewById(R.id.tv_pengzu)).setText(segment(almanac.getPengzu(), 1));

                ((TextView) view.findViewById(R.id.tv_zhushen1)).setText(segment(almanac.getZhushen(), 1));
                ((TextView) view.findViewById(R.id.tv_zhushen2)).setText(segment(almanac.getZhushen(), 2));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        /**
         * String.split drops trailing empty strings, so "a#b#" yields two parts and index 2 gives
         * an empty string, just like a plain "a#b".
         */
        private static String segment(String value, int index) {
            if (value == null) {
                return "";
            }
            String[] parts = value.split("#");
            return index < parts.length ? parts[index] : "";
        }
    }

    /**
     * Inner, not static, so it can read almanacList from the activity; the state-saving adapter
     * keeps only the saved state of pages that leave the screen, not the fragments themselves.
     */
    private class AlmanacPagerAdapter extends FragmentStatePagerAdapter {
        public AlmanacPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A fresh fragment is built for each requested position; with a null list the count is
            // 0, so the pager asks for no positions.
            return almanacList != null ? DailyAlmanacFragment.newInstance(almanacList.get(position)) : null;
        }

        @Override
        public int getCount() {
            return almanacList != null ? almanacList.size() : 0;
        }
    }
}
