/*
 * Declares navigation to the equity search, coupon gather detail, direct charge and web pages.
 */
package brariRen

import android.content.Context

interface IEquity {
    /**
     * searchText defaults to null, so callers can open search without any text.
     */
    fun gotoSDHSearch( searchText: String? = null)
    fun gotoSDHCouponGatherDetailPage(context: Context,exchangeClassifyId: Int,productId: Int)
    fun gotoSDHDirectCharge(context: Context, goodsClassifyConfigId:Int, goodsClassifyName:String, goodsClassifyImage:String )
    fun gotoEquityWeb(webMap:Map<String, String?>,
                      isInner: Boolean)
}
