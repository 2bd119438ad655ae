/*
 * User create and update bodies and their shared response, in a package object so importing
 * upserts._ brings in both the classes and their Json.format OFormats.
 */
package selvovex.dtos.user

import play.api.libs.json.{Json, OFormat}
import selvovex.dtos.Models.Username
import selvovex.dtos.UnifiedAuthDTOs.UserPermissionStatementDTO

package object upserts {
  case class CreateUserRequestDTO(
      username: Username,
      password: String,
      organizationId: Long,
      permissions: Set[UserPermissionStatementDTO]
  )

  /**
   * A field left as None keeps its current value.
   */
  case class UpdateUserDetailRequestDTO(
      username: Username,
      password: Option[String],
      permissions: Option[Set[UserPermissionStatementDTO]]
  )

  /**
   * The example and the tests take accountId from here to look the user up by account id later.
   */
  case class UserUpsertResponse(username: Username, accountId: Long)

  implicit val createUserRequestFormat: OFormat[CreateUserRequestDTO] = Json.format
  implicit val updateUserDetailRequestFormat: OFormat[UpdateUserDetailRequestDTO] = Json.format
  implicit val userUpsertResponseFormat: OFormat[UserUpsertResponse] = Json.format
}
