package app.vpn.main

import com.tools.free.fast.privatemaster.ui.server.ConnServerEntity
import kotlinx.coroutines.CancellableContinuation

/** Gets the fetched server list, pings it and picks a server; cont gets whether one was picked. */
class ConnectTimeoutTask(
    private val cont: CancellableContinuation<Boolean>,
    private val viewModel: MainViewModel
) : (ArrayList<ConnServerEntity>) -> Unit {
    override fun invoke(servers: ArrayList<ConnServerEntity>) {
        viewModel.serverRequester.pingServers(servers, ServerListCallback(cont))
    }
}
