package org.lorvenor;

// A singleton of the sealed Action family.
class SentinelA private constructor() : Action() {

    override fun toString(): String {
        return label;
    }

    override fun hashCode(): Int {
        return -1930342553;
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is SentinelA;
    }

    companion object {
        @JvmField
        val INSTANCE = SentinelA();
        @JvmField
        var usageCount = 0;

        private val label: String;

        init {
            label = decode("", 85);
        }

        // Each char is XORed with the key and a mask chosen by its position
        private fun decode(encoded: String, key: Int): String {
            val chars = encoded.toCharArray();
            for (i in chars.indices) {
                var mask: Int;
                when (i % 7) {
                    0 ->
                        mask = 48;
                    1 ->
                        mask = 105;
                    2 ->
                        mask = 29;
                    3 ->
                        mask = 46;
                    4 ->
                        mask = 24;
                    5 ->
                        mask = 21;
                    else ->
                        mask = 55;
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar();
            }
            return String(chars).intern();
        }
    }
}
