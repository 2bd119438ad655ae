/*
 * Tests UnifiedAuthService end to end against the in-memory stub service, plus the delete URL,
 * ClientDetails header extraction and WsClientHelper's GET handling. The companion object must run
 * first: it picks a free port, points n-authentication-service-url at it, clears the config cache,
 * starts the stub and builds the service. The stub keeps its users for the whole run, so each test
 * uses its own usernames.
 */
package selvovex.client

import example.Example
import org.apache.pekko.actor.ActorSystem
import org.apache.pekko.stream.Materializer
import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.JsResultException
import play.api.libs.ws.WSClient
import play.api.libs.ws.ahc.AhcWSClient
import play.api.mvc.Results.{Created, Ok}
import play.api.test.FakeRequest
import selvovex.client.client_details._
import selvovex.client.util.WsClientHelper, WsClientHelper.InvalidResponseException
import selvovex.dtos.Models.{FactoryId, Username}
import selvovex.dtos.UnifiedAuthDTOs._
import selvovex.dtos.user.UserPermissionValueTypes._
import selvovex.dtos.user.upserts._
import unifiedid.dtos.UnifiedUsersDTOs._
import unifiedid.dtos.auth.common.Models.SecurityKey
import scala.concurrent.{Await, Future}
import scala.concurrent.duration._

object UnifiedAuthServiceTest {
  /**
   * Binding port 0 lets the OS choose a free port, which is released right away so the stub can
   * bind it.
   */
  val port: Int = { val socket = new java.net.ServerSocket(0); try socket.getLocalPort finally socket.close() }
  System.setProperty("n-authentication-service-url", s"http://127.0.0.1:$port")
  // ConfigFactory.load caches its result, so without this a config read before the property was
  // set would not see the stub's URL.
  com.typesafe.config.ConfigFactory.invalidateCaches()
  stubs.AuthServiceStub.start(port)
  val ws: WSClient = AhcWSClient()(Materializer(ActorSystem()))
  val service: UnifiedAuthService = Example.service(ws)
}

class UnifiedAuthServiceTest {
  import UnifiedAuthServiceTest._
  private val factory = FactoryId(1)
  private val (sales, web) = (Some(DepartmentType("sales")), Some(AppType("web")))

  private def await[A](result: Future[A]): A = Await.result(result, 10.seconds)
  private def create(name: String, org: Long, permissions: Set[UserPermissionStatementDTO] = Set.empty) =
    await(service.createUser(CreateUserRequestDTO(Username(name), "pw", org, permissions)))
  /**
   * Returns the Future unawaited, so a test can check how a failing login fails.
   */
  private def login(name: String, password: String = "pw") =
    service.getSecurityKeyByLoginProxy(GenerateSecurityKeyRequest(Username(name), password, factory))
  private def key(name: String) = await(login(name)).securityKey

  @Test def createAndUpdateUserAndGetPermissions(): Unit = {
    val created = create("updated", 1)
    val permissions = Set(UserPermissionStatementDTO(sales.map(Set(_)), None, None))
    // Updating keeps the username and accountId from creation; logging in with the new password
    // then shows the password changed.
    assertEquals(created, await(service.updateUser(UpdateUserDetailRequestDTO(created.username, Some("new"), Some(permissions)))))
    assertEquals(ValidSecurityKeyAndGetPermissions(permissions),
                 await(service.validateSecurityKeyAndGetPermissions(created.username, factory, await(login("updated", "new")).securityKey)))
  }

  @Test def deleteUser(): Unit = {
    val user = create("deleted", 1).username
    assertTrue(await(service.deleteUser(user)))
    assertFalse(await(service.deleteUser(user)))
  }

  @Test def loginFailsAsFutureOnWrongPassword(): Unit = {
    assertEquals(create("login", 1).username, await(login("login")).username)
    val failed = login("login", "wrong")
    // A rejected login fails the Future with InvalidResponseException carrying the 401 response,
    // which await rethrows.
    assertEquals(401, assertThrows(classOf[InvalidResponseException], () => await(failed)).response.status)
  }

  @Test def validateAndInvalidateSecurityKey(): Unit = {
    val user = create("validated", 1).username
    val securityKey = key("validated")
    assertEquals(ValidSecurityKeyResponse, await(service.validateSecurityKey(user, factory, securityKey)))
    // The key was issued for factory 1, so the same key with factory 2 is invalid.
    assertEquals(InvalidSecurityKeyResponse, await(service.validateSecurityKey(user, FactoryId(2), securityKey)))
    assertTrue(await(service.invalidateSecurityKey(InvalidateSecurityKeyRequest(user, securityKey))))
    assertEquals(InvalidSecurityKeyResponse, await(service.validateSecurityKey(user, factory, securityKey)))
  }

  @Test def validateSecurityKeyAndPermissions(): Unit = {
    // Sales with no app passes through the first statement, and hq passes because neither
    // statement limits org hierarchies. Sales with web fails because the sales statement allows
    // only mobile and the web one only hr, so the expectations need one statement to allow every
    // asked value.
    val statements = Set(UserPermissionStatementDTO(sales.map(Set(_)), Some(Set(AppType("mobile"))), None),
                         UserPermissionStatementDTO(Some(Set(DepartmentType("hr"))), web.map(Set(_)), None))
    val user = create("permitted", 1, statements).username
    def check(app: Option[AppType], securityKey: SecurityKey = key("permitted")) =
      await(service.validateSecurityKeyAndPermissions(user, factory, securityKey, sales, app, Some(OrgHierarchyValue("hq"))))
    assertEquals(ValidSecurityKeyAndPermissions(statements), check(None))
    assertEquals(InvalidUserPermissions(statements), check(web))
    assertEquals(InvalidSecurityKeyResponse, check(None, SecurityKey("unknown")))
    // A user with no statements fails even when nothing is asked, and gets an empty set back.
    val unpermitted = create("unpermitted", 1).username
    assertEquals(InvalidUserPermissions(Set()),
                 await(service.validateSecurityKeyAndPermissions(unpermitted, factory, key("unpermitted"), None, None, None)))
  }

  @Test def getUserDetailsByOrganizationAndAccountIds(): Unit = {
    // Organization ids 70 and 71 are used by no other test, so other tests' users cannot enter
    // these lists.
    val created = create("org70", 70)
    val details = List(OrgUserDetails(created.accountId, created.username, 70))
    assertEquals(List(OrganizationIdToUsersResponse(71, Nil), OrganizationIdToUsersResponse(70, details)),
                 await(service.getUserDetailByOrganizationIds(UnifiedUsersByOrgIdsRequest(List(71, 70)))))
    assertEquals(details, await(service.getUserDetailsByAccountIds(UnifiedUsersByAccIdsRequest(List(created.accountId)))))
  }

  /**
   * Unlike the other stub routes, delete sits right under the service URL with no /api/v1 prefix.
   */
  @Test def deleteUserUrlIsDirectlyUnderServiceUrl(): Unit =
    assertEquals(s"http://127.0.0.1:$port/deleteuser", UnifiedAuthServiceEndpoints.deleteUserUrl)

  @Test def clientDetailsFromHeader(): Unit = {
    val request = FakeRequest().withHeaders("X-Client-Details" -> "app")
    assertEquals(Some(ClientDetails("app")), WithClientDetailsExtractor(identity)(request))
    assertEquals(None, WithClientDetailsExtractor(identity)(FakeRequest()))
  }

  /**
   * A throwaway Play server answers 200 on /200 and 201 elsewhere, both with body 1.
   */
  @Test def wsGetWithResponse(): Unit = play.core.server.Server.withRouterFromComponents() { c =>
    { case r => c.defaultActionBuilder(if (r.path == "/200") Ok("1") else Created("1")) }
  } { serverPort =>
    val helper = new WsClientHelper { val wsClient: WSClient = ws }
    val url = s"http://127.0.0.1:${serverPort.value}/"
    assertEquals(1, await(helper.wsGetWithResponse[Int](url + "200")))
    // The body 1 parses as an Int but not as a String, and a 201 is rejected even with a parsable
    // body.
    assertThrows(classOf[JsResultException], () => await(helper.wsGetWithResponse[String](url + "200")))
    assertThrows(classOf[InvalidResponseException], () => await(helper.wsGetWithResponse[Int](url + "201")))
  }
}
