package org.lorvenor;

// A singleton of the sealed Action family.
class SentinelD private constructor() : Action() {

    override fun toString(): String {
        return label;
    }

    override fun hashCode(): Int {
        return 1011062481;
    }

    override fun equals(other: Any?): Boolean {
        return this === other || other is SentinelD;
    }

    companion object {
        @JvmField
        val INSTANCE = SentinelD();
        @JvmField
        var usageCount = 0;

        private val label: String;

        init {
            label = decode("", 12);
        }

        // Each char is XORed with the key and a mask chosen by its position
        private fun decode(encoded: String, key: Int): String {
            val chars = encoded.toCharArray();
            for (i in chars.indices) {
                var mask: Int;
                when (i % 7) {
                    0 ->
                        mask = 34;
                    1 ->
                        mask = 91;
                    2 ->
                        mask = 121;
                    3 ->
                        mask = 116;
                    4 ->
                        mask = 108;
                    5 ->
                        mask = 70;
                    else ->
                        mask = 70;
                }
                chars[i] = (chars[i].code xor (key xor mask)).toChar();
            }
            return String(chars).intern();
        }
    }
}
