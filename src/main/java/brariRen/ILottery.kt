/*
 * Its single getter has a non-null return type, so every implementation must supply a Fragment.
 */
package brariRen

import androidx.fragment.app.Fragment

//提供抽奖主页 fragment
interface ILottery {
    fun getLTMainFragment(): Fragment
}
