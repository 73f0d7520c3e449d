// Stand-in for shadowsocks' service states (the device tunnel is not rebuilt).
package com.github.shadowsocks.bg

object BaseService {
    enum class State { Idle, Connecting, Connected, Stopping, Stopped }
}
