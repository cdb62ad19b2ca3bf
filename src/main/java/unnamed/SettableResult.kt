package unnamed

/** A result that is set once its work ends. */
interface SettableResult {
    fun set(value: Any?)

    fun setException(error: Throwable)
}

/** The result of a callable. */
interface CallableResult : SettableResult

/** Holds a result. */
class ResultHolder(@JvmField val result: Any?)
