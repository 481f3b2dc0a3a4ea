/*
 * When created, it asks the IM group manager for the joined groups and shows their names in a
 * list, in the order the manager returns them. If the request fails, the list stays without an
 * adapter and the error text is shown as a long toast.
 */
package com.example.flutter_app.contact

import android.app.Activity
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.creaunion.cxxz.R
import com.tencent.imsdk.v2.V2TIMGroupInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMValueCallback
import com.tencent.qcloud.tim.uikit.utils.ToastUtil

// Lists, by name, the groups that the signed-in user has joined.
class GroupListActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_list)
        val groupList: ListView = findViewById(R.id.groupList)
        V2TIMManager.getGroupManager().getJoinedGroupList(object : V2TIMValueCallback<List<V2TIMGroupInfo>> {
            override fun onSuccess(t: List<V2TIMGroupInfo>) {
                // A group with a null name becomes a null item in the adapter.
                groupList.adapter = ArrayAdapter(this@GroupListActivity,
                    android.R.layout.simple_list_item_1, t.map { it.groupName })
            }

            override fun onError(code: Int, desc: String) {
                ToastUtil.toastLongMessage(desc)
            }
        })
    }
}
