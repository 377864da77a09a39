/*
 * Builds the store home screen in one of two ways when the view is created. If a KsContentPage is
 * supplied, its fragment fills the content container and the goods grid is hidden. Otherwise a
 * two-column grid is filled once from the network. The grid's adapter reads goodsList directly.
 * For that reason, the list is only filled on the main thread after the IO fetch returns, and the
 * adapter is notified afterwards.
 */
package com.draroria.store

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draroria.earnmore.R
import com.example.communication.AppActionUtils
import com.example.communication.CommUtils
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.brararel.savemoney.base.SMBaseFragment
import com.brararel.savemoney.entity.SMGoodsListEntity
import com.brararel.savemoney.utils.loadNetworkImageSM
import com.brararel.savemoney.utils.smPrice
import com.kwad.sdk.api.KsContentPage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 商店版首页：有快手内容页（ksContentSwitch 开）时铺满内容页，否则展示第一个专题的商品
 */
class StoreHomeFragment(private val contentPage: KsContentPage? = null) : SMBaseFragment() {

    /**
     * Shared by the adapter and the click handler. The click looks items up by position, so this
     * list must stay in the adapter's order.
     */
    private val goodsList = mutableListOf<SMGoodsListEntity>()

    override fun getLayoutId(): Int = R.layout.fragment_store_home

    override fun onViewCreated() {
        val rcvGoods = baseView.findViewById<RecyclerView>(R.id.rcv_store_goods)
        if (contentPage != null) {
            rcvGoods.visibility = View.GONE
            childFragmentManager.beginTransaction()
                .replace(R.id.fl_store_content, contentPage.fragment)
                .commitAllowingStateLoss()
            // The content-page path stops here: it never builds the adapter or starts the goods
            // fetch.
            return
        }
        val adapter = object : BaseQuickAdapter<SMGoodsListEntity, BaseViewHolder>(R.layout.item_store_goods, goodsList) {
            override fun convert(holder: BaseViewHolder, item: SMGoodsListEntity) {
                holder.getView<ImageView>(R.id.iv_goods_image).loadNetworkImageSM(item.pictUrl)
                holder.setText(R.id.tv_goods_name, item.title)
                    .setText(R.id.tv_price, "￥" + smPrice(item.zkFinalPrice))
            }
        }
        adapter.setOnItemClickListener { _, _, position ->
            val goods = goodsList[position]
            // Passes the item id, plus the commission formatted by smPrice as the second argument.
            AppActionUtils.instance.startGoodsDetails(goods.itemId, smPrice(goods.commissionAmount))
        }
        rcvGoods.layoutManager = GridLayoutManager(context, 2)
        rcvGoods.adapter = adapter
        launch {
            val goods = withContext(Dispatchers.IO) {
                // Takes the first entry of tabDataList as the topic. If the list is empty or
                // missing, topicId is null.
                val topicId = CommUtils.instance.tabDataList().data?.firstOrNull()?.id
                ApiNet.post<List<SMGoodsListEntity>>(
                    Api.App.getGoodsListByTopicId, mapOf("pageNum" to 1, "pageSize" to 20, "topicId" to topicId)
                ).data
            }
            // A failed or empty response adds nothing and leaves the grid empty. Nothing retries
            // the request.
            goodsList.addAll(goods ?: emptyList())
            adapter.notifyDataSetChanged()
        }
    }
}
