/*
 * Stand-in for the recipe sheet host behind https://data.example, which can't be reached here: a local
 * HTTP server on this machine that serves the files of one folder (by default this one, with its sample
 * sheet Ricoh+Recipes.json), and an https URL handler, installed by the start and the tests, that sends
 * that host's requests to it. Other https hosts get no network.
 */
package sheethost

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler

object SheetHost {
    const val HOST = "data.example"

    /**
     * The folder whose files the host serves, by their names. It is kept JVM-wide, as the server and
     * the URL handler are, since each Robolectric sandbox loads this object again.
     */
    var folder: File
        get() = File(System.getProperty("sheethost.folder", "stubs/sheethost"))
        set(value) {
            System.setProperty("sheethost.folder", value.path)
        }

    fun install() {
        if (System.getProperty("sheethost.port") != null) return
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                val file = File(folder, exchange.requestURI.path.removePrefix("/"))
                val body = if (file.isFile) file.readBytes() else null
                exchange.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
                body?.let { exchange.responseBody.write(it) }
                exchange.close()
            }
            start()
        }
        val port = server.address.port
        System.setProperty("sheethost.port", "$port")
        URL.setURLStreamHandlerFactory { protocol ->
            if (protocol != "https") null else object : URLStreamHandler() {
                override fun openConnection(url: URL): URLConnection {
                    if (url.host != HOST) throw IOException("no network for ${url.host}")
                    // Requests go as plain HTTP to the loopback server, without the TLS that an
                    // https request to a real host would use.
                    return URL("http", "127.0.0.1", port, url.file).openConnection()
                }
            }
        }
    }
}
