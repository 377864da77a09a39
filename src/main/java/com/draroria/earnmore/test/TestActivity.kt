/*
 * Shows a vertical list of debug entries and acts on a tapped entry by its label: one opens a web
 * page in FlutterMainActivity, one opens an InputDialog wired to a TestCallback, and one opens
 * UmengEventListActivity. Any label not matched in the click handler does nothing. The handler
 * finds the label by position in dataList, so the list and the adapter's data have to stay in the
 * same order.
 */
package com.draroria.earnmore.test

import android.content.Intent
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseActivity
import com.draroria.earnmore.dialog.InputDialog
import com.draroria.earnmore.flutter.FlutterMainActivity

class TestActivity : BaseActivity() {

    lateinit var mAdapter: BaseQuickAdapter<String, BaseViewHolder>
    private lateinit var mRecyclerView: RecyclerView

    /**
     * These are the labels the click handler matches by exact text; the second entry has no branch
     * of its own, so it falls to the empty else.
     */
    private val dataList: MutableList<String> =
        mutableListOf<String>("网络代理", "测试环境", "web联调", "友盟事件")

    override fun onCreate() {
        findViewById<TextView>(R.id.tv_close).setOnClickListener {
            finish()
        }
        setupRecyclerView()
    }

    private fun setupRecyclerView() {
        mRecyclerView = findViewById(R.id.rcv_test)
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = TestAdapter(dataList)
        mRecyclerView.adapter = mAdapter
        // Here i is the clicked position and indexes dataList directly, which holds because the
        // adapter was built from this same list.
        mAdapter.setOnItemClickListener { adapter, view, i ->
            when (dataList[i]) {
                "web联调" -> {
                    FlutterMainActivity.startWeb(
                        this,
                        "联调",
                        "http://192.168.88.69:8080/#/pages/callCharge/index"
                    )
                }

                "网络代理" -> {
                    val inputDialog = InputDialog(this)
                    // The clicked position is handed to TestCallback along with the activity.
                    inputDialog.setCallback(TestCallback(this,i))
                    inputDialog.show()
                }

                "友盟事件" -> {
                    startActivity(Intent(this, UmengEventListActivity::class.java))
                }

                else -> {}
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_test
    }
}
