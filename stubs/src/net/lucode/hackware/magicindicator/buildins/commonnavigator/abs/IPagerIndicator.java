/* Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator, not served by any registry here): a small working replacement with the members the app calls. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

/** The mark drawn under or behind the selected title. */
public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** The place of every title inside the navigator, left to right. */
    void onPositionDataProvide(List<PositionData> dataList);
}
