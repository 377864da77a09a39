/*
 * Binds each SMMineFragment.Option to a list row, showing its title and loading its icon through
 * Api.Image.getUrl and loadNetworkImageSM.
 */
package com.brararel.savemoney.mine

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.brararel.kwnet.Api
import com.brararel.savemoney.R
import com.brararel.savemoney.utils.loadNetworkImageSM

class OptionAdapter(layoutId: Int, options: MutableList<SMMineFragment.Option>)
    : BaseQuickAdapter<SMMineFragment.Option, BaseViewHolder>(layoutId, options) {

    /**
     * Runs for every bound row; rows are recycled, so both icon and text are set each time.
     */
    override fun convert(holder: BaseViewHolder, item: SMMineFragment.Option) {
        val ivOption = holder.getView<ImageView>(R.id.iv_option)
        ivOption.loadNetworkImageSM(Api.Image.getUrl(item.icon))
        holder.setText(R.id.tv_option, item.title)
    }
}
