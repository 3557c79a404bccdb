package nordalio.composeapp.generated.resources

import org.jetbrains.compose.resources.readResourceBytes

internal object Res {
  /**
   * Reads the file at [path] below composeResources/nordalio.composeapp.generated.resources/ on the
   * class path, e.g. `Res.readBytes("files/template.json")`.
   */
  suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/nordalio.composeapp.generated.resources/" + path)

  object drawable

  object string
}
