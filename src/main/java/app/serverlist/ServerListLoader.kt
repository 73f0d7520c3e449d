/*
 * Delivers a list of ConnServerEntity to a callback, preferring the in-memory cache, then a list
 * read from the Firestore document operationConfig/server, and otherwise a default list embedded
 * as Base64 JSON. fetchServers signs in anonymously when no Firebase user exists, reads the
 * document, flattens country/city entries into entities and stores them in servers. A per-call
 * AtomicBoolean is shared between a timeout coroutine and the Firestore completion path, so
 * whichever reaches loadServersOnce first delivers the result and later arrivals do nothing. The
 * callback is posted to the main dispatcher, and parseServerConfig can also write a decoded
 * ptrConfig into ProxyConfigStore.
 */
package app.serverlist

import android.annotation.SuppressLint
import android.util.Base64
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tools.free.fast.privatemaster.ui.server.ConnServerEntity
import com.tools.free.fast.privatemaster.ui.server.ServerEntity
import config.ProxyConfigStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean

@SuppressLint("LogNotTimber")
object ServerListLoader {

    /**
     * Shared cache across calls; null or empty makes fetchServers go to Firebase, and it is
     * assigned only when a parsed remote config has enabled set.
     */
    var servers: ArrayList<ConnServerEntity>? = null

    /**
     * 只执行一次: 用 done.getAndSet(true) 拦截重复调用,
     * 内存中有列表则返回该列表, 否则解析内置的默认列表。
     */
    private fun loadServersOnce(
        done: AtomicBoolean,
        loader: ServerListLoader,
        action: (ArrayList<ConnServerEntity>) -> Unit
    ) {
        // getAndSet returns the previous value, so only the first caller holding a given flag
        // proceeds; e.g. Firestore finishing at 800 ms with a 3000 ms timeout means the timer call
        // at 3000 ms sees true and returns.
        if (!done.getAndSet(true)) {
            // The remote list wins over the default because the Firestore path assigns servers
            // before calling here.
            val finalServers = if (!loader.servers.isNullOrEmpty()) {
                loader.servers!!
            } else {
                val localServers = ArrayList<ConnServerEntity>()
                val json =
                    "eyJwdHIiOiJXM3NpWkdWbVlYVnNkQ0k2V3lKVlV5SmRmVjA9IiwiYWRlbmFibGUiOnRydWUsImNvbnRlbnQiOlt7ImNjb2RlIjoiVVMiLCJzbmFtZSI6IkFtZXJpY2EiLCJjaXR5IjpbeyJjbmFtZSI6IkxvcyBBbmdlbGVzLTAxIiwiaXAiOiIzOC43NS4xMzcuMTkwIiwicG9ydCI6ODA4MiwicHdkIjoiYWJzWXpzS29weXpoYm92IiwibWV0aG9kIjoiY2hhY2hhMjAtaWV0Zi1wb2x5MTMwNSIsInZhbGlkIjp0cnVlfSx7ImNuYW1lIjoiTWlhbWktMDEiLCJpcCI6IjM4LjkxLjEwNi4xODMiLCJwb3J0Ijo4MDgyLCJwd2QiOiJhYnNZenNLb3B5emhib3ZsIiwibWV0aG9kIjoiY2hhY2hhMjAtaWV0Zi1wb2x5MTMwNSIsInZhbGlkIjp0cnVlfV19XX0="
                // The default is parsed with defKey true so its ptrConfig never overwrites
                // ProxyConfigStore.
                val jsonStr = Base64.decode(json, Base64.NO_WRAP).toString(Charsets.UTF_8)
                val entity =
                    parseServerConfig(
                        jsonStr,
                        true
                    )
                // Each city of each country becomes one entry; a null entity, list or citys adds
                // nothing, so a failed parse hands an empty list to action.
                entity?.list?.forEach { con ->
                    con.citys?.forEach { city ->
                        localServers.add(
                            ConnServerEntity(
                                isAuto = false,
                                isVip = city.v,
                                countryCode = con.cCode,
                                countryName = con.cName,
                                cityName = city.cName,
                                host = city.ip,
                                port = city.port,
                                pwd = city.pwd,
                                method = city.method
                            )
                        )
                    }
                }
                localServers
            }

            // 返回主线程给下游喂数据
            GlobalScope.launch(Dispatchers.Main) {
                action(finalServers)
            }
        }
    }

    /**
     * 获取服务器列表
     * @param action 回调, 参数类型ArrayList<ConnServerEntity>
     * @param timeoutMs 超时兜底前等待的毫秒数
     */
    fun fetchServers(action: (ArrayList<ConnServerEntity>) -> Unit, timeoutMs: Long) {
        // An empty list counts as missing, so an enabled remote config with no cities triggers a
        // fresh fetch on the next call.
        if (servers.isNullOrEmpty()) {
            val done = AtomicBoolean(false)

            // 开启倒计时, 超时后兜底加载
            GlobalScope.launch {
                // The timer keeps running even after the network path has delivered; by then the
                // flag is set and this call returns without doing anything.
                delay(timeoutMs)
                loadServersOnce(done, this@ServerListLoader, action)
            }

            // Labelled CB so return@CB leaves only this lambda; false means anonymous sign-in
            // failed, so the cache or default is delivered at once.
            val customCallback = CB@{ success: Boolean ->
                if (!success) {
                    loadServersOnce(done, this@ServerListLoader, action)
                    return@CB
                }

                val db = FirebaseFirestore.getInstance()

                db.collection("operationConfig").document("server").get()
                    .addOnCompleteListener { task ->
                        runCatching {
                            if (task.isSuccessful) {
                                val snapshot = task.result
                                val json = snapshot.getString("value")

                                if (json != null) {
                                    val config = parseServerConfig(json)
                                    if (config != null) {
                                        // With enabled false servers is left as it was, so
                                        // loadServersOnce falls back to any existing cache or the
                                        // default.
                                        if (config.enabled) {
                                            // 启用, 处理节点信息
                                            // 拼装数据,加入到集合中
                                            val serverList = ArrayList<ConnServerEntity>()
                                            config.list?.forEach { con ->
                                                con.citys?.forEach { city ->
                                                    serverList.add(
                                                        ConnServerEntity(
                                                            isAuto = false,
                                                            isVip = city.v,
                                                            countryCode = con.cCode,
                                                            countryName = con.cName,
                                                            cityName = city.cName,
                                                            host = city.ip,
                                                            port = city.port,
                                                            pwd = city.pwd,
                                                            method = city.method
                                                        )
                                                    )
                                                }
                                            }

                                            // Must happen before loadServersOnce so that call
                                            // picks this list; if the timeout already fired, the
                                            // assignment still serves later fetchServers calls
                                            // even though this action received the default.
                                            servers = serverList
                                        }
                                        // Reached for both enabled and disabled configs so every
                                        // parsed result ends in exactly one delivery attempt.
                                        loadServersOnce(done, this@ServerListLoader, action)
                                    } else {
                                        // 解析异常,直接加载默认
                                        loadServersOnce(done, this@ServerListLoader, action)
                                    }

                                } else {
                                    // 结果为空, 直接加载默认
                                    loadServersOnce(done, this@ServerListLoader, action)
                                }
                            } else {
                                // Firebase 拉取失败(网络波动等), 立刻执行兜底
                                loadServersOnce(done, this@ServerListLoader, action)
                            }
                        }
                            .onFailure {
                                // 抛出异常, 立即执行兜底
                                loadServersOnce(done, this@ServerListLoader, action)
                            }
                    }
            }

            // Without a current user, reading Firestore waits for anonymous sign-in; an existing
            // user goes straight to the read.
            FirebaseAuth.getInstance().let { auth ->
                if (auth.currentUser == null) {
                    auth.signInAnonymously().addOnCompleteListener { task ->
                        customCallback(task.isSuccessful)
                    }
                } else {
                    // 已登录
                    customCallback(true)
                }
            }
        } else {
            // 加载到内存中当列表不为空, 直接返回
            GlobalScope.launch(Dispatchers.Main) {
                // The cached list is passed as is, without a flag, timer or network request.
                action(servers!!)
            }
        }
    }


    /**
     * Returns null when Gson throws on malformed input; defKey true skips the ProxyConfigStore
     * side effect.
     */
    fun parseServerConfig(json: String, defKey: Boolean = false): ServerEntity? {
        var entity: ServerEntity? = null
        try {
            entity = Gson().fromJson<ServerEntity>(
                json, object : TypeToken<ServerEntity>() {}.type
            )
        } catch (e: Exception) {
            // 解析失败时返回 null
        }
        // ptr配置字符串不为空, 则解码后保存到内存中
        if (!defKey && entity != null) {
            val ptrConfig = entity.ptrConfig
            // Only a non-empty ptrConfig from a non-default parse replaces
            // ProxyConfigStore.instance.json, decoded from Base64 as UTF-8.
            if (!ptrConfig.isNullOrEmpty()) {
                ProxyConfigStore.instance.json = String(
                    Base64.decode(
                        ptrConfig, Base64.NO_WRAP
                    ),
                    Charsets.UTF_8
                )
            }
        }
        return entity
    }
}
