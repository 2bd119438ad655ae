package selvovex.client.client_details

/** The value of the x-client-details request header. */
case class ClientDetails(value: String)

object ClientDetails {
  def fromString(value: String): ClientDetails = ClientDetails(value)
}
