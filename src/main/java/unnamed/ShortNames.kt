package unnamed

/** Short names of library types used by the code. */
typealias bc1 = org.greenrobot.eventbus.Subscribe

typealias hf1 = permissions.dispatcher.PermissionRequest
