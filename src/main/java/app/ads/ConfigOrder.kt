package app.ads

import app.ads.model.AdIdConfig

/** Orders ad units by rank, highest first. */
class ConfigOrder : Comparator<AdIdConfig> {
    override fun compare(o1: AdIdConfig, o2: AdIdConfig) = o2.rank.compareTo(o1.rank)
}
