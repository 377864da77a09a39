/*
 * Hosts a single SignFragment inside the fl_content container of activity_sign, and has it load
 * its data as soon as the activity is created.
 */
package com.draroria.earnmore.activity

import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseActivity
import com.draroria.earnmore.tab.SignFragment

class SignActivity : BaseActivity() {
    private lateinit var mSignFragment: SignFragment

    override fun onCreate() {
        mSignFragment = SignFragment()
        // commitAllowingStateLoss avoids an IllegalStateException if the activity's state has
        // already been saved.
        supportFragmentManager
            .beginTransaction()
            .add(R.id.fl_content, mSignFragment)
            .show(mSignFragment)
            .commitAllowingStateLoss()
        mSignFragment.initData()
    }

    override fun getLayoutId() = R.layout.activity_sign
}
