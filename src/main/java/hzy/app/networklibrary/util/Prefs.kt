/*
 * Every function reads or writes one private SharedPreferences file. Writes use apply, which
 * queues the disk write in the background while later reads see the new value at once. The user is
 * kept as Gson JSON plus separate userId, token and hasBaseInfo keys, so simple reads need no
 * parsing; the location is stored as strings.
 */
package hzy.app.networklibrary.util

import android.content.Context
import com.google.gson.Gson
import hzy.app.networklibrary.basbean.PersonInfoBean

/** The app's stored settings: the logged-in user, the last location, the running order, the Alipay account. */
private fun prefs(ctx: Context) = ctx.getSharedPreferences("hzy_app", Context.MODE_PRIVATE)

private fun putString(ctx: Context, key: String, value: String) = prefs(ctx).edit().putString(key, value).apply()

/**
 * A missing key reads as an empty string, never null.
 */
private fun string(ctx: Context, key: String) = prefs(ctx).getString(key, "") ?: ""

fun getUserId(ctx: Context): Int = prefs(ctx).getInt("userId", 0)

fun getToken(ctx: Context): String = string(ctx, "token")

/**
 * The token is reused only for the same id; info for a different user keeps whatever token it
 * carries, even none.
 */
fun Context.setUserInfo(info: PersonInfoBean) {
    val old = getUserInfo(this)
    // The profile answer carries no token: the one from login is kept.
    if (info.token.isNullOrEmpty() && old?.id == info.id) {
        info.token = old.token
    }
    // userId and token are written beside the JSON so that getUserId and getToken avoid parsing
    // it; a null token is stored as empty.
    prefs(this).edit().putInt("userId", info.id).putString("token", info.token ?: "")
        .putString("userInfo", Gson().toJson(info)).putInt("hasBaseInfo", info.hasBaseInfo).apply()
}

/**
 * Null when no user is stored; otherwise the JSON is parsed on every call and gives a fresh
 * object.
 */
fun getUserInfo(ctx: Context): PersonInfoBean? =
    string(ctx, "userInfo").let { if (it.isEmpty()) null else Gson().fromJson(it, PersonInfoBean::class.java) }

fun clearUserInfo(ctx: Context) {
    // Logging out also drops the running order id, while the location and the zfb settings stay.
    prefs(ctx).edit().remove("userId").remove("token").remove("userInfo").remove("hasBaseInfo").remove("orderId").apply()
}

fun setHasBaseInfo(ctx: Context, hasBaseInfo: Int) = prefs(ctx).edit().putInt("hasBaseInfo", hasBaseInfo).apply()

fun getOrderId(ctx: Context): String = string(ctx, "orderId")

fun setOrderId(ctx: Context, orderId: String) = putString(ctx, "orderId", orderId)

/**
 * Stored as text; an absent or unparsable value reads as 0.0.
 */
fun getLatitude(ctx: Context): Double = string(ctx, "lat").toDoubleOrNull() ?: 0.0

fun setLatitude(ctx: Context, latitude: Double) = putString(ctx, "lat", latitude.toString())

fun getLongitude(ctx: Context): Double = string(ctx, "lon").toDoubleOrNull() ?: 0.0

fun setLongitude(ctx: Context, longitude: Double) = putString(ctx, "lon", longitude.toString())

fun getCityLocation(ctx: Context): String = string(ctx, "city")

fun setCityLocation(ctx: Context, city: String) = putString(ctx, "city", city)

fun getBindZfbAccount(ctx: Context): String = string(ctx, "zfbAccount")

fun setBindZfbAccount(ctx: Context, account: String) = putString(ctx, "zfbAccount", account)

fun getBindZfbName(ctx: Context): String = string(ctx, "zfbName")

fun setBindZfbName(ctx: Context, name: String) = putString(ctx, "zfbName", name)

fun getRemeberZfb(ctx: Context): Boolean = prefs(ctx).getBoolean("remeberZfb", false)

fun setRemeberZfb(ctx: Context, remeber: Boolean) = prefs(ctx).edit().putBoolean("remeberZfb", remeber).apply()
