package app.vpn.main

// The events of a connect ad taken from the cache, passed to the view model's connect callback.

/** The ad went away unseen: the connection goes on as if it had been closed. */
class ConnectAdReadyListener(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() = viewModel.connectionCallback.close()
}

class ConnectAdLoadErrorListener(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() = viewModel.connectionCallback.load()
}

class ConnectAdClickListener(private val viewModel: MainViewModel) : () -> Unit {
    override fun invoke() = viewModel.connectionCallback.show()
}
