// Stand-in for Tencent's IM SDK, whose servers can't be reached here. It keeps in memory the
// server's data, which groups each user has joined, and answers for the signed-in user.
package com.tencent.imsdk.v2

object V2TIMManager {
    /** The signed-in user, set by TUIKit.login. */
    var loginUser: String? = null

    fun getGroupManager() = V2TIMGroupManager
}

object V2TIMGroupManager {
    /** The groups that each user has joined, by user id. */
    val joinedGroups = HashMap<String, List<V2TIMGroupInfo>>()

    fun getJoinedGroupList(callback: V2TIMValueCallback<List<V2TIMGroupInfo>>) {
        val user = V2TIMManager.loginUser ?: return callback.onError(6014, "not logged in")
        callback.onSuccess(joinedGroups[user].orEmpty())
    }
}

class V2TIMGroupInfo(var groupName: String? = null)

interface V2TIMValueCallback<T> {
    fun onSuccess(t: T)
    fun onError(code: Int, desc: String)
}
