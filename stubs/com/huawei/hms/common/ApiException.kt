// Stand-in for Huawei HMS ApiException.
package com.huawei.hms.common

class ApiException(val statusCode: Int, message: String) : Exception("$statusCode: $message")
