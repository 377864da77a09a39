/*
 * Hosts a three-tab bottom navigation, with each tab backed by a fragment from the fragments list
 * and switched through showFragment. When Api.SP.ksContentSwitch is on, onCreate loads a
 * KsContentPage and passes it to StoreHomeFragment. The build flavor decides whether the home
 * fragment or the video player sits at index 0, and the mine fragment is always at index 2.
 * showFragment hides every fragment, adds the target on first use, shows it and recolors the tab
 * labels. For the home fragment, showing may be deferred to the content page's leave callback.
 */
package com.draroria.store

import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.BarUtils
import com.draroria.earnmore.BuildConfig
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseActivity
import com.draroria.earnmore.utils.opt
import com.brararel.kwnet.Api
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsContentPage
import com.kwad.sdk.api.KsScene

class StoreActivity : BaseActivity() {
    /**
     * Stays null when the switch is off. In that case showFragment shows the home fragment
     * directly, without interception.
     */
    private var mContentPage: KsContentPage? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_store
    }

    private lateinit var rlItem0: View
    private lateinit var rlItem1: View
    private lateinit var rlItem2: View
    private lateinit var tvItem0: TextView
    private lateinit var tvItem1: TextView
    private lateinit var tvItem2: TextView
    /**
     * List position is the tab index: entry i is selected by rl_item_i.
     */
    private val fragments = mutableListOf<Fragment>()

    override fun onCreate() {
        if (Api.SP.ksContentSwitch) {
            mContentPage = KsAdSDK.getLoadManager()
                .loadContentPage(KsScene.Builder(9170000711L).build())
        }
        BarUtils.transparentStatusBar(this)
        if(BuildConfig.FLAVOR == "dt"){
            fragments.add(StoreVideoPlayerFragment())
            fragments.add(StoreHomeFragment(mContentPage))
        }else{
            fragments.add(StoreHomeFragment(mContentPage))
            fragments.add(StoreVideoPlayerFragment())
        }
        fragments.add(StoreMineFragment())
        setupItem()
        showFragment(0)
    }

    private fun setupItem() {
        rlItem0 = findViewById(R.id.rl_item_0)
        rlItem1 = findViewById(R.id.rl_item_1)
        rlItem2 = findViewById(R.id.rl_item_2)
        tvItem0 = findViewById(R.id.tv_item_0)
        tvItem1 = findViewById(R.id.tv_item_1)
        tvItem2 = findViewById(R.id.tv_item_2)
        rlItem0.setOnClickListener { showFragment(0) }
        rlItem1.setOnClickListener { showFragment(1) }
        rlItem2.setOnClickListener { showFragment(2) }
    }

    /**
     * Starts at -1, so the first showFragment(0) call is never skipped as a repeat.
     */
    private var currentIndex = -1
    private fun showFragment(index: Int) {
        // Tapping the tab that is already selected does nothing.
        if (currentIndex == index) {
            return
        }
        // Light status bar mode (dark icons) is turned on only for index 2 and off for the other
        // tabs.
        BarUtils.setStatusBarLightMode(this, (index == 2).opt(true, false))
        val fragment = fragments[index]
        val fragmentTransaction =
            supportFragmentManager.beginTransaction()
        // Every fragment is hidden, so after the commit only the target can be visible.
        fragments.forEach { fragmentTransaction.hide(it) }
        if (!fragment.isAdded) {
            fragmentTransaction.add(R.id.fl_content, fragment)
        }
        if (mContentPage != null && fragment is StoreHomeFragment) {
            // The content page may show a dialog first; the fragment is then shown once leaving is confirmed
            val hasAdDialog =
                mContentPage!!.onPageLeaveIntercept {
                    supportFragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss()
                }
            // When the content page reports a dialog, this transaction commits with the home
            // fragment still hidden. The lambda shows it later in its own transaction.
            if (!hasAdDialog) {
                fragmentTransaction.show(fragment)
            }
        } else {
            fragmentTransaction.show(fragment)
        }
        // commitAllowingStateLoss does not throw if the activity state is already saved. The
        // transaction may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss()
        // The selected label gets opaque white and the other two get the same white at alpha 0x88.
        if (index == 0) {
            tvItem0.setTextColor(Color.parseColor("#ffffff"))
            tvItem1.setTextColor(Color.parseColor("#88ffffff"))
            tvItem2.setTextColor(Color.parseColor("#88ffffff"))
        } else if (index == 1) {
            tvItem1.setTextColor(Color.parseColor("#ffffff"))
            tvItem0.setTextColor(Color.parseColor("#88ffffff"))
            tvItem2.setTextColor(Color.parseColor("#88ffffff"))
        } else if (index == 2) {
            tvItem2.setTextColor(Color.parseColor("#ffffff"))
            tvItem0.setTextColor(Color.parseColor("#88ffffff"))
            tvItem1.setTextColor(Color.parseColor("#88ffffff"))
        }
        // Updated last, so the early-return check compares against the tab that is actually shown.
        currentIndex = index
    }
}
