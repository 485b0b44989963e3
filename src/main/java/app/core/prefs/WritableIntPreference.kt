package app.core.prefs

/**
 * @see PreferenceStore
 */
class WritableIntPreference(
    key: String,
    defaultValue: Int? = null,
    onReadValue: (thisRef: Any, value: Int) -> Unit = NoOpIntReader,
    val onWriteValue: (thisRef: Any, oldValue: Int, newValue: Int) -> Unit = NoOpIntWriter,
) : IntPreference(
    key = key,
    defaultValue = defaultValue,
    onReadValue = onReadValue,
)
