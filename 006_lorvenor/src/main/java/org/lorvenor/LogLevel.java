package org.lorvenor;

public enum LogLevel {
    ERROR,
    INFO,
    WARN,
    DEBUG
}
