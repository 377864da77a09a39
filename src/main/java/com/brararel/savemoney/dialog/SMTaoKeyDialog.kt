/*
 * Shows a product popup built from one SMGoodsDetailsEntity and reports how it closed. setupView
 * binds the views and sends the "show" analytics event. It then wires the close icon and the
 * action button, and finally fills the views through refreshData. Both listeners end in the
 * overridden dismiss, which passes the shared isClick flag to callback. The button therefore sets
 * the flag to true before dismissing, so the caller can tell a button press from other closes.
 */
package com.brararel.savemoney.dialog

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.SpanUtils
import com.brararel.savemoney.R
import com.brararel.savemoney.base.SMBaseDialog
import com.brararel.savemoney.customUI.SMImageView
import com.brararel.savemoney.customUI.loadNetworkImage
import com.brararel.savemoney.entity.SMGoodsDetailsEntity
import com.brararel.savemoney.utils.UmengPointHandler
import com.brararel.savemoney.utils.smPrice

class SMTaoKeyDialog(context: Context, private val item: SMGoodsDetailsEntity) : SMBaseDialog(context) {
    private lateinit var ivClose: SMImageView
    private lateinit var ivGoodsImage: SMImageView
    private lateinit var tvGoodsName: TextView
    private lateinit var llMoneyBack: LinearLayout
    private lateinit var tvMoneyBack: TextView
    private lateinit var llCoupon: LinearLayout
    private lateinit var tvCoupon: TextView
    private lateinit var llDiscount: LinearLayout
    private lateinit var tvDiscount: TextView
    private lateinit var ivShopType: SMImageView
    private lateinit var tvShopName: TextView
    private lateinit var tvPriceNew: TextView
    private lateinit var tvPriceOld: TextView
    private lateinit var tvSales: TextView
    private lateinit var rlButton: RelativeLayout
    /**
     * Called once per dismiss with the current value of isClick; it stays silent when null.
     */
    var callback: ((Boolean) -> Unit)? = null
    /**
     * Only the action button sets this to true; it starts as false, so other dismiss paths report
     * false.
     */
    private var isClick: Boolean = false

    override fun addLayout(): Int {
        return R.layout.dialog_sm_tao_key
    }

    override fun setupView() {
        ivClose = findViewById(R.id.iv_close)
        ivGoodsImage = findViewById(R.id.iv_goods_image)
        tvGoodsName = findViewById(R.id.tv_goods_name)
        llMoneyBack = findViewById(R.id.ll_money_back)
        tvMoneyBack = findViewById(R.id.tv_money_back)
        llCoupon = findViewById(R.id.ll_coupon)
        tvCoupon = findViewById(R.id.tv_coupon)
        llDiscount = findViewById(R.id.ll_discount)
        tvDiscount = findViewById(R.id.tv_discount)
        ivShopType = findViewById(R.id.iv_shop_type)
        tvShopName = findViewById(R.id.tv_shop_name)
        tvPriceNew = findViewById(R.id.tv_price_new)
        tvPriceOld = findViewById(R.id.tv_price_old)
        tvSales = findViewById(R.id.tv_sales)
        rlButton = findViewById(R.id.rl_btn)


        ivClose.setOnClickListener {
            dismiss()
            isClick = false
            UmengPointHandler.send("popup_duanlian_taobao_close")

        }
        UmengPointHandler.send("popup_duanlian_taobao_show")

        rlButton.setOnClickListener {
            // This must happen before dismiss(), because dismiss reads the flag immediately to
            // call the callback.
            isClick = true
            UmengPointHandler.send("popup_duanlian_taobao_click")
            dismiss()
        }

        refreshData()
    }

    private fun refreshData() {
        // Only the first picture is shown; a null or empty list passes null to the loader.
        ivGoodsImage.loadNetworkImage(item.picList?.firstOrNull())
        tvGoodsName.text = item.title
        tvMoneyBack.text = ("￥" + smPrice(item.cashBack))
        // The amount text is still set, but the whole cash-back row hides when smPrice formats the
        // value as "0".
        llMoneyBack.visibility = if (smPrice(item.cashBack) == "0") View.GONE else View.VISIBLE

        tvCoupon.text = smPrice(item.couponInfo)
        // The coupon row follows the same rule: it is hidden when the formatted coupon value is
        // "0".
        llCoupon.visibility = if (smPrice(item.couponInfo) == "0") View.GONE else View.VISIBLE

        // The discount row is always hidden, and tvDiscount is never filled.
        llDiscount.visibility = View.GONE

        ivShopType.loadNetworkImage(item.shopIcon)
        tvShopName.text = item.shopTitle

        // The currency sign gets a smaller size (11) than the digits (18); both use the same red,
        // and only the digits are bold.
        SpanUtils.with(tvPriceNew)
            .append("￥").setFontSize(11, true).setForegroundColor(Color.parseColor("#FE1010"))
            .append(smPrice(item.finalPrice)).setFontSize(18, true)
            .setForegroundColor(Color.parseColor("#FE1010")).setBold().create()

        SpanUtils.with(tvPriceOld).append("￥" + smPrice(item.reservePrice)).setFontSize(11, true)
            .setForegroundColor(Color.parseColor("#999999")).setStrikethrough().create()
        // The sold label sits on the first line and the raw volume value on the second.
        tvSales.text = "已售\n${item.volume}"
    }

    override fun dismiss() {
        super.dismiss()
        // The callback runs after super.dismiss, so the dialog is already closing when the caller
        // reacts.
        callback?.let { it(isClick) }
    }
}
