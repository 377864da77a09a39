/*
 * Combines ILogin with ARouter's IProvider so routing can supply implementations.
 */
package brariRen

import com.alibaba.android.arouter.facade.template.IProvider

interface ILoginService:ILogin, IProvider {
}
