package org.lorvenor;

public sealed interface Command permits ErrorResult, ReplyResult {
}
