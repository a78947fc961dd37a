/*
 * Holds one attendance check and turns it into the JSON string that CheckManager.commitCheckRecord
 * posts as jsonData.
 */
package com.zaltavio.hbzy.Check

import android.util.Log
import com.zaltavio.hbzy.UserSession
import com.zaltavio.hbzy.map.MapLocation
import org.json.JSONObject

class CheckRecord2(private val type: CheckType, private val location: MapLocation?, private val note:String, private val imgId:String?) {

    fun isValid(): Boolean {
        // Valid only when a location exists and its address is non-null and non-empty. toJsonData
        // does not call this, so callers must check it.
        return !(location == null || location.address == null || location.address.isEmpty())
    }

    fun toJsonData(): String {
        var result = JSONObject()

        result.put("USER_CODE", UserSession.CurrentUser.getEmpCode())
        result.put("CHECK_ADDRESS", location?.address)
        result.put("CHECK_TYPE", type.id)
        Log.e("note==",note)
        result.put("REMARK", note)
        result.put("LONGITUDE", location?.longitude)
        result.put("LATITUDE", location?.latitude)

        // The photo id is sent only for the CHECK type, so other types never include IMG_ID.
        if (type == CheckType.CHECK) {
            result.put("IMG_ID", imgId)
        }

        return result.toString()
    }

}
