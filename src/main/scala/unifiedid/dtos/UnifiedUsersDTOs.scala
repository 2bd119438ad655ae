/*
 * Requests for users by organization ids or account ids, and the shapes returned, each with a
 * Json.format OFormat.
 */
package unifiedid.dtos

import play.api.libs.json.{Json, OFormat}
import selvovex.dtos.Models.Username

object UnifiedUsersDTOs {
  case class UnifiedUsersByOrgIdsRequest(organizationIds: List[Long])
  case class UnifiedUsersByAccIdsRequest(accountIds: List[Long])
  case class OrgUserDetails(accountId: Long, username: Username, organizationId: Long)
  /**
   * The tests expect one of these per requested organization id, in request order, with users
   * empty where none belong.
   */
  case class OrganizationIdToUsersResponse(organizationId: Long, users: List[OrgUserDetails])

  implicit val unifiedUsersByOrgIdsRequestFormat: OFormat[UnifiedUsersByOrgIdsRequest] = Json.format
  implicit val unifiedUsersByAccIdsRequestFormat: OFormat[UnifiedUsersByAccIdsRequest] = Json.format
  implicit val orgUserDetailsFormat: OFormat[OrgUserDetails] = Json.format
  implicit val organizationIdToUsersResponseFormat: OFormat[OrganizationIdToUsersResponse] = Json.format
}
