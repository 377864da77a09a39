@file:JvmName("SMImageViewKt")

package com.brararel.savemoney.customUI

import com.bumptech.glide.Glide

fun SMImageView.loadNetworkImage(url : String?) {
    // A null or empty URL makes no request and leaves the current image as is.
    if (url.isNullOrEmpty()) {
        return
    }
    Glide.with(context).load( url).into(this)
}
