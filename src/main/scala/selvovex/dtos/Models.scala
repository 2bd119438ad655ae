/*
 * Single-field wrappers for usernames and factory ids; valueFormat writes each as its bare JSON
 * string or number.
 */
package selvovex.dtos

import play.api.libs.json.{Format, Json}

object Models {
  case class Username(value: String)
  case class FactoryId(value: Long)

  implicit val usernameFormat: Format[Username] = Json.valueFormat[Username]
  implicit val factoryIdFormat: Format[FactoryId] = Json.valueFormat[FactoryId]
}
