package mapping

/** Maps a script's class name to the client's hashed name through [NameMapper]. */
object ClassNames {
    fun resolve(name: String): String = NameMapper.mapClassName(name)
}
