/*
 * Names logger events for SDK start, provider errors, version checks, and the activate, deactivate
 * and pay flows.
 */
package stone.logger

enum class LoggerEventEnum {
  EVENT_INITIALIZE_MOBILE_SDK,

  ERROR_BASE_PROVIDER_INFO,
  ERROR_BASE_PROVIDER,
  EVENT_IS_SDK_VERSION_UPDATED,

  EVENT_ATTEMPT_ACTIVATE,
  ERROR_ACTIVATE_INFO,
  ERROR_ACTIVATE,
  EVENT_ACTIVATE_SUCCESS,

  EVENT_ATTEMPT_DEACTIVATE,
  ERROR_DEACTIVATE_INFO,
  ERROR_DEACTIVATE,
  EVENT_DEACTIVATE_SUCCESS,

  EVENT_ATTEMPT_PAY,
  ERROR_PAY,
  ERROR_PAY_INFO,
  EVENT_PAY_OK,
  WARNING_PAY_INFO
}
