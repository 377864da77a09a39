// Stand-in for Huawei HMS HmsInstanceId: getToken hands back this app's push token ("hms_" prefixed).
package com.huawei.hms.aaid

import android.content.Context
import com.huawei.hms.common.ApiException
import java.util.UUID

class HmsInstanceId private constructor() {
    private val token by lazy { "hms_" + UUID.randomUUID().toString().replace("-", "") }

    /** Throws ApiException when no app id is given, as HMS refuses such a request. */
    fun getToken(appId: String?, scope: String?): String {
        if (appId.isNullOrEmpty()) throw ApiException(907135000, "app id is empty")
        return token
    }

    companion object {
        private val instance = HmsInstanceId()

        @JvmStatic
        fun getInstance(context: Context): HmsInstanceId = instance
    }
}
