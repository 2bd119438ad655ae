/*
 * Declares the asynchronous client contract for a remote authentication service. It covers
 * creating, updating and deleting users, issuing a security key through a login proxy, validating
 * keys with or without permission checks, invalidating keys, and looking up users by organization
 * or account ids. Every operation returns a Future, so callers compose results rather than block.
 */
package selvovex.client

import com.google.inject.ImplementedBy
import selvovex.dtos.Models.{FactoryId, Username}
import selvovex.dtos.UnifiedAuthDTOs._
import selvovex.dtos.user.UserPermissionValueTypes._
import selvovex.dtos.user.upserts._
import unifiedid.dtos.UnifiedUsersDTOs._
import unifiedid.dtos.auth.common.Models.SecurityKey

import scala.concurrent.Future

/**
 * Guice binds this trait to UnifiedAuthServiceImpl unless a module supplies another binding, so
 * injecting the trait yields that class.
 */
@ImplementedBy(classOf[UnifiedAuthServiceImpl])
trait UnifiedAuthService {

  def createUser(createUserRequestDTO: CreateUserRequestDTO): Future[UserUpsertResponse]

  def updateUser(updateUserRequestDTO: UpdateUserDetailRequestDTO): Future[UserUpsertResponse]

  def deleteUser(username: Username): Future[Boolean]

  def getSecurityKeyByLoginProxy(
      authRequest: GenerateSecurityKeyRequest
  ): Future[UserLoginResponse]

  def validateSecurityKey(
      username: Username,
      factoryId: FactoryId,
      securityKey: SecurityKey
  ): Future[ValidateSecurityKeyResponseLike]

  def validateSecurityKeyAndGetPermissions(
      username: Username,
      factoryId: FactoryId,
      securityKey: SecurityKey
  ): Future[ValidateSecurityKeyAndGetPermissionsResponseLike]

  /**
   * The three Option filters narrow the permission check, and None means that dimension is not
   * checked.
   */
  def validateSecurityKeyAndPermissions(
      username: Username,
      factoryId: FactoryId,
      securityKey: SecurityKey,
      department: Option[DepartmentType],
      appType: Option[AppType],
      orgHierarchy: Option[OrgHierarchyValue]
  ): Future[ValidateSecurityKeyAndPermissionResponseLike]

  def invalidateSecurityKey(request: InvalidateSecurityKeyRequest): Future[Boolean]

  def getUserDetailByOrganizationIds(
      request: UnifiedUsersByOrgIdsRequest
  ): Future[List[OrganizationIdToUsersResponse]]

  def getUserDetailsByAccountIds(
      request: UnifiedUsersByAccIdsRequest
  ): Future[List[OrgUserDetails]]

}
