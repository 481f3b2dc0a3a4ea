/*
 * One shared instance, created eagerly, holds the user id and auto-login flag.
 */
package com.example.flutter_app.utils

// The signed-in IM user.
class UserInfo private constructor() {
    var userId: String? = null
    var isAutoLogin = false

    companion object {
        private val instance = UserInfo()

        fun getInstance() = instance
    }
}
