/*
 * Logs out by running the unbind request on the Default dispatcher. A non-zero or null code
 * replies false with a toast; otherwise it clears the stored login state, closes all activities
 * and replies true.
 */
package com.draroria.earnmore.flutter

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.brararel.kwnet.Api
import io.flutter.plugin.common.MethodChannel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun logoutAction(result: MethodChannel.Result) {
    val data = withContext(Dispatchers.Default) { unbindPhoneRequest() }
    val code = data.code
    if (code != 0 || code == null) {
        result.success(false)
        ToastUtils.showShort("退出登录失败")
    } else {
        Api.SP.login = false
        // The phone-bind flag is cleared only when data is exactly true.
        if (data.data == true) {
            Api.SP.isPhoneBind = false
        }
        ActivityUtils.finishAllActivities()
        result.success(true)
    }
}
