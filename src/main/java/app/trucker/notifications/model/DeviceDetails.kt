package app.trucker.notifications.model

/**
 * Device details that the server may add to a response; the app reads none of them.
 */
class DeviceDetails
