/*
 * Shows a vertical pager of videos fetched once from the page config. Each page binds one
 * SampleCoverVideo, and only the selected page plays. playAt walks the pager's attached item
 * views, starts the one whose adapter position matches and pauses all the others. Page changes,
 * hiding and onPause all go through playAt. vpVideo is lateinit, so the lifecycle hooks check it
 * before use in case they run before onViewCreated.
 */
package com.draroria.store

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draroria.earnmore.R
import com.draroria.earnmore.otherViews.SampleCoverVideo
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.brararel.savemoney.base.SMBaseFragment
import com.brararel.savemoney.entity.SMHomeIconEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 商店版视频页：上下滑动的视频列表，只播放当前页（title 标题、imageUrl 封面、skipUrl 视频地址）
 */
class StoreVideoPlayerFragment : SMBaseFragment() {

    private val videoList = mutableListOf<SMHomeIconEntity.Icon>()
    private lateinit var vpVideo: ViewPager2

    override fun getLayoutId(): Int = R.layout.fragment_store_video

    override fun onViewCreated() {
        vpVideo = baseView.findViewById(R.id.vp_store_video)
        vpVideo.orientation = ViewPager2.ORIENTATION_VERTICAL
        // Binding only sets the source, title and cover. Playback is started later by playAt, not
        // by convert.
        vpVideo.adapter = object : BaseQuickAdapter<SMHomeIconEntity.Icon, BaseViewHolder>(R.layout.item_store_video, videoList) {
            override fun convert(holder: BaseViewHolder, item: SMHomeIconEntity.Icon) {
                holder.getView<SampleCoverVideo>(R.id.video_player).apply {
                    setUp(item.skipUrl ?: "", true, item.title ?: "")
                    loadCoverImageBy(item.imageUrl)
                }
                holder.setText(R.id.tv_video_title, item.title)
            }
        }
        vpVideo.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Posted so the page change finishes before playAt scans the attached holders for
                // the new position.
                vpVideo.post { playAt(position) }
            }
        })
        launch {
            val data = withContext(Dispatchers.IO) {
                ApiNet.post<List<SMHomeIconEntity>>(Api.App.getPageConfigList, mapOf("pageType" to "storeVideo")).data
            }
            // Flattens every config group's configVOList into one list. Null data or null groups
            // add nothing.
            videoList.addAll(data?.flatMap { it.configVOList ?: emptyList() } ?: emptyList())
            vpVideo.adapter?.notifyDataSetChanged()
        }
    }

    //position 为 -1 时全部暂停
    private fun playAt(position: Int) {
        // ViewPager2 keeps its items in an internal RecyclerView as child 0. If that cast fails,
        // playAt does nothing.
        val recyclerView = vpVideo.getChildAt(0) as? RecyclerView ?: return
        for (i in 0 until recyclerView.childCount) {
            val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i))
            val player = holder.itemView.findViewById<SampleCoverVideo>(R.id.video_player)
            // For example, playAt(2) starts the holder bound to position 2 and pauses any other
            // attached holders, such as the neighbours at 1 and 3.
            if (holder.bindingAdapterPosition == position) player.startPlayLogic() else player.onVideoPause()
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Hiding pauses every player, and showing again starts the current item.
        if (::vpVideo.isInitialized) playAt(if (hidden) -1 else vpVideo.currentItem)
    }

    override fun onPause() {
        super.onPause()
        // Leaving the foreground pauses every attached player. onResume is not overridden here, so
        // nothing restarts playback until the page changes or the fragment is shown again.
        if (::vpVideo.isInitialized) playAt(-1)
    }
}
