/*
 * Lists validation severities; init throws IllegalArgumentException when creating any constant
 * whose name differs from its string value.
 */
package app.trucker.notifications.enum_

enum class ValidationSeverityEnum(value: String) {
    ERROR(Values.ERROR),
    WARNING(Values.WARNING),
    INFO(Values.INFO),

    ;
    // note use of const here
    object Values {
        const val ERROR = "ERROR"
        const val WARNING = "WARNING"
        const val INFO = "INFO"
    }

    init {
    if(this.name != value)
        throw IllegalArgumentException("Incorrect use of ValidationSeverityEnum")
    }
}
