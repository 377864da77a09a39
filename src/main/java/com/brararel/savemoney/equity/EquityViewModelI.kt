/*
 * Gives the presenter access to the screen's views. EquityFragment implements each getter by
 * returning a view bound in initViews, so none may be called before that binding runs.
 */
package com.brararel.savemoney.equity

import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

interface EquityViewModelI {

    fun equityTopLayout(): EquityTopLayout

    fun equityBottomContentLayout(): EquityBottomContentLayout

    fun searchRecyclerView(): RecyclerView

    fun bannerViewPager(): ViewPager2

    fun bannerPointerRecyclerView(): RecyclerView

    fun iconRecyclerView(): RecyclerView

    fun adsenseRecyclerView(): RecyclerView

    fun goodsTitleRecyclerView(): RecyclerView
    fun goodTitleContentRecyclerView(): RecyclerView

    fun bottomContentScrollView(): NestedScrollView

    fun locateTextView(): TextView

}
