/*
 * Runs the equity screen. It looks up its views from the inflated layout, then gives itself, as an
 * EquityViewModelI, and an EquityViewModel to an EquityPresenter, which reaches those views
 * through the getter methods. Lifecycle callbacks drive the presenter: on resume the screen either
 * reloads its data after a delay or restarts banner playback, pausing or hiding stops playback,
 * and showing the screen again restarts it. Views are bound before the presenter is created, and
 * the presenter stays null until onViewCreated runs, so presenter calls made earlier do nothing.
 */
package com.brararel.savemoney.equity

import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ClickUtils
import com.example.communication.CommUtils
import com.brararel.savemoney.R
import com.brararel.savemoney.base.SMBaseFragment

import brariRen.IEquity

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class EquityFragment : SMBaseFragment(), EquityViewModelI {

    private lateinit var equityBottomContentLayout: EquityBottomContentLayout
    private lateinit var equityTopLayout: EquityTopLayout
    private lateinit var llLocate: View
    private lateinit var tvLocate: TextView
    private lateinit var rvSearch: RecyclerView
    private lateinit var vpBanner: ViewPager2
    private lateinit var rvBannerPointer: RecyclerView
    private lateinit var rvIcon: RecyclerView
    private lateinit var rvAdsense: RecyclerView
    private lateinit var rvGoodsTitle: RecyclerView
    private lateinit var rvGoodsTitleContent: RecyclerView
    private lateinit var searchLayout: View
    private lateinit var nsvBottomContent: NestedScrollView
    private lateinit var rlBanner: RelativeLayout
    private lateinit var cvAdsense: View
    /**
     * Null until onViewCreated, and every use goes through ?., so calls made before then are
     * skipped.
     */
    private var equityPresenter: EquityPresenter? = null

    /**
     * Set from outside the fragment. onResume uses it once and clears it before scheduling the
     * reload, so a second resume does not reload again.
     */
    var needRefresh: Boolean = false

    private val equityViewModel = EquityViewModel()

    override fun getLayoutId(): Int {
        return R.layout.fragment_equity
    }

    override fun onViewCreated() {
        initViews()
        // Created after initViews, so any getter the presenter calls already returns a bound view.
        equityPresenter = EquityPresenter(this, equityViewModel)
    }

    /**
     * Passes the call to the presenter's initDatas and does nothing before onViewCreated.
     */
    fun refreshData() {
        equityPresenter?.initDatas()
    }

    override fun onResume() {
        super.onResume()
        // The top activity must be a FragmentActivity, because any other type makes this cast
        // throw ClassCastException.
        val topActivity: FragmentActivity = ActivityUtils.getTopActivity() as FragmentActivity
        // Only the first EquityFragment in the top activity's list that is added and not hidden
        // triggers the work below. Hidden ones are skipped with return@forEach, and return@loop
        // ends the scan after the first match. The flag and presenter used inside belong to this
        // instance.
        run loop@{
            topActivity.supportFragmentManager.fragments.forEach {
                if (it is EquityFragment && it.isAdded) {
                    if (it.isHidden) {
                        return@forEach
                    }

                    if (needRefresh) {
                        needRefresh = false
                        // On this path the data reloads 500 ms after resume, and the banner play
                        // call in the else branch is not made.
                        launch {
                            delay(500)
                            refreshData()
                        }
                    } else {
                        equityPresenter?.bannerPlayAction(true)
                    }
                    return@loop
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops banner auto-play while the fragment is not in the foreground.
        equityPresenter?.bannerPlayAction(false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding and showing a fragment do not pass through onPause and onResume, so banner
        // playback is also switched here.
        if (hidden) {
            equityPresenter?.bannerPlayAction(false)
        } else {
            equityPresenter?.bannerPlayAction(true)
        }
    }

    private fun initViews() {
        // Every field is lateinit, so the getters below throw UninitializedPropertyAccessException
        // if they are called before this runs.
        equityBottomContentLayout = baseView.findViewById(R.id.equityBottomContentLayout)
        equityTopLayout = baseView.findViewById(R.id.equityTopLayout)
        llLocate = baseView.findViewById(R.id.llLocate)
        tvLocate = baseView.findViewById(R.id.tvLocate)
        rvSearch = baseView.findViewById(R.id.rvSearch)
        vpBanner = baseView.findViewById(R.id.vpBanner)
        rvBannerPointer = baseView.findViewById(R.id.rvBannerPointer)
        rvIcon = baseView.findViewById(R.id.rvIcon)
        rvAdsense = baseView.findViewById(R.id.rvAdsense)
        rvGoodsTitle = baseView.findViewById(R.id.rvGoodsTitle)
        rvGoodsTitleContent = baseView.findViewById(R.id.rvGoodsTitleContent)
        searchLayout = baseView.findViewById(R.id.searchLayout)
        nsvBottomContent = baseView.findViewById(R.id.nsvBottomContent)
        rlBanner = baseView.findViewById(R.id.rlBanner)
        cvAdsense = baseView.findViewById(R.id.cvAdsense)

        // ClickUtils debounces the tap, so quick repeated taps fire once. The search tap goes
        // through the shared CommUtils instance cast to IEquity, and the cast throws
        // ClassCastException if that instance does not implement it.
        ClickUtils.applyGlobalDebouncing(searchLayout) {
            (CommUtils.instance as IEquity).gotoSDHSearch()
        }
        ClickUtils.applyGlobalDebouncing(llLocate) {
            // Makes the same location request as locateAction.
            equityPresenter?.initLocation()
        }
    }


    /**
     * These getters fulfil EquityViewModelI for the presenter and return the views bound in
     * initViews.
     */
    override fun equityTopLayout(): EquityTopLayout {
        return equityTopLayout
    }

    override fun equityBottomContentLayout(): EquityBottomContentLayout {
        return equityBottomContentLayout
    }

    override fun searchRecyclerView(): RecyclerView {
        return rvSearch
    }

    override fun bannerViewPager(): ViewPager2 {
        return vpBanner
    }

    override fun bannerPointerRecyclerView(): RecyclerView {
        return rvBannerPointer
    }

    override fun iconRecyclerView(): RecyclerView {
        return rvIcon
    }

    override fun adsenseRecyclerView(): RecyclerView {
        return rvAdsense
    }

    override fun goodsTitleRecyclerView(): RecyclerView {
        return rvGoodsTitle
    }

    override fun goodTitleContentRecyclerView(): RecyclerView {
        return rvGoodsTitleContent
    }

    override fun bottomContentScrollView(): NestedScrollView {
        return nsvBottomContent
    }



    override fun locateTextView(): TextView {
        return tvLocate
    }

    /**
     * Public entry point for re-running location from outside the fragment. It does nothing while
     * the presenter is null.
     */
    fun locateAction() {
        equityPresenter?.initLocation()
    }

}
