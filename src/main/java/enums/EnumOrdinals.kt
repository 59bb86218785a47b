package enums

/**
 * ordinal(1) is 0; an id of 0 would give -1, which matches no constant.
 */
object EnumOrdinals {
    // The plug-in's ids count from 1.
    fun ordinal(id: Int) = id - 1
}
