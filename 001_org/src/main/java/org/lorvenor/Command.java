package org.lorvenor;

public sealed interface Command permits Move, Press {
}
