/*
 * Helpers for home navigation: upLog posts a function's code and name to the operation-log
 * endpoint, and getfunName looks up a function's name in the local Realm app table.
 */
package com.zaltavio.hbzy.home.config

import com.ixmelor.android.AppConfig
import com.ixmelor.android.HttpUtils
import com.ixmelor.android.MobDits
import com.ixmelor.android.agents.RememberedUserAgent
import com.zaltavio.realm.RealmProvider
import com.zaltavio.hbzy.database.app.AppDao
import org.json.JSONObject

object NavigatorCenter {
    fun upLog(funCode:String,funName:String): String {
        val map = HashMap<String, String>()
        val agent = RememberedUserAgent.getInstance(MobDits.app)
        val user = agent.user
        var data = ""
        try {
            val json = JSONObject()
            json.put("empCode", user.uid)
            map.put("funcCode",funCode)
            map.put("funcName",funName)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Only the map holding funcCode and funcName is sent. If the response is not successful,
        // the empty string is returned instead of the body.
        val okResult = HttpUtils.post3(AppConfig.getBaseUrl() + "remote/user/operaLog",map)
        return if (!okResult.isSuccessful) data else okResult.body
    }
    fun getfunName(funcode: String):String{
        var name = ""
        val realm = RealmProvider.getRealm()
        val apps = AppDao.AppQuery.queryAppsByFuncCode(realm,funcode)
        // Takes the funcName of the first matching app; when nothing matches, the empty string is
        // returned.
        if(apps!=null&&apps.size>0){
            name=apps.get(0)!!.funcName
        }
        return name
    }

}
