/*
 * Maps share targets to lowercase type strings. getValue matches without regard to case, so "LINE"
 * gives Line and "other" gives System, while unknown strings give null.
 */
package cn.belretra.overseas.core.oss.share

enum class SharePlatform(val type: String) {
    WhatsApp("whatsapp"),
    Line("line"),
    Facebook("facebook"),
    Telegram("telegram"),
    System("other");

    companion object {

        fun getValue(type: String): SharePlatform? {
            entries.forEach {
                if (it.type.equals(type,true)) {
                    return it
                }
            }
            return null
        }
    }
}
