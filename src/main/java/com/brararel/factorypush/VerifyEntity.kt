package com.brararel.factorypush

/**
 * Result of a one-tap login step: message carries the SDK content (the token on login success),
 * isToSms tells the caller to fall back to SMS login.
 */
data class VerifyEntity(
    val isSuccess: Boolean,
    val message: String? = null,
    val operator: String? = null,
    val isToSms: Boolean = false
)
