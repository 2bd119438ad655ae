/*
 * Sends JSON requests through the implementing class's WSClient and decodes the replies into typed
 * values. Both public calls build a request, send it, and then parse the response with
 * parseResponse on the global execution context. Any status other than 200 fails the Future with
 * InvalidResponseException.
 */
package selvovex.client.util

import play.api.libs.json.{Json, Reads, Writes}
import play.api.libs.ws.{WSClient, WSRequest, WSResponse}
import play.api.libs.ws.JsonBodyWritables._

import scala.concurrent.Future
import scala.concurrent.ExecutionContext.Implicits._

trait WsClientHelper {
  import WsClientHelper._

  def wsClient: WSClient

  /**
   * Serializes body with Writes[T] and sends it as the POST body.
   */
  final def wsPostWithResponse[T, R](url: String, body: T)(implicit writes: Writes[T], reads: Reads[R]): Future[R] = {
    prepareWSRequest(url)(identity)
      .post(Json.toJson(body))
      .map(parseResponse[R])
  }

  final def wsGetWithResponse[R](url: String)(implicit reads: Reads[R]): Future[R] = {
    prepareWSRequest(url)(identity)
      .get()
      .map(parseResponse[R])
  }
  /**
   * The transformation can add headers or timeouts before sending; the public calls pass identity.
   */
  protected final def prepareWSRequest(url: String)(withTransformation: WSRequest => WSRequest): WSRequest = {
    withTransformation(wsClient.url(url))
  }

  protected final def parseResponse[T](wsResponse: WSResponse)(implicit reads: Reads[T]): T = {
    // Only exactly 200 counts as success, so 201 or 204 also throw.
    if (wsResponse.status == 200) {
      // A body that doesn't match Reads[T] throws here too, failing the Future.
      wsResponse.json.as[T]
    } else {
      throw InvalidResponseException(wsResponse)
    }
  }
}

object WsClientHelper {
  case class InvalidResponseException(response: WSResponse) extends Exception(s"Invalid response status: ${response.status}, can't process. Response body: ${response.body}")
}
