/*
 * Shows a full-screen loading dialog: the LoadingDialog style is applied at construction, and
 * onCreate inflates dialog_verify_loading and then sizes the window to fill the screen.
 */
package com.brararel.factorypush

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.RelativeLayout

class LoadingDialog(context: Context) :
    Dialog(context, R.style.LoadingDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //获取LayoutInflater对象
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        //加载布局
        val layout = inflater.inflate(R.layout.dialog_verify_loading, null) as RelativeLayout
        setContentView(layout)
        //铺满全屏
        val window = window
        if (window != null) {
            val decorView = window.decorView
            if (decorView != null) {
                // Clearing the decor view padding lets the content reach the screen edges once the
                // window is MATCH_PARENT.
                decorView.setPadding(0, 0, 0, 0)
            }
        }
        val params = window?.attributes
        if (params != null) {
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            params.height = WindowManager.LayoutParams.MATCH_PARENT
            // The edited attributes are assigned back so the window applies the new size.
            window?.attributes = params
        }
    }

}
