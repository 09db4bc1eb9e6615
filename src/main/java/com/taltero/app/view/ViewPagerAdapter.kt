package com.taltero.app.view

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * Tab pages for a ViewPager + TabLayout. There is one page per title, so a fragment without a
 * title yet is not shown until setTitles gives it one. Only the current page is resumed.
 */
class ViewPagerAdapter(
    fm: FragmentManager,
    titles: ArrayList<String>,
    private val fragments: ArrayList<Fragment>
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    // A copy, so a caller editing its list changes nothing until it calls setTitles.
    private val titles = ArrayList(titles)

    fun setTitles(titles: ArrayList<String>) {
        this.titles.clear()
        this.titles.addAll(titles)
        // The ViewPager then asks getItemPosition for each page, so pages past the new count are
        // dropped.
        notifyDataSetChanged()
    }

    /**
     * The page count is the shorter list. With 3 titles and 5 fragments there are 3 pages.
     */
    override fun getCount(): Int = minOf(titles.size, fragments.size)

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getPageTitle(position: Int): CharSequence = titles[position]

    /** A page that lost its title is removed from the pager. */
    override fun getItemPosition(`object`: Any): Int =
        if (fragments.indexOf(`object`) in 0 until count) POSITION_UNCHANGED else POSITION_NONE
}
