package scratch
import backend.Backend
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
@RunWith(RobolectricTestRunner::class)
class ScratchE3Test {
    @Test fun t() {
        RuntimeEnvironment.getApplication()
        val b = Backend().start()
        Api.App.host = b.baseUrl
        Api.SP.userAccept = true; Api.SP.secAccept = true
        val m = mapOf("deviceId" to "zdd8_abc", "channelCode" to com.draroria.earnmore.utils.getReChannel(), "androidId" to com.blankj.utilcode.util.DeviceUtils.getAndroidID(),
            "appVersion" to com.blankj.utilcode.util.AppUtils.getAppVersionName(), "appStore" to com.draroria.earnmore.utils.getAppStore(), "oaid" to Api.SP.oaId, "zt" to Api.SP.token,
            "ua" to "${System.getProperty("http.agent")}", "model" to android.os.Build.MODEL, "brand" to android.os.Build.BRAND, "manufacturer" to android.os.Build.MANUFACTURER, "accountType" to "${com.draroria.earnmore.BuildConfig.accountType}")
        println("SCRATCH headers " + m)
        ApiNet.instance.headersCallback = { m }
        val call = ApiNet.instance.mClient.newCall(ApiNet.instance.createRequest(Api.App.isNewDevice, null, "post"))
        val r = try { call.execute() } catch (e: Exception) { e.printStackTrace(System.out); throw e }
        val body = r.body()?.string()
        println("SCRATCH " + r.code() + " " + body)
        try { println("SCRATCH " + com.blankj.utilcode.util.GsonUtils.fromJson<com.brararel.kwnet.BaseEntity<com.draroria.earnmore.entity.DeviceCheckEntity>>(body, com.blankj.utilcode.util.GsonUtils.getType(com.brararel.kwnet.BaseEntity::class.java, com.draroria.earnmore.entity.DeviceCheckEntity::class.java))) } catch (e: Exception) { e.printStackTrace(System.out) }
        println("SCRATCH " + com.draroria.earnmore.launch.checkResult())
        b.stop()
    }
}
