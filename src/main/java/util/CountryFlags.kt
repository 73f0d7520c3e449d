package util

import com.tools.free.fast.privatemaster.R

object CountryFlags {
    private val flags = mapOf(
        "US" to R.drawable.flag_us, "GB" to R.drawable.flag_gb, "DE" to R.drawable.flag_de,
        "FR" to R.drawable.flag_fr, "JP" to R.drawable.flag_jp, "SG" to R.drawable.flag_sg,
        "NL" to R.drawable.flag_nl, "CA" to R.drawable.flag_ca
    )

    /** The flag image of a country code, or the unknown flag. */
    fun getFlagRes(countryCode: String?): Int = flags[countryCode?.uppercase()] ?: R.drawable.flag_unknown
}
