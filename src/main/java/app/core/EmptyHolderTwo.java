/*
 * Final class that declares no members at all, left empty.
 */
package app.core;

public final class EmptyHolderTwo {}
