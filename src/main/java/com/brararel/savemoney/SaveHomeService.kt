/*
 * Exposes the save-money screen through a routed service that lazily builds one SaveMoneyFragment
 * per service instance and returns that same fragment on every request.
 */
package com.brararel.savemoney

import com.alibaba.android.arouter.facade.annotation.Route
import com.example.communication.RouteUtils
import android.content.Context
import androidx.fragment.app.Fragment
import brariRen.ISaveHomeService

@Route(path = RouteUtils.serviceSaveHome)
class SaveHomeService : ISaveHomeService {
    /**
     * Built on first access, then reused.
     */
    private val fragment by lazy { SaveMoneyFragment() }
    override fun init(context: Context) {
    }

    override fun getSaveFragment(): Fragment {
        return fragment
    }
}
