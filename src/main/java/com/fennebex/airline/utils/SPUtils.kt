/*
 * Wraps one private SharedPreferences file for typed reads and writes, and stores the signed-in
 * user there as Gson JSON under the key user. Saving the user also mirrors its fields into
 * cookies. init or setPrefs must run before any other call, because prefs is lateinit and reading
 * it earlier throws UninitializedPropertyAccessException. Writes use apply, so they show in memory
 * at once and reach disk later.
 */
package com.fennebex.airline.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.fennebex.airline.appl.AirLineApp
import com.fennebex.airline.model.data.UserResponse

object SPUtils {

    private lateinit var  prefs:SharedPreferences
    private val appName = "com.fennebex.airline"
    private val lastFixVersionKey = "last_fix_version"
    private val needUpdateKey = "need_update"
    private val lastVersionKey = "last_version"
    private val nextUpdateKey = "next_update"
    private val loginNameKey = "login_name"

    fun getPrefs():SharedPreferences{
        return prefs
    }

    fun setPrefs(prefs: SharedPreferences){
        this.prefs = prefs
    }
 fun getLastFixVersionKey():String{
        return  lastFixVersionKey
    }
fun getNeedUpdateKey():String{
        return  needUpdateKey
 }
fun getLastVersionKey():String{
        return  lastVersionKey
 }
fun getNextUpdateKey():String{
        return  nextUpdateKey
 }
fun getLoginNameKey():String{
        return  loginNameKey
 }
    fun init(context:Context){
        // Mode 0 is Context.MODE_PRIVATE, and the file is named by appName.
        prefs = context.getSharedPreferences(appName,0)
    }
    /**
     * 获取用户信息
     */
    fun getUserInfo() : UserResponse.UserInfo? {
        val gson = Gson()
        // After clearUserInfo, the stored text is the JSON literal null, which Gson reads back as
        // a null user.
        return gson.fromJson(prefs?.getString("user",""),UserResponse.UserInfo::class.java)
    }

    /**
     * 保存用户信息
     */
    fun saveUserInfo(user: UserResponse.UserInfo?) {
        // Cookies are written before the preference. With a null user, each value becomes the text
        // null (for example uid=null), because string concatenation renders null that way.
        CookieUtils.setCookies(
                AirLineApp.requireApplication(),
                "m.travel.example",
                "uid=" + user?.userUuid,
                "token=" + user?.userToken,
                "phone=" + user?.mobile,
                "email=" + user?.email,
                "type=" + user?.userType,
                "version=" + AppUtils.getVersionName(AirLineApp.requireApplication())
        )

        prefs.run {
           edit().putString("user",Gson().toJson(user)).apply()
        }
    }
    /**
     * 清除用户信息
     */
    fun clearUserInfo() {
        saveUserInfo(null)
    }
    /**
     * The typed getters return their default when the key is absent, and throw ClassCastException
     * if the key holds another type. Their nullable return types are never null here, except for
     * getString.
     */
    fun getString(key: String): String?{
        return prefs.getString(key,"")
    }
    fun getBoolean(key:String): Boolean? {
        return prefs.getBoolean(key, false)
    }

    fun getBooleanOrDefault(key: String,isDefault:Boolean):Boolean?{
        return prefs.getBoolean(key,isDefault)
    }

    fun getLong(key:String): Long?{
        return prefs.getLong(key,0)
    }

    fun getInt(key: String): Int?{
        return prefs.getInt(key,0)
    }

    fun getIntOrDefault(key:String,value:Int):Int?{
        return prefs.getInt(key,value)
    }

    fun putBoolean(key:String,value:Boolean?){
        prefs.edit()?.putBoolean(key,value ?: false)?.apply()
    }

    fun putString(key:String,value:String?){
        // By the SharedPreferences contract, putting a null string removes the key.
        prefs.edit()?.putString(key,value)?.apply()
    }


    fun putInt(key: String,value: Int){
        prefs.edit()?.putInt(key,value)?.apply()
    }

    fun putLong(key: String,value: Long){
        prefs.edit()?.putLong(key,value)?.apply()
    }

    fun remove(key:String){
        prefs.edit()?.remove(key)?.apply()
    }

    fun clear(){
        prefs.edit()?.clear()?.apply()
    }

}
