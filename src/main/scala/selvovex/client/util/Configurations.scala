package selvovex.client.util

import com.typesafe.config.ConfigFactory

/**
 * Settings from Typesafe Config: system properties over application.conf over reference.conf.
 */
object Configurations {
  def getString(path: String): String = ConfigFactory.load().getString(path)
}
