/*
 * Declares one accessor that returns the save home screen as a non-null Fragment.
 */
package brariRen

import androidx.fragment.app.Fragment

interface ISaveHome {
    fun getSaveFragment(): Fragment
}
