package org.lorvenor;

// A singleton of the sealed State family.
class SentinelB private constructor() : State() {

    override fun toString(): String {
        return label;
    }

    override fun hashCode(): Int {
        return -750774528;
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is SentinelB;
    }

    companion object {
        @JvmField
        val INSTANCE = SentinelB();
        @JvmField
        var usageCount = 0;

        private val label: String;

        init {
            label = decode("", 127);
        }

        // Each char is XORed with the key and a mask chosen by its position
        private fun decode(encoded: String, key: Int): String {
            val chars = encoded.toCharArray();
            for (i in chars.indices) {
                var mask: Int;
                when (i % 7) {
                    0 ->
                        mask = 7;
                    1 ->
                        mask = 63;
                    2 ->
                        mask = 83;
                    3 ->
                        mask = 24;
                    4 ->
                        mask = 123;
                    5 ->
                        mask = 41;
                    else ->
                        mask = 41;
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar();
            }
            return String(chars).intern();
        }
    }
}
