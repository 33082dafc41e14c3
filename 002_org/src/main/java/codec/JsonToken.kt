package codec

import org.lorvenor.TokenType

/** 002's name for [TokenType] (`JsonTokenCaseMap`); Java sees no typealias, so it forwards. */
object JsonToken {
    @JvmField val COLON = TokenType.COLON
    @JvmField val COMMA = TokenType.COMMA
    @JvmField val DATUM = TokenType.DATUM
    @JvmField val END = TokenType.END
    @JvmField val LEFT_BRACE = TokenType.LEFT_BRACE
    @JvmField val LEFT_SQUARE = TokenType.LEFT_SQUARE
    @JvmField val RIGHT_BRACE = TokenType.RIGHT_BRACE
    @JvmField val RIGHT_SQUARE = TokenType.RIGHT_SQUARE
    @JvmStatic fun values(): Array<TokenType> = TokenType.values()
}
