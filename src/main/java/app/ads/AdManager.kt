/*
 * Serves ads for named positions, from an in-memory cache first and otherwise by trying the
 * position's configured ad unit ids one after another. loadAd checks VIP status and the cache, and
 * resolves the position's config from a saved setting or the built-in fallback. Unless forced, it
 * refuses a position that already has a request in flight, then hands a queue of ids to
 * loadFromConfig on the main coroutine scope. Each SDK result comes back to onAdLoaded, which
 * delivers the ad, caches it when the listener was already served, or moves on to the next id.
 * preloadAd runs the same path with a listener that only fills the cache.
 */
package app.ads

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.Base64
import app.ads.admob.AdmobNativeAd
import app.ads.admob.AdLoaderBase
import app.ads.admob.NativeLoadListener
import app.ads.base.AdBase
import app.ads.base.AdRequestTracker
import app.ads.callback.AdCallback
import app.ads.callback.AdHolder
import app.ads.model.AdIdConfig
import app.config.AppConfig
import app.config.ConfigStore
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.rewarded.RewardedAd
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.LinkedList

@SuppressLint("LogNotTimber")
object AdManager : AdBase(), CoroutineScope by MainScope() {
    private val cache = HashMap<String, ArrayList<AdHolder>>()

    /**
     * Orders higher rank first, so ranks 2, 9, 5 sort to 9, 5, 2. A null on either side compares
     * equal, so it stays where the stable sort leaves it.
     */
    private class AdRankComparator() : Comparator<AdHolder?> {
        override fun compare(o1: AdHolder?, o2: AdHolder?): Int {
            if (o1 == null || o2 == null) {
                return 0
            }

            // 按 rank 从高到低排序
            return o1.base.rank.compareTo(o2.base.rank) * -1
        }
    }

    /**
     * One instance reused by every sort in cacheAd.
     */
    private val rankComparator: Comparator<AdHolder?> = AdRankComparator()

    /**
     * Adds an ad to the position's list, creating the list on first use, then sorts it again. The
     * sort is stable, so ads of equal rank keep their arrival order: two rank-5 ads cached as A
     * then B are taken as A then B.
     */
    @Synchronized
    fun cacheAd(pos: String, ad: AdHolder) {
        var ads = cache[pos]
        if (ads == null) {
            ads = arrayListOf()
            cache[pos] = ads
        }
        ads.add(ad)
        ads.sortWith(rankComparator)
    }

    /**
     * Removes and returns the head, which is the highest-ranked ad. It returns null when the
     * position has no list or an empty one, and the emptied list stays in the map.
     */
    @Synchronized
    fun takeCachedAd(pos: String): AdHolder? {
        val ads = cache[pos] ?: return null
        if (ads.isEmpty()) {
            return null
        }
        return ads.removeAt(0)
    }

    /**
     * Delivers one ad for pos to listener, or an error string. cacheOnly stops after the cache
     * check, skipBanner passes over banner ids, and force ignores a request already in flight for
     * the same position.
     */
    fun loadAd(
        context: Context, pos: String, listener: AdCallback,
        cacheOnly: Boolean = false,
        skipBanner: Boolean = false, force: Boolean = false
    ) {
        // VIP users get an error before the cache is touched, so cached ads stay for later.
        if (AppConfig.instance().isVip) {
            listener.error("VipUser")
            return
        }

        // 从缓存获取广告
        val cachedAd = takeCachedAd(pos)
        if (cachedAd != null) {
            // A cached ad may have been loaded for another listener, for example by preloadAd, so
            // its callbacks are pointed at this listener before delivery.
            cachedAd.onDismiss = { listener.dismiss() }
            cachedAd.onLoad = { listener.load() }
            cachedAd.onShow = { listener.show() }
            cachedAd.onClose = { listener.close() }
            listener.loaded(cachedAd)
            return
        } else if (cacheOnly) {
            listener.error("No Cache")
            return
        }

        // 配置为空时先解析保存的配置，没有则使用内置配置
        val config = synchronized(this) {
            val configs = AdBase.configs
            if (configs.isNullOrEmpty()) {
                var json = ConfigStore.settings.getString("ad_config")
                // The built-in Base64 JSON is used only when no saved config exists.
                if (json.isEmpty()) {
                    val bytes = Base64.decode(
                        "ewogICAgImFkQ2ZncyI6WwogICAgICAgIHsKICAgICAgICAgICAgIm5hbWUiOiJzdGFydCIsCiAgICAgICAgICAgICJpZHMiOlsKICAgICAgICAgICAgICAgIHsKICAgICAgICAgICAgICAgICAgICAic291cmNlTmFtZSI6ImFkbW9iIiwKICAgICAgICAgICAgICAgICAgICAidHlwZSI6ImlucyIsCiAgICAgICAgICAgICAgICAgICAgIndlaWdodCI6MTAsCiAgICAgICAgICAgICAgICAgICAgImlkIjoiY2EtYXBwLXB1Yi0xNTI5NzQ3OTcyMTM3NTg2LzUwMTMwMDEwNjUiCiAgICAgICAgICAgICAgICB9LAogICAgICAgICAgICAgICAgewogICAgICAgICAgICAgICAgICAgICJzb3VyY2VOYW1lIjoiYWRtb2IiLAogICAgICAgICAgICAgICAgICAgICJ0eXBlIjoiaW5zIiwKICAgICAgICAgICAgICAgICAgICAid2VpZ2h0Ijo1LAogICAgICAgICAgICAgICAgICAgICJpZCI6ImNhLWFwcC1wdWItMTUyOTc0Nzk3MjEzNzU4Ni84Mzc3NTMxMDAwIgogICAgICAgICAgICAgICAgfQogICAgICAgICAgICBdCiAgICAgICAgfSwKICAgICAgICB7CiAgICAgICAgICAgICJuYW1lIjoiaG9tZSIsCiAgICAgICAgICAgICJpZHMiOlsKICAgICAgICAgICAgICAgIHsKICAgICAgICAgICAgICAgICAgICAic291cmNlTmFtZSI6ImFkbW9iIiwKICAgICAgICAgICAgICAgICAgICAidHlwZSI6Im5hdiIsCiAgICAgICAgICAgICAgICAgICAgIndlaWdodCI6MTAsCiAgICAgICAgICAgICAgICAgICAgImlkIjoiY2EtYXBwLXB1Yi0xNTI5NzQ3OTcyMTM3NTg2LzYxMDY1OTA4ODIiLAogICAgICAgICAgICAgICAgICAgICJjbG9zZVNpemUiOjAKICAgICAgICAgICAgICAgIH0sCiAgICAgICAgICAgICAgICB7CiAgICAgICAgICAgICAgICAgICAgInNvdXJjZU5hbWUiOiJhZG1vYiIsCiAgICAgICAgICAgICAgICAgICAgInR5cGUiOiJuYXYiLAogICAgICAgICAgICAgICAgICAgICJ3ZWlnaHQiOjUsCiAgICAgICAgICAgICAgICAgICAgImlkIjoiY2EtYXBwLXB1Yi0xNTI5NzQ3OTcyMTM3NTg2LzQxODE0NjY4MjkiLAogICAgICAgICAgICAgICAgICAgICJjbG9zZVNpemUiOjAKICAgICAgICAgICAgICAgIH0KICAgICAgICAgICAgXQogICAgICAgIH0sCiAgICAgICAgewogICAgICAgICAgICAibmFtZSI6InJlcG9ydCIsCiAgICAgICAgICAgICJpZHMiOlsKICAgICAgICAgICAgICAgIHsKICAgICAgICAgICAgICAgICAgICAic291cmNlTmFtZSI6ImFkbW9iIiwKICAgICAgICAgICAgICAgICAgICAidHlwZSI6Im5hdiIsCiAgICAgICAgICAgICAgICAgICAgIndlaWdodCI6MTAsCiAgICAgICAgICAgICAgICAgICAgImlkIjoiY2EtYXBwLXB1Yi0xNTI5NzQ3OTcyMTM3NTg2LzQyNjI4NDg1NjQiLAogICAgICAgICAgICAgICAgICAgICJjbG9zZVNpemUiOjAKICAgICAgICAgICAgICAgIH0sCiAgICAgICAgICAgICAgICB7CiAgICAgICAgICAgICAgICAgICAgInNvdXJjZU5hbWUiOiJhZG1vYiIsCiAgICAgICAgICAgICAgICAgICAgInR5cGUiOiJuYXYiLAogICAgICAgICAgICAgICAgICAgICJ3ZWlnaHQiOjUsCiAgICAgICAgICAgICAgICAgICAgImlkIjoiY2EtYXBwLXB1Yi0xNTI5NzQ3OTcyMTM3NTg2LzUxOTI3ODY4NTAiLAogICAgICAgICAgICAgICAgICAgICJjbG9zZVNpemUiOjAKICAgICAgICAgICAgICAgIH0KICAgICAgICAgICAgXQogICAgICAgIH0sCiAgICAgICAgewogICAgICAgICAgICAibmFtZSI6ImNvbm5lY3QiLAogICAgICAgICAgICAiaWRzIjpbCiAgICAgICAgICAgICAgICB7CiAgICAgICAgICAgICAgICAgICAgInNvdXJjZU5hbWUiOiJhZG1vYiIsCiAgICAgICAgICAgICAgICAgICAgInR5cGUiOiJpbnMiLAogICAgICAgICAgICAgICAgICAgICJ3ZWlnaHQiOjEwLAogICAgICAgICAgICAgICAgICAgICJpZCI6ImNhLWFwcC1wdWItMTUyOTc0Nzk3MjEzNzU4Ni8yMzc1MDUxODIwIgogICAgICAgICAgICAgICAgfSwKICAgICAgICAgICAgICAgIHsKICAgICAgICAgICAgICAgICAgICAic291cmNlTmFtZSI6ImFkbW9iIiwKICAgICAgICAgICAgICAgICAgICAidHlwZSI6ImlucyIsCiAgICAgICAgICAgICAgICAgICAgIndlaWdodCI6NSwKICAgICAgICAgICAgICAgICAgICAiaWQiOiJjYS1hcHAtcHViLTE1Mjk3NDc5NzIxMzc1ODYvNzI0NDIzNTEyMyIKICAgICAgICAgICAgICAgIH0KICAgICAgICAgICAgXQogICAgICAgIH0sCiAgICAgICAgewogICAgICAgICAgICAibmFtZSI6InRvb2wiLAogICAgICAgICAgICAiaWRzIjpbCiAgICAgICAgICAgICAgICB7CiAgICAgICAgICAgICAgICAgICAgInNvdXJjZU5hbWUiOiJhZG1vYiIsCiAgICAgICAgICAgICAgICAgICAgInR5cGUiOiJpbnMiLAogICAgICAgICAgICAgICAgICAgICJ3ZWlnaHQiOjEwLAogICAgICAgICAgICAgICAgICAgICJpZCI6ImNhLWFwcC1wdWItMTUyOTc0Nzk3MjEzNzU4Ni84MzY1NzQ1MTA4IiwKICAgICAgICAgICAgICAgICAgICAiY2xvc2VTaXplIjowCiAgICAgICAgICAgICAgICB9LAogICAgICAgICAgICAgICAgewogICAgICAgICAgICAgICAgICAgICJzb3VyY2VOYW1lIjoiYWRtb2IiLAogICAgICAgICAgICAgICAgICAgICJ0eXBlIjoiaW5zIiwKICAgICAgICAgICAgICAgICAgICAid2VpZ2h0Ijo1LAogICAgICAgICAgICAgICAgICAgICJpZCI6ImNhLWFwcC1wdWItMTUyOTc0Nzk3MjEzNzU4Ni8zMTAwMzE5NDQ1IiwKICAgICAgICAgICAgICAgICAgICAiY2xvc2VTaXplIjowCiAgICAgICAgICAgICAgICB9CiAgICAgICAgICAgIF0KICAgICAgICB9CiAgICBdCn0=",
                        Base64.NO_WRAP
                    )
                    json = String(bytes, Charsets.UTF_8)
                }
                // Exceptions from building or parsing the JSON are caught and dropped, so they
                // never escape loadAd.
                try {
                    AdBase.parseConfig(JSONObject(json))
                } catch (e: Exception) {
                }
            }
            configs[pos]
        }
        if (config == null) {
            listener.error("Config is null")
            return
        }

        if (!force) {
            // Without force, a position already tracked as requesting is refused, so one slow load
            // is not started twice.
            val requesting = synchronized(AdRequestTracker) {
                AdRequestTracker.requests.containsKey(pos)
            }
            if (requesting) {
                listener.error("ad is requesting")
                return
            }
        }

        // A separate queue that loadFromConfig consumes from the head, so the stored config keeps
        // all its ids for the next call.
        val idList = LinkedList<AdIdConfig>()

        // 当广告个数大于1时，先进行排序
        val list = config.idConfigs
        if (list.size > 1) {
            // Sorts the config's own list in place, so the new order stays in the stored config.
            list.sortWith(ConfigOrder())
        }

        idList.addAll(config.idConfigs)

        // Loading starts on the main scope after loadAd has returned, and results reach the caller
        // only through listener.
        launch {
            loadFromConfig(context, pos, idList, listener, skipBanner)
        }
    }

    /**
     * Common end point for every id's load result, where a null ad counts as that id failing.
     */
    private fun onAdLoaded(
        listener: AdCallback,
        pos: String,
        context: Context,
        idList: LinkedList<AdIdConfig>,
        ad: AdHolder?,
        skipBanner: Boolean = false
    ) {
        if (ad == null) {
            // 已经回调过结果，不再继续加载。
            if (listener.done) {
                return
            }

            // Before the next id is tried, an ad cached in the meantime, for example by a finished
            // preload, is used instead and bound to this listener.
            val cachedAd = takeCachedAd(pos)
            if (cachedAd != null) {
                cachedAd.bindDismissHandler { listener.dismiss() }
                cachedAd.bindLoadHandler { listener.load() }
                cachedAd.bindShowHandler { listener.show() }
                cachedAd.bindCloseHandler { listener.close() }
                // done is set before loaded, so any later result for this listener goes to the
                // cache instead.
                listener.done = true
                listener.loaded(cachedAd)
                return
            }

            // 从idList继续加载广告
            loadFromConfig(context, pos, idList, listener, skipBanner)
            return
        }

        // 如果广告已经被展示，那就只缓存加载的广告。
        if (listener.done) {
            cacheAd(pos, ad)
            return
        }

        listener.done = true
        listener.loaded(ad)
    }

    /**
     * Takes the head of idList and starts a load for it. Ids with an unknown source or type,
     * skipped banners and rewarded ids without an Activity recurse straight to the next id. When
     * the queue runs out, including after every id has failed through onAdLoaded, the listener
     * gets "No ids config".
     */
    private fun loadFromConfig(
        context: Context, pos: String, idList: LinkedList<AdIdConfig>?,
        listener: AdCallback, skipBanner: Boolean = false
    ) {
        if (idList.isNullOrEmpty()) {
            listener.error("No ids config")
            return
        }

        // The head is removed before loading, so each id is tried at most once per loadAd call.
        val config = idList.removeAt(0)
        when (config.sourceName) {
            "admob" -> {
                when (config.type) {
                    "ban" -> {
                        if (!skipBanner) {
                            // 广告加载回调
                            val adCallback: (AdHolder?, String) -> Unit = { ad, _ ->
                                onAdLoaded(listener, pos, context, idList, ad)
                            }

                            val adView = AdView(context)
                            // Fixed 300x250 medium rectangle size.
                            adView.setAdSize(AdSize.MEDIUM_RECTANGLE)
                            adView.adUnitId = config.id

                            // The loader's adListener is attached to the view below, so the
                            // handlers set here receive that view's events.
                            val adLoader = AdLoaderBase(pos, config)
                            adLoader.viewHandler = BanViewHandler(pos, adLoader, adView, adCallback)
                            adLoader.failHandler = BanCloseHandler(pos, adCallback)
                            adLoader.bindDismissHandler(BanLoadHandler(listener))
                            adLoader.bindLoadHandler(BanFailHandler(listener))
                            adLoader.bindShowHandler(ImpressionRelay(listener))

                            adView.adListener = adLoader.adListener
                            adView.loadAd(AdRequest.Builder().build())
                            // Recorded after the request starts so the in-flight check in loadAd
                            // sees this position.
                            AdRequestTracker.track(pos)
                        } else {
                            loadFromConfig(context, pos, idList, listener, skipBanner)
                        }
                    }

                    "nav" -> {
                        val adCallback: (AdHolder?, String) -> Unit = { ad, _ ->
                            onAdLoaded(listener, pos, context, idList, ad, skipBanner)
                        }

                        // Native ads load through an AdLoader: NativeLoadListener receives the ad,
                        // and the loader's adListener gets the other ad events.
                        val adLoader = AdmobNativeAd(pos, config)
                        adLoader.failHandler = BanCloseHandler(pos, adCallback)
                        adLoader.bindDismissHandler(BanLoadHandler(listener))
                        adLoader.bindLoadHandler(BanFailHandler(listener))
                        adLoader.bindShowHandler(ImpressionRelay(listener))

                        val adListener = NativeLoadListener(pos, adLoader, adCallback)
                        // The AdChoices icon is placed at the top-left corner of the native ad.
                        val builder = AdLoader
                            .Builder(context, config.id)
                            .forNativeAd(adListener)
                            .withAdListener(adLoader.adListener)
                            .withNativeAdOptions(
                                NativeAdOptions.Builder()
                                    .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                                    .build()
                            ).build()

                        builder.loadAd(AdRequest.Builder().build())
                        AdRequestTracker.track(pos)
                    }

                    "reward" -> {
                        val adCallback: (AdHolder?, String) -> Unit = { ad, _ ->
                            onAdLoaded(listener, pos, context, idList, ad, skipBanner)
                        }

                        // Rewarded ids load only with an Activity context. Otherwise the next id is
                        // tried. preloadAd passes the application context, so a preload passes
                        // over rewarded ids.
                        if (context !is Activity) {
                            loadFromConfig(context, pos, idList, listener, skipBanner)
                            return
                        }

                        RewardedAd.load(context, config.id, AdRequest.Builder().build(),
                            RewardLoadListener(pos, adCallback, config, listener))
                        AdRequestTracker.track(pos)
                    }

                    "ins" -> {
                        val adCallback: (AdHolder?, String) -> Unit = { ad, _ ->
                            onAdLoaded(listener, pos, context, idList, ad, skipBanner)
                        }

                        // Interstitials load with any context, so unlike rewarded ids they are
                        // still tried during a preload.
                        InterstitialAd.load(context, config.id, AdRequest.Builder().build(),
                            InsLoadListener(pos, adCallback, config, listener))
                        AdRequestTracker.track(pos)
                    }

                    else -> {
                        // Unknown admob ad types are passed over in favour of the next id.
                        loadFromConfig(context, pos, idList, listener, skipBanner)
                    }
                }
            }

            else -> {
                // Ids from any source other than admob are passed over.
                loadFromConfig(context, pos, idList, listener, skipBanner)
            }
        }
    }

    /**
     * Fills the cache for pos so that a later loadAd can return at once.
     */
    fun preloadAd(context: Context, pos: String) {
        if (AppConfig.instance().isVip) {
            return
        }

        // Uses the same monitor as cacheAd, so the emptiness check sees a consistent list.
        val exist = synchronized(this) {
            !cache[pos].isNullOrEmpty()
        }

        // 如果有缓存广告那就不继续请求
        if (exist) {
            return
        }

        // The application context keeps the pending load from holding an Activity, and skipBanner
        // below leaves banner ids out.
        val application = context.applicationContext
        loadAd(application, pos, object : AdCallback() {
            override fun loaded(ad: AdHolder?) {
                // A preloaded ad is cached for the next loadAd call on pos, never shown directly.
                ad?.let { cacheAd(pos, it) }
            }
        }, skipBanner = true)
    }
}
