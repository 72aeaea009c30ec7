package stone.application

import stone.user.UserModel

/**
 * What the SDK holds while it runs: the merchants activated on this device.
 */
class SessionApplication {
    /**
     * Starts empty, so no merchant is present until one is added to this list.
     */
    val userModelList: MutableList<UserModel> = mutableListOf()
}
