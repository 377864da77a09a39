/*
 * Each service interface is paired with an implementation and a route path from RouteUtils. The
 * root class maps every path's group to the one group class. The providers class keys each
 * provider RouteMeta by the interface's class name. The group class keys the same metas by path.
 * All three read the same list, so a service added there appears in every table.
 */
package com.alibaba.android.arouter.routes

import brariRen.IAlibcService
import brariRen.IAppActionService
import brariRen.ICommonService
import brariRen.IEquityService
import brariRen.ILoginService
import brariRen.IMobileChargeService
import brariRen.ISaveHomeService
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IProviderGroup
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot
import com.brararel.alibaichuann.ALibcService
import com.brararel.savemoney.SaveHomeService
import com.draroria.AppService
import com.draroria.arouterService.CommonService
import com.draroria.arouterService.EquityService
import com.draroria.arouterService.LoginService
import com.draroria.arouterService.MobileChargeService
import com.example.communication.RouteUtils

// 路由表：arouter-compiler 为 @Route 服务生成的三个类（本构建没有 kapt，按同样的形式写出）。
// LogisticsCenter 按类名加载 ARouter$$Root$$app、ARouter$$Providers$$app，再按分组加载 ARouter$$Group$$app

//服务接口 -> 实现类和 path，path 的第一段是分组
private val services = listOf(
    Triple(IAppActionService::class.java, AppService::class.java, RouteUtils.serviceApp),
    Triple(ICommonService::class.java, CommonService::class.java, RouteUtils.serviceCommon),
    Triple(IEquityService::class.java, EquityService::class.java, RouteUtils.serviceEquity),
    Triple(ILoginService::class.java, LoginService::class.java, RouteUtils.serviceLogin),
    Triple(IMobileChargeService::class.java, MobileChargeService::class.java, RouteUtils.serviceMobileCharge),
    Triple(IAlibcService::class.java, ALibcService::class.java, RouteUtils.serviceAlibc),
    Triple(ISaveHomeService::class.java, SaveHomeService::class.java, RouteUtils.serviceSaveHome),
)

/**
 * Index 1 is the first segment because paths start with a slash: "/app/x" splits to ["", "app",
 * "x"] and gives app. A path with no second segment throws.
 */
private fun group(path: String) = path.split("/")[1]

private fun meta(impl: Class<*>, path: String) =
    RouteMeta.build(RouteType.PROVIDER, impl, path, group(path), null, -1, Int.MIN_VALUE)

class `ARouter$$Root$$app` : IRouteRoot {
    override fun loadInto(routes: MutableMap<String, Class<out IRouteGroup>>) {
        //所有服务的路由都在同一个分组类里
        services.forEach { routes[group(it.third)] = `ARouter$$Group$$app`::class.java }
    }
}

class `ARouter$$Providers$$app` : IProviderGroup {
    override fun loadInto(providers: MutableMap<String, RouteMeta>) {
        // Keyed by the interface's fully qualified name, so a lookup by interface finds its
        // implementation.
        services.forEach { providers[it.first.name] = meta(it.second, it.third) }
    }
}

class `ARouter$$Group$$app` : IRouteGroup {
    override fun loadInto(atlas: MutableMap<String, RouteMeta>) {
        services.forEach { atlas[it.third] = meta(it.second, it.third) }
    }
}
