/*
 * Each check passes when the device's manufacturer or brand equals one of its names, ignoring
 * case. Nothing stops one device from passing two checks.
 */
package com.brararel.factorypush

import android.os.Build

/**
 * The ROM checks FactoryPush picks a vendor channel by, from the device's brand and manufacturer.
 */
object RomUtils {
    private fun isRom(vararg names: String): Boolean =
        names.any { Build.MANUFACTURER.equals(it, true) || Build.BRAND.equals(it, true) }

    fun isOppo(): Boolean = isRom("oppo", "realme", "oneplus")

    fun isVivo(): Boolean = isRom("vivo")

    fun isEmui(): Boolean = isRom("huawei", "honor")

    fun isMiui(): Boolean = isRom("xiaomi", "redmi")
}
