/*
 * Lists the parameter names that go with logger events.
 */
package stone.logger

enum class LoggerEventParamsEnum {
  IS_POS_ANDROID,
  AID,
  PIN_PAD_USED,
  ENTRY_MODE,
  TRANSACTION_STATUS,
  FEEDBACK,
  STONE_CODE
}
