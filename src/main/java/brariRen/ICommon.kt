/*
 * Declares navigation to customer service, orders, coupons, settings, charge records and
 * withdrawal.
 */
package brariRen

interface ICommon {
    fun gotoCustomerService()
    fun gotoOrderPage()
    //优惠券
    fun gotoChargeCouponPage()
    fun gotoSettingPage()
    fun gotoChargeRecord()
    // 跳转提现页
    fun gotoFlutterWithdraw()
}
