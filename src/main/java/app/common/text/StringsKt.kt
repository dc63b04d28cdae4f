package app.common.text

/**
 * A null receiver matches only a null argument; ignoreCase picks a case-insensitive comparison.
 */
fun String?.equalsOptionalIgnoreCase(another: String?, ignoreCase :Boolean): Boolean {
    return if (this == null) {
        another == null
    } else {
        if (!ignoreCase) {
            this.equals(another)
        } else {
            this.equals(another, ignoreCase = true)
        }
    }
}
