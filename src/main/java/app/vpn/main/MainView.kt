package app.vpn.main

import com.github.shadowsocks.bg.BaseService
import com.tools.free.fast.mylibs.BaseActivity

/** The main screen as MainViewModel drives it. */
interface MainView {
    /** Opens the result screen: "Connected" when isConnect, else "Connection Lost". */
    fun openResultPage(isConnect: Boolean)

    fun onStateChanged(state: BaseService.State, immediate: Boolean)

    fun showConnectFailed()

    fun getActivity(): BaseActivity<*>

    fun updateTraffic(txRate: Long, rxRate: Long, txTotal: Long, rxTotal: Long)
}
