package org.lorvenor;

/** The kinds of a JSON token (json-simple's own, Yytoken.Types, is not public). */
public enum TokenType {
    COLON, COMMA, DATUM, END, LEFT_BRACE, LEFT_SQUARE, RIGHT_BRACE, RIGHT_SQUARE
}
