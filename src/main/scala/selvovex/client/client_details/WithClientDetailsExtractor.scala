/*
 * Reads the x-client-details header from the implicit request, converts it with
 * ClientDetails.fromString, and passes the Option to f; an absent header gives None.
 */
package selvovex.client.client_details

object WithClientDetailsExtractor {
  private val clientDetailsHeaderName = "x-client-details"

  def apply[R](f: Option[ClientDetails] => R)(implicit requestHeader: play.api.mvc.RequestHeader): R = {
    f(
      requestHeader.headers.get(clientDetailsHeaderName)
        .map(ClientDetails.fromString)
    )
  }
}
