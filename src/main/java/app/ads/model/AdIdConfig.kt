package app.ads.model

/**
 * One ad unit of a position: its network (sourceName), its format (type: "ban", "nav", "reward" or
 * "ins") and its id. A higher rank is tried and handed out first.
 */
class AdIdConfig(val sourceName: String, val type: String, val id: String, val rank: Int)

/** A position's ad units, in waterfall order once sorted with ConfigOrder. */
class AdConfig(val name: String, val idConfigs: MutableList<AdIdConfig>)
