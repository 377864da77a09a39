/*
 * Shows the records returned by MyUser.getEventRecord in a vertical list through
 * UmengEventAdapter, with a back button that closes the screen.
 */
package com.draroria.earnmore.test

import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.draroria.earnmore.R
import com.draroria.earnmore.base.BaseActivity
import com.draroria.earnmore.utils.MyUser

class UmengEventListActivity : BaseActivity() {

    private lateinit var tvBack:TextView
    private lateinit var rcvRecord :RecyclerView

    override fun onCreate() {
        tvBack = findViewById(R.id.tv_back)
        rcvRecord = findViewById(R.id.rcv_records)
        tvBack.setOnClickListener {
            finish()
        }

        // The records are read once in onCreate, and nothing here refreshes the list after that.
        val eventRecord = MyUser.getEventRecord()
        val adapter = UmengEventAdapter(eventRecord)
        rcvRecord.adapter = adapter
        rcvRecord.layoutManager = LinearLayoutManager(this)


    }

    override fun getLayoutId(): Int {
        return R.layout.activity_umeng_event
    }
}
