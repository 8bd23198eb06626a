package unnamed

/**
 * Unpacks a script packed as eval(function(p,a,c,k,e,d){...}('payload',radix,count,'w0|w1|...'.split('|'),...)):
 * every word of the payload is a number in base radix (digits 0-9, a-z, A-Z) that indexes the word
 * list; an empty entry keeps the word as it is. [unpack] gives "" when the text is not such a script.
 */
class LinkUnpacker(private val packed: String) {

    fun unpack(): String {
        return try {
            val match = ARGS.find(packed) ?: return ""
            val payload = unescape(match.groupValues[1])
            val radix = match.groupValues[2].toInt()
            val count = match.groupValues[3].toInt()
            val words = match.groupValues[4].split("|")
            if (radix < 2 || radix > DIGITS.length) return ""
            WORD.replace(payload) { token ->
                val index = decode(token.value, radix)
                if (index in 0 until count && index < words.size && words[index].isNotEmpty()) words[index] else token.value
            }
        } catch (e: Exception) {
            LogUtil.logException(e)
            ""
        }
    }

    private fun decode(token: String, radix: Int): Int {
        var value = 0L
        for (ch in token) {
            val digit = DIGITS.indexOf(ch)
            if (digit < 0 || digit >= radix) return -1
            value = value * radix + digit
            if (value > Int.MAX_VALUE) return -1
        }
        return value.toInt()
    }

    /** The payload is a single-quoted JS string: a backslash keeps the next character. */
    private fun unescape(text: String): String {
        val out = StringBuilder(text.length)
        var i = 0
        while (i < text.length) {
            val ch = text[i]
            if (ch == '\\' && i + 1 < text.length) {
                out.append(text[i + 1])
                i += 2
            } else {
                out.append(ch)
                i++
            }
        }
        return out.toString()
    }

    companion object {
        private const val DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"
        private val ARGS = Regex("\\}\\s*\\('(.*)',\\s*(\\d+),\\s*(\\d+),\\s*'(.*?)'\\.split\\('\\|'\\)", RegexOption.DOT_MATCHES_ALL)
        private val WORD = Regex("\\b\\w+\\b")
    }
}
