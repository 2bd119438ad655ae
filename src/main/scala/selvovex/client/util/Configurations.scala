package selvovex.client.util

import com.typesafe.config.ConfigFactory

/** Typesafe Config settings: system properties, then application.conf, then reference.conf. */
object Configurations {
  def getString(path: String): String = ConfigFactory.load().getString(path)
}
