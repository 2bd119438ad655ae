/*
 * Builds a UnifiedAuthService through Guice and takes one user through its whole lifecycle,
 * printing each result. The steps are: create the user, set permissions, log in for a security
 * key, validate that key three ways, look users up by organization and by account, then invalidate
 * the key and delete the user. The order carries data forward: the key from the login and the
 * accountId from the creation feed later calls.
 */
package example

import com.google.inject.{AbstractModule, Guice}
import org.apache.pekko.actor.ActorSystem
import org.apache.pekko.stream.Materializer
import play.api.libs.ws.WSClient
import play.api.libs.ws.ahc.AhcWSClient
import selvovex.client.UnifiedAuthService
import selvovex.dtos.Models.{FactoryId, Username}
import selvovex.dtos.UnifiedAuthDTOs._
import selvovex.dtos.user.UserPermissionValueTypes._
import selvovex.dtos.user.upserts._
import unifiedid.dtos.UnifiedUsersDTOs._
import scala.concurrent.{Await, Future}
import scala.concurrent.duration._

/** Uses the library as a Play application would, against -Dn-authentication-service-url. */
object Example {
  /**
   * Guice gets only the WSClient binding here; whatever else UnifiedAuthService needs is left to
   * its just-in-time bindings, and each call builds a fresh injector.
   */
  def service(ws: WSClient): UnifiedAuthService = Guice.createInjector(new AbstractModule {
    override def configure(): Unit = bind(classOf[WSClient]).toInstance(ws)
  }).getInstance(classOf[UnifiedAuthService])

  def main(args: Array[String]): Unit = {
    val system  = ActorSystem()
    val ws      = AhcWSClient()(Materializer(system))
    val service = Example.service(ws)
    // Await.result rethrows a failed call, or throws a TimeoutException after 10 seconds, which
    // stops the remaining steps while the finally block still runs.
    def show[A](name: String, result: Future[A]): A = {
      val value = Await.result(result, 10.seconds)
      println(s"$name: $value")
      value
    }
    try {
      val (user, factory, sales) = (Username("example-user"), FactoryId(1), DepartmentType("sales"))
      // Only departments are limited, to sales, so this one statement allows any app type and org
      // hierarchy.
      val permissions = Set(UserPermissionStatementDTO(Some(Set(sales)), None, None))
      val created = show("createUser", service.createUser(CreateUserRequestDTO(user, "secret", 7, Set.empty)))
      show("updateUser", service.updateUser(UpdateUserDetailRequestDTO(user, None, Some(permissions))))
      val key = show("getSecurityKeyByLoginProxy",
        service.getSecurityKeyByLoginProxy(GenerateSecurityKeyRequest(user, "secret", factory))).securityKey
      show("validateSecurityKey", service.validateSecurityKey(user, factory, key))
      show("validateSecurityKeyAndGetPermissions", service.validateSecurityKeyAndGetPermissions(user, factory, key))
      show("validateSecurityKeyAndPermissions",
        service.validateSecurityKeyAndPermissions(user, factory, key, Some(sales), None, None))
      show("getUserDetailByOrganizationIds",
        service.getUserDetailByOrganizationIds(UnifiedUsersByOrgIdsRequest(List(7, 8))))
      show("getUserDetailsByAccountIds",
        service.getUserDetailsByAccountIds(UnifiedUsersByAccIdsRequest(List(created.accountId))))
      show("invalidateSecurityKey", service.invalidateSecurityKey(InvalidateSecurityKeyRequest(user, key)))
      show("deleteUser", service.deleteUser(user))
    } finally {
      ws.close()
      system.terminate()
    }
  }
}
