package org.lorvenor;

public sealed interface ResultKind permits ResultSuccess, ResultFailure {
}
