/*
 * Builds the remote service's endpoint URLs from one configured base address, which is read when
 * the object is first used. Most paths sit under the admin or public v1 prefixes.
 */
package selvovex.client

import util.Configurations

object UnifiedAuthServiceEndpoints {

  val serviceUrl: String = Configurations.getString("n-authentication-service-url")
  val adminApiV1         = s"$serviceUrl/admin/api/v1"
  val apiV1              = s"$serviceUrl/api/v1"

  val validateSecurityKeyUrl: String = s"$adminApiV1/securityKey/validate"

  val validateSecurityKeyAndGetPermissionsUrl
    : String          = s"$adminApiV1/securityKey/validate/getPermissions"
  val getSecurityKeyByLoginProxyUrl: String = s"$apiV1/securityKey/byLoginProxy"

  val invalidateSecurityKeyUrl: String = s"$apiV1/securityKey/invalidate"

  val createUserUrl: String = s"$apiV1/mm/createUser"

  val updateUserUrl: String = s"$apiV1/mm/updateUser"

  /**
   * Unlike the others, delete is addressed directly under the base address, with no versioned
   * prefix.
   */
  val deleteUserUrl: String = s"$serviceUrl/deleteuser"

  val getUsersByOrganizationIds: String = s"$apiV1/userDetails/byOrganizationIds"
  val getUsersByAccountIds: String      = s"$apiV1/userDetails/byAccountIds"

}
