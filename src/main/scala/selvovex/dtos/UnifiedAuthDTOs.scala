/*
 * Request and response bodies for logging in to get a security key, validating it and invalidating
 * it, each with a Play JSON OFormat from Json.format. The three sealed traits are the possible
 * answers of the three validation calls. InvalidSecurityKeyResponse belongs to all of them and
 * each has its own success case, while only the permission check can also answer
 * InvalidUserPermissions.
 */
package selvovex.dtos

import play.api.libs.json.{Json, OFormat}
import selvovex.dtos.Models.{FactoryId, Username}
import selvovex.dtos.user.UserPermissionValueTypes._
import unifiedid.dtos.auth.common.Models.SecurityKey

object UnifiedAuthDTOs {
  /** A set left as None puts no limit on that kind of value. */
  case class UserPermissionStatementDTO(
      departments: Option[Set[DepartmentType]],
      appTypes: Option[Set[AppType]],
      orgHierarchies: Option[Set[OrgHierarchyValue]]
  )
  case class ValidateSecurityKeyRequest(username: Username, factoryId: FactoryId, securityKey: SecurityKey)
  /**
   * Same fields as ValidateSecurityKeyRequest, so both serialize to the same JSON; only the Scala
   * type tells them apart.
   */
  case class ValidateSecurityKeyAndGetPermissionsRequest(username: Username, factoryId: FactoryId, securityKey: SecurityKey)
  case class GenerateSecurityKeyRequest(username: Username, password: String, factoryId: FactoryId)
  case class UserLoginResponse(username: Username, securityKey: SecurityKey)
  case class InvalidateSecurityKeyRequest(username: Username, securityKey: SecurityKey)

  sealed trait ValidateSecurityKeyResponseLike
  sealed trait ValidateSecurityKeyAndGetPermissionsResponseLike
  sealed trait ValidateSecurityKeyAndPermissionResponseLike

  case object InvalidSecurityKeyResponse
      extends ValidateSecurityKeyResponseLike
      with ValidateSecurityKeyAndGetPermissionsResponseLike
      with ValidateSecurityKeyAndPermissionResponseLike
  case object ValidSecurityKeyResponse extends ValidateSecurityKeyResponseLike
  case class ValidSecurityKeyAndGetPermissions(userPermissions: Set[UserPermissionStatementDTO])
      extends ValidateSecurityKeyAndGetPermissionsResponseLike
  /**
   * Both this and InvalidUserPermissions carry the user's statements, so a caller sees the
   * permissions whether or not the asked values were allowed.
   */
  case class ValidSecurityKeyAndPermissions(userPermissions: Set[UserPermissionStatementDTO])
      extends ValidateSecurityKeyAndPermissionResponseLike
  case class InvalidUserPermissions(userPermissions: Set[UserPermissionStatementDTO])
      extends ValidateSecurityKeyAndPermissionResponseLike

  implicit val userPermissionStatementFormat: OFormat[UserPermissionStatementDTO] = Json.format
  implicit val validateSecurityKeyRequestFormat: OFormat[ValidateSecurityKeyRequest] = Json.format
  implicit val validateSecurityKeyAndGetPermissionsRequestFormat
    : OFormat[ValidateSecurityKeyAndGetPermissionsRequest] = Json.format
  implicit val generateSecurityKeyRequestFormat: OFormat[GenerateSecurityKeyRequest] = Json.format
  implicit val userLoginResponseFormat: OFormat[UserLoginResponse] = Json.format
  implicit val invalidateSecurityKeyRequestFormat: OFormat[InvalidateSecurityKeyRequest] = Json.format
  /**
   * A case object has no fields to write; only the sealed-family formats below tell it apart, by
   * its type name.
   */
  implicit val invalidSecurityKeyResponseFormat: OFormat[InvalidSecurityKeyResponse.type] = Json.format
  implicit val validSecurityKeyResponseFormat: OFormat[ValidSecurityKeyResponse.type] = Json.format
  implicit val validSecurityKeyAndGetPermissionsFormat: OFormat[ValidSecurityKeyAndGetPermissions] = Json.format
  implicit val validSecurityKeyAndPermissionsFormat: OFormat[ValidSecurityKeyAndPermissions] = Json.format
  implicit val invalidUserPermissionsFormat: OFormat[InvalidUserPermissions] = Json.format
  /**
   * For a sealed family Play JSON adds a _type field holding the concrete class's full name and
   * reads it back to pick the subtype, so renaming or moving one of these classes changes the wire
   * format; these formats lean on the subtype formats declared above.
   */
  implicit val validateSecurityKeyResponseFormat: OFormat[ValidateSecurityKeyResponseLike] = Json.format
  implicit val validateSecurityKeyAndGetPermissionsResponseFormat
    : OFormat[ValidateSecurityKeyAndGetPermissionsResponseLike] = Json.format
  implicit val validateSecurityKeyAndPermissionResponseFormat
    : OFormat[ValidateSecurityKeyAndPermissionResponseLike] = Json.format
}
