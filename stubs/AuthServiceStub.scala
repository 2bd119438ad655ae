// A stand-in of the authentication service, for trying and testing the client: it keeps users and
// security keys in memory and answers each URL of UnifiedAuthServiceEndpoints from what it is sent.
package stubs

import play.api.libs.json.{JsBoolean, Json, Reads}
import play.api.mvc.{Handler, Result}
import play.api.mvc.Results._
import play.api.routing.sird._
import play.core.server.{PekkoHttpServer, Server, ServerConfig}
import selvovex.dtos.Models.{FactoryId, Username}
import selvovex.dtos.UnifiedAuthDTOs._
import selvovex.dtos.user.upserts._
import unifiedid.dtos.UnifiedUsersDTOs._
import unifiedid.dtos.auth.common.Models.SecurityKey
import scala.collection.mutable

/**
 * Runs a local Play server whose routes parse each JSON body into the request type, answering
 * BadRequest when that fails and otherwise running the handler under the object's lock, so
 * requests change the shared maps one at a time. A key validates only while its user still exists
 * and the key was issued for that same user and factory; account ids count up from 1.
 */
object AuthServiceStub {
  private val users = mutable.LinkedHashMap[Username, (Long, CreateUserRequestDTO)]()
  private val keys  = mutable.Map[SecurityKey, (Username, FactoryId)]()
  private var lastAccountId = 0L

  def main(args: Array[String]): Unit = start(args.headOption.fold(9000)(_.toInt))

  def start(port: Int): Server = PekkoHttpServer.fromRouterWithComponents(
    ServerConfig(port = Some(port), address = "127.0.0.1", mode = play.api.Mode.Test)
  ) { c =>
    def post[T: Reads](f: T => Result): Handler = c.defaultActionBuilder(c.playBodyParsers.json) { r =>
      r.body.validate[T].fold(_ => BadRequest, t => synchronized(f(t)))
    }
    def permissions(u: Username, f: FactoryId, k: SecurityKey) =
      users.get(u).filter(_ => keys.get(k).contains((u, f))).map(_._2.permissions)
    def details = users.toList.map { case (u, (id, c)) => OrgUserDetails(id, u, c.organizationId) }

    {
      case POST(p"/api/v1/mm/createUser") => post[CreateUserRequestDTO] { r =>
        lastAccountId += 1
        users(r.username) = (lastAccountId, r)
        Ok(Json.toJson(UserUpsertResponse(r.username, lastAccountId)))
      }
      case POST(p"/api/v1/mm/updateUser") => post[UpdateUserDetailRequestDTO] { r =>
        users.get(r.username).fold(NotFound: Result) { case (id, u) =>
          users(r.username) = (id, u.copy(password = r.password.getOrElse(u.password),
                                          permissions = r.permissions.getOrElse(u.permissions)))
          Ok(Json.toJson(UserUpsertResponse(r.username, id)))
        }
      }
      case POST(p"/deleteuser") => post[String] { name =>
        Ok(Json.toJson(users.remove(Username(name)).isDefined.toString))
      }
      case POST(p"/api/v1/securityKey/byLoginProxy") => post[GenerateSecurityKeyRequest] { r =>
        if (users.get(r.username).exists(_._2.password == r.password)) {
          val key = SecurityKey(java.util.UUID.randomUUID.toString)
          keys(key) = (r.username, r.factoryId)
          Ok(Json.toJson(UserLoginResponse(r.username, key)))
        } else Unauthorized
      }
      case POST(p"/api/v1/securityKey/invalidate") => post[InvalidateSecurityKeyRequest] { r =>
        Ok(JsBoolean(keys.get(r.securityKey).exists(_._1 == r.username) && keys.remove(r.securityKey).isDefined))
      }
      case POST(p"/admin/api/v1/securityKey/validate") => post[ValidateSecurityKeyRequest] { r =>
        Ok(Json.toJson[ValidateSecurityKeyResponseLike](if (permissions(r.username, r.factoryId, r.securityKey).isDefined)
          ValidSecurityKeyResponse else InvalidSecurityKeyResponse))
      }
      case POST(p"/admin/api/v1/securityKey/validate/getPermissions") =>
        post[ValidateSecurityKeyAndGetPermissionsRequest] { r =>
          Ok(Json.toJson(permissions(r.username, r.factoryId, r.securityKey)
            .fold[ValidateSecurityKeyAndGetPermissionsResponseLike](InvalidSecurityKeyResponse)(ValidSecurityKeyAndGetPermissions)))
        }
      case POST(p"/api/v1/userDetails/byOrganizationIds") => post[UnifiedUsersByOrgIdsRequest] { r =>
        Ok(Json.toJson(r.organizationIds.map(o => OrganizationIdToUsersResponse(o, details.filter(_.organizationId == o)))))
      }
      case POST(p"/api/v1/userDetails/byAccountIds") => post[UnifiedUsersByAccIdsRequest] { r =>
        Ok(Json.toJson(details.filter(d => r.accountIds.contains(d.accountId))))
      }
    }
  }
}
