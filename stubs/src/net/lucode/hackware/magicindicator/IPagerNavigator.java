/* Stand-in for the MagicIndicator library (net.lucode.hackware.magicindicator, not served by any registry here): a small working replacement with the members the app calls. */
package net.lucode.hackware.magicindicator;

/** What MagicIndicator drives: receives the pager's page events. */
public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
