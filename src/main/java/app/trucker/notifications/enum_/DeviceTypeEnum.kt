/*
 * Lists device kinds; init throws IllegalArgumentException when creating any constant whose name
 * differs from its string value.
 */
package app.trucker.notifications.enum_

enum class DeviceTypeEnum(value: String) {
    IOS(Values.IOS),
    ANDROID(Values.ANDROID),
    OTHERS(Values.OTHERS),

    ;
    // note use of const here
    object Values {
        const val IOS = "IOS"
        const val ANDROID = "ANDROID"
        const val OTHERS = "OTHERS"
    }

    init {
    if(this.name != value)
        throw IllegalArgumentException("Incorrect use of DeviceTypeEnum")
    }
}
