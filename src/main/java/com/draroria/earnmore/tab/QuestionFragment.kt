/*
 * Song-guess quiz tab. loadSubject fetches a question and shows its cover and two answers. answer
 * posts the choice, marks the picked view right or wrong, then waits for SongGuide to say whether
 * to watch a video; rewardAgain then posts the ad result for doubling or revival. answering blocks
 * further picks until the next question load finishes. The everyday button shows daily withdrawal
 * progress, and everydayAction chooses between a toast, the timed withdrawal dialog and a prize
 * draw; after a missed draw, watching an ad raises the odds.
 */
package com.draroria.earnmore.tab

import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ClickUtils
import com.brararel.kwnet.Api
import com.brararel.kwnet.ApiNet
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseFragment
import com.draroria.earnmore.dialog.QuestionLimitDialog
import com.draroria.earnmore.dialog.QuestionResultDialog
import com.draroria.earnmore.entity.PrizeListEntity
import com.draroria.earnmore.entity.QuestionRewardEntity
import com.draroria.earnmore.entity.SubjectEntity
import com.draroria.earnmore.entity.WithdrawEverydayEntity
import com.draroria.earnmore.otherViews.AnswerView
import com.draroria.earnmore.otherViews.SampleCoverVideo
import com.draroria.earnmore.otherViews.WithdrawEverydayButton
import com.draroria.earnmore.tab.question.SongGuide
import com.draroria.earnmore.tab.question.SongNativeRender
import com.draroria.earnmore.tdad.TDADUtils
import com.draroria.earnmore.utils.MyUser
import com.draroria.earnmore.utils.opt
import com.draroria.earnmore.utils.showMoney
import com.draroria.earnmore.utils.showToast
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 猜歌答题：看封面听歌选歌名。答对可看视频翻倍，答错可看视频复活；
 * 每天答对够题数可抽提现，抽中后在限时内满额提现
 */
class QuestionFragment : BaseFragment() {

    private lateinit var videoView: SampleCoverVideo
    private lateinit var tvTitle: TextView
    private lateinit var answerViews: List<AnswerView>
    private lateinit var everydayButton: WithdrawEverydayButton
    private var subject: SubjectEntity? = null
    /**
     * Set on a pick and cleared only when a question load finishes or the answer request fails.
     */
    private var answering = false

    override fun getLayoutId() = R.layout.fragment_question

    override fun onViewCreated(view: View) {
        videoView = view.findViewById(R.id.video_question)
        tvTitle = view.findViewById(R.id.tv_question_title)
        answerViews = listOf(view.findViewById(R.id.answer_0), view.findViewById(R.id.answer_1))
        // There are only two answer views, and index i is the answer value posted.
        answerViews.forEachIndexed { i, v -> ClickUtils.applySingleDebouncing(v) { answer(i) } }
        everydayButton = view.findViewById(R.id.withdraw_everyday_button)
        // When the button's countdown ends, its info is reloaded.
        everydayButton.timeOverCallback = { loadEveryday() }
        ClickUtils.applySingleDebouncing(everydayButton) { everydayAction() }
        loadSubject()
        loadEveryday()
        TDADUtils.openNativeAd(view.findViewById(R.id.native_ad_container), SongNativeRender(requireContext()))
    }

    private fun loadSubject() {
        launch {
            val entity = withContext(Dispatchers.IO) { ApiNet.post<SubjectEntity>(Api.App.getSubjectConfigById) }
            // Cleared before the data check, so a failed load still unlocks answers on the old
            // question.
            answering = false
            val s = entity.data ?: return@launch showToast(entity.msg)
            subject = s
            tvTitle.text = "第${s.id}题：${s.title ?: ""}"
            videoView.loadCoverImageBy(s.coverUrl)
            answerViews.forEachIndexed { i, v ->
                v.type = AnswerView.Type.Normal
                // A missing answer gives null text.
                v.text = s.answerList?.getOrNull(i)
            }
        }
    }

    private fun loadEveryday() {
        launch {
            // Null data clears the button info, which makes everydayAction return early.
            everydayButton.info = withContext(Dispatchers.IO) { ApiNet.post<WithdrawEverydayEntity>(Api.App.getDayWithdraw) }.data
        }
    }

    private fun answer(index: Int) {
        val s = subject ?: return
        // This guard, together with the debounce, keeps one question from being answered twice.
        if (answering) return
        answering = true
        launch {
            val entity = withContext(Dispatchers.IO) {
                ApiNet.post<QuestionRewardEntity>(Api.App.subjectReward, mapOf("subjectId" to s.id, "answer" to index))
            }
            val reward = entity.data
            if (entity.code != 0 || reward == null) {
                answering = false
                // A failure unlocks the answers so the same question can be retried.
                return@launch showToast(entity.msg)
            }
            answerViews[index].type = (reward.correct == true).opt(AnswerView.Type.Right, AnswerView.Type.Error)
            // Suspends until SongGuide reports back; true means the user chose the video.
            if (suspendCoroutine<Boolean> { c -> SongGuide.startBy(reward) { c.resume(it) } }) rewardAgain(s, reward)
            // Both reloads run after any video flow, and loadSubject also resets answering.
            loadEveryday()
            loadSubject()
        }
    }

    /**
     * 看视频：答对翻倍，答错复活（算作答对并得奖励）
     */
    private suspend fun rewardAgain(s: SubjectEntity, reward: QuestionRewardEntity) {
        // Correct picks use the challenge1 scene and wrong picks use challenge2. A null config
        // gives a null scene.
        val scene = MyUser.adConfig?.scene?.let { (reward.correct == true).opt(it.challenge1, it.challenge2) }
        // An unfinished video ends the flow here without a request.
        val info = watchRewardVideo(scene) ?: return
        val entity = withContext(Dispatchers.IO) {
            // This second post sends the ad params and subjectId but no answer.
            ApiNet.post<QuestionRewardEntity>(Api.App.subjectReward, adParams(info) + ("subjectId" to s.id))
        }
        if (entity.code == 0) showMoney(entity.data?.doubleAmount) else showToast(entity.msg)
    }

    private fun everydayAction() {
        val info = everydayButton.info ?: return
        // Correct answers still needed; for example, a limit of 10 with 7 correct leaves 3.
        val left = (info.limitSubjectNum ?: 0) - (info.correctCount ?: 0)
        // Order matters: all-received comes first, then an active claim with countdown 0 or more,
        // then the remaining count, and only then the draw.
        when {
            info.isAllReceive == 1 -> showToast("明日再来")
            // A missing countdown counts as -1, so the dialog is skipped.
            info.isReceive == 1 && (info.countdown ?: -1) >= 0 -> limitDialog()
            left > 0 -> showToast("再答对${left}题可抽提现")
            else -> launch { prizeDraw() }
        }
    }

    /**
     * 抽提现：抽中进入限时满额提现，没抽中可看视频提高概率
     */
    private suspend fun prizeDraw() {
        val entity = withContext(Dispatchers.IO) { ApiNet.post<PrizeListEntity>(Api.App.doPrizeDraw) }
        if (entity.code != 0) return showToast(entity.msg)
        loadEveryday()
        // A price above 0 counts as a win; null or 0 is a miss.
        if ((entity.data?.price ?: 0.0) > 0.0) {
            QuestionResultDialog(requireContext(), QuestionResultDialog.Type.Limit, entity.data).apply {
                // A true result means the user accepted the offer.
                resultCallback = { if (it) limitDialog() }
            }.show()
            return
        }
        // The current probability is fetched for the upgrade dialog; null becomes 0.
        val percent = withContext(Dispatchers.IO) { ApiNet.post<Int>(Api.App.getPrizeDrawProbabilityByUser) }.data ?: 0
        QuestionResultDialog(requireContext(), QuestionResultDialog.Type.Upgrade, percent = percent).apply {
            resultCallback = { if (it) launch { upgrade() } }
        }.show()
    }

    /**
     * 看完整广告提高下次抽中的概率
     */
    private suspend fun upgrade() {
        val info = watchRewardVideo(MyUser.adConfig?.scene?.challenge2) ?: return
        // Same endpoint as the probability fetch, but with ad params; the returned value is the
        // new percentage.
        val entity = withContext(Dispatchers.IO) { ApiNet.post<Int>(Api.App.getPrizeDrawProbabilityByUser, adParams(info)) }
        showToast(if (entity.code == 0) "下次抽中概率提升至${entity.data}%" else entity.msg)
    }

    private fun limitDialog() {
        // A missing subject passes id 0.
        QuestionLimitDialog(requireContext(), subject?.id ?: 0).apply {
            // Reloads on dismiss so the button shows the latest state.
            setOnDismissListener { loadEveryday() }
        }.show()
    }
}
