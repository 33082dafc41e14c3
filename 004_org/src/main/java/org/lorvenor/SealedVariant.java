package org.lorvenor;

public sealed interface SealedVariant permits EmptyVariant, FilledVariant {
}
