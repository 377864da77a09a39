package com.brararel.savemoney

import android.content.Context
import androidx.fragment.app.Fragment
import brariRen.ISaveHomeService

class SaveHomeService : ISaveHomeService {
    /**
     * Built on first use; every call returns this same instance.
     */
    private val fragment by lazy { SaveMoneyFragment() }
    override fun init(context: Context) {
    }

    override fun getSaveFragment(): Fragment {
        return fragment
    }
}
