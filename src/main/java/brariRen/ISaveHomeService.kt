/*
 * Combines ISaveHome with ARouter's IProvider so routing can supply implementations.
 */
package brariRen

import com.alibaba.android.arouter.facade.template.IProvider

interface ISaveHomeService: ISaveHome, IProvider {
}
