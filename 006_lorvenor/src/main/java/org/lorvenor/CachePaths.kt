package org.lorvenor

/** Where CacheLoader finds the cache: the folders from Paths and the reference-table index (255). */
object CachePaths {
    val cacheDir: String get() = Paths.getCacheDir()
    val dataPath: String get() = Paths.getDataDir()
    val referenceIndex: Int get() = Paths.getMaxByte()
}
