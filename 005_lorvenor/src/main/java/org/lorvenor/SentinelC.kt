package org.lorvenor;

// A singleton of the sealed Action family.
class SentinelC private constructor() : Action() {

    override fun toString(): String {
        return label;
    }

    override fun hashCode(): Int {
        return -2132018651;
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is SentinelC;
    }

    companion object {
        @JvmField
        val INSTANCE = SentinelC();
        @JvmField
        var usageCount = 0;

        private val label: String;

        init {
            label = decode("", 93);
        }

        // Each char is XORed with the key and a mask chosen by its position
        private fun decode(encoded: String, key: Int): String {
            val chars = encoded.toCharArray();
            for (i in chars.indices) {
                var mask: Int;
                when (i % 7) {
                    0 ->
                        mask = 96;
                    1 ->
                        mask = 85;
                    2 ->
                        mask = 122;
                    3 ->
                        mask = 17;
                    4 ->
                        mask = 92;
                    5 ->
                        mask = 87;
                    else ->
                        mask = 29;
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar();
            }
            return String(chars).intern();
        }
    }
}
