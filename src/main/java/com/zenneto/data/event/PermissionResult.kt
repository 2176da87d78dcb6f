package com.zenneto.data.event

/**
 * EventBus event: the permission request with this request code was granted.
 */
class PermissionResult(val permission: Int)
