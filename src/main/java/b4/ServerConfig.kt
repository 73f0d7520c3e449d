package b4

/** A VPN profile: the server to connect to and how. */
class ServerConfig {
    var host = ""
    var port = 0
    var countryCode = ""
    var city = ""
    var cityName = ""
    var method = ""
    var pwd = ""

    val name: String
        get() = cityName
}
