/*
 * A security key string whose JSON form is the bare string.
 */
package unifiedid.dtos.auth.common

import play.api.libs.json.{Format, Json}

object Models {
  case class SecurityKey(value: String)

  implicit val securityKeyFormat: Format[SecurityKey] = Json.valueFormat[SecurityKey]
}
