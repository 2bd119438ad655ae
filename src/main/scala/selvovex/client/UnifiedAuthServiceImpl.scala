/*
 * Implements the authentication client by posting each request DTO to its endpoint through the
 * wsPostWithResponse helper mixed in from WsClientHelper, and returns the decoded reply as a
 * Future. Most methods pass the request straight through. The permission-checking validation
 * instead reuses the get-permissions endpoint and then filters the returned permission statements
 * locally against optional department, app type and org hierarchy values. Callbacks run on the
 * global execution context. The injected WSClient, exposed to the helper by overriding its member,
 * is shared by every call.
 */
package selvovex.client

import com.google.inject.{Inject, Singleton}
import selvovex.client.util.WsClientHelper
import selvovex.dtos.Models.{FactoryId, Username}
import selvovex.dtos.UnifiedAuthDTOs._
import selvovex.dtos.user.UserPermissionValueTypes.{AppType, DepartmentType, OrgHierarchyValue}
import selvovex.dtos.user.upserts.{
  CreateUserRequestDTO,
  UpdateUserDetailRequestDTO,
  UserUpsertResponse
}
import play.api.libs.ws.WSClient
import unifiedid.dtos.UnifiedUsersDTOs._
import unifiedid.dtos.auth.common.Models.SecurityKey
import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.Future

/**
 * Singleton scope means one instance, and so one WSClient, serves all injections.
 */
@Singleton
class UnifiedAuthServiceImpl @Inject()(
    override val wsClient: WSClient
) extends UnifiedAuthService
    with WsClientHelper {

  override def validateSecurityKey(
      username: Username,
      factoryId: FactoryId,
      securityKey: SecurityKey
  ): Future[ValidateSecurityKeyResponseLike] = {
    wsPostWithResponse[ValidateSecurityKeyRequest, ValidateSecurityKeyResponseLike](
      url = UnifiedAuthServiceEndpoints.validateSecurityKeyUrl,
      body = ValidateSecurityKeyRequest(username, factoryId, securityKey)
    )
  }

  override def validateSecurityKeyAndGetPermissions(
      username: Username,
      factoryId: FactoryId,
      securityKey: SecurityKey
  ): Future[ValidateSecurityKeyAndGetPermissionsResponseLike] = {
    wsPostWithResponse[ValidateSecurityKeyAndGetPermissionsRequest,
                       ValidateSecurityKeyAndGetPermissionsResponseLike](
      url = UnifiedAuthServiceEndpoints.validateSecurityKeyAndGetPermissionsUrl,
      body = ValidateSecurityKeyAndGetPermissionsRequest(username, factoryId, securityKey)
    )
  }

  override def validateSecurityKeyAndPermissions(
      username: Username,
      factoryId: FactoryId,
      securityKey: SecurityKey,
      department: Option[DepartmentType],
      appType: Option[AppType],
      orgHierarchy: Option[OrgHierarchyValue]
  ): Future[ValidateSecurityKeyAndPermissionResponseLike] = {
    // Posts the same request as validateSecurityKeyAndGetPermissions, so the remote check covers
    // only the key; the permission decision is made here on the returned statements.
    wsPostWithResponse[ValidateSecurityKeyAndGetPermissionsRequest,
                       ValidateSecurityKeyAndGetPermissionsResponseLike](
      url = UnifiedAuthServiceEndpoints.validateSecurityKeyAndGetPermissionsUrl,
      body = ValidateSecurityKeyAndGetPermissionsRequest(username, factoryId, securityKey)
    ) map {
      // An invalid key is passed through unchanged, without looking at permissions.
      case InvalidSecurityKeyResponse => InvalidSecurityKeyResponse
      case ValidSecurityKeyAndGetPermissions(userPermissions) =>
        val isValidPermissions =
          validateUserPermissions(userPermissions, department, appType, orgHierarchy)

        // Both outcomes keep the full permission set received.
        if (isValidPermissions) {
          ValidSecurityKeyAndPermissions(userPermissions)
        } else InvalidUserPermissions(userPermissions)

    }
  }

  /**
   * Returns true when at least one statement satisfies all three filters together. Filters are not
   * combined across statements, and an empty permission set always gives false.
   */
  private def validateUserPermissions(userPermissions: Set[UserPermissionStatementDTO],
                                      department: Option[DepartmentType],
                                      appType: Option[AppType],
                                      orgHierarchy: Option[OrgHierarchyValue]): Boolean = {
    def isValid[A](value: Option[A], values: Option[Set[A]]): Boolean = {
      // Valid if we sent no value, the api gives no values,
      // or the values returned from the api contain the value we sent.
      value.forall(dept => values.forall(depts => depts.contains(dept)))
    }
    // Example: department Some(D) with statements {departments=Some(Set(E))} and
    // {departments=None} passes through the second statement, because a missing list allows any
    // department, provided that statement's app type and org hierarchy also pass.
    userPermissions.exists { p =>
      isValid(department, p.departments) &&
      isValid(appType, p.appTypes) &&
      isValid(orgHierarchy, p.orgHierarchies)
    }
  }

  override def getSecurityKeyByLoginProxy(
      authRequest: GenerateSecurityKeyRequest
  ): Future[UserLoginResponse] = {
    wsPostWithResponse[GenerateSecurityKeyRequest, UserLoginResponse](
      url = UnifiedAuthServiceEndpoints.getSecurityKeyByLoginProxyUrl,
      body = authRequest
    )
  }

  override def createUser(createUserRequestDTO: CreateUserRequestDTO): Future[UserUpsertResponse] =
    wsPostWithResponse[CreateUserRequestDTO, UserUpsertResponse](
      url = UnifiedAuthServiceEndpoints.createUserUrl,
      body = createUserRequestDTO
    )

  override def updateUser(
      updateUserRequestDTO: UpdateUserDetailRequestDTO
  ): Future[UserUpsertResponse] = {
    wsPostWithResponse[UpdateUserDetailRequestDTO, UserUpsertResponse](
      url = UnifiedAuthServiceEndpoints.updateUserUrl,
      body = updateUserRequestDTO
    )
  }

  /**
   * The body is the raw username string and the reply is read as text. Only a reply exactly equal
   * to true yields true, so any other text, including TRUE, yields false.
   */
  override def deleteUser(username: Username): Future[Boolean] = {
    wsPostWithResponse[String, String](
      url = UnifiedAuthServiceEndpoints.deleteUserUrl,
      body = username.value
    ).map(_ == "true")
  }

  override def invalidateSecurityKey(request: InvalidateSecurityKeyRequest): Future[Boolean] = {
    // The Boolean is decoded straight from the response, with no mapping here.
    wsPostWithResponse[InvalidateSecurityKeyRequest, Boolean](
      url = UnifiedAuthServiceEndpoints.invalidateSecurityKeyUrl,
      body = request
    )
  }

  override def getUserDetailByOrganizationIds(
      request: UnifiedUsersByOrgIdsRequest
  ): Future[List[OrganizationIdToUsersResponse]] = {
    // Both user lookups hand the request through unchanged and return the decoded list without
    // further filtering.
    wsPostWithResponse[UnifiedUsersByOrgIdsRequest, List[OrganizationIdToUsersResponse]](
      url = UnifiedAuthServiceEndpoints.getUsersByOrganizationIds,
      body = request
    )
  }

  override def getUserDetailsByAccountIds(
      request: UnifiedUsersByAccIdsRequest
  ): Future[List[OrgUserDetails]] = {
    wsPostWithResponse[UnifiedUsersByAccIdsRequest, List[OrgUserDetails]](
      url = UnifiedAuthServiceEndpoints.getUsersByAccountIds,
      body = request
    )
  }
}
