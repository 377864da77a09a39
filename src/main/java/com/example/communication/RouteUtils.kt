/*
 * Holds compile-time ARouter path strings, one per service module, each shaped /module/service.
 * Being const val, they can be used in annotation arguments.
 */
package com.example.communication

/**
 * 节点路由path
 */
class RouteUtils {

    companion object {

        const val serviceAlibc = "/alibc/service"

        const val serviceLogin = "/login/service"

        const val serviceCommon = "/common/service"

        const val serviceEquity = "/equity/service"

        const val serviceMobileCharge = "/mobileCharge/service"

        const val serviceLottery = "/lottery/service"

        const val serviceApp = "/app/service"

        const val serviceSaveHome = "/saveHome/service"
    }
}
