package app.common.iter

/**
 * Only a Collection reports its real size; other iterables are never traversed and give
 * defaultVal.
 */
fun <T> Iterable<T>.sizeOrDefault(defaultVal :Int) :Int {
    return if (this is Collection) {
        this.size
    } else {
        defaultVal
    }
}
