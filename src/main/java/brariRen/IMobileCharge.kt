/*
 * Declares charge coupon and banner navigation plus suspending payment calls; payStart returns a
 * Boolean and accepts null arguments.
 */
package brariRen

interface IMobileCharge {
    fun startCouponBuy()
    fun startChargeBannerUrl(url:String)
    fun startCouponSelect(type:Int?, price:Double?)
    //开始支付
    suspend fun payStart(orderId:String?,cert:String?,payReferer:String?):Boolean
    suspend fun payFailAction()
}
