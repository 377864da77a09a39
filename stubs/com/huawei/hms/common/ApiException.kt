// Stand-in for Huawei HMS ApiException.
package com.huawei.hms.common

class ApiException(statusCode: Int, message: String) : Exception("$statusCode: $message")
