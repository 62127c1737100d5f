// Stand-in for the Google Sheets values API (sheets.googleapis.com), for runs and tests: an HTTP server on
// 127.0.0.1 at a free port that answers GET /v4/spreadsheets/{id}/values/{sheet}!{A1:B2} with
// {"values": [...]}, the rows and columns of that range from a JSON file {"sheets": {"Sheet1": [[...]]}},
// trailing empty cells and rows left out as the real API does. Anything else is 404.
package sheets

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class SheetsServer(private val spreadsheetId: String, sheetFile: File) : AutoCloseable {
    private val sheets = JsonParser.parseString(sheetFile.readText()).asJsonObject.getAsJsonObject("sheets")
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** The address to give ProgramRepository in place of https://sheets.googleapis.com. */
    val url: String get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val body = URLDecoder.decode(exchange.requestURI.rawPath, "UTF-8").let { values(it) }
            val bytes = (body ?: "{\"error\": {\"code\": 404}}").toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            // The query string, key included, is ignored; the real API refuses requests lacking a
            // key or token.
            exchange.sendResponseHeaders(if (body == null || exchange.requestMethod != "GET") 404 else 200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    private fun values(path: String): String? {
        // Whole-column ranges like A:B and unknown sheets give 404 here; the real API accepts the
        // first and answers 400 to the second.
        val match = PATH.matchEntire(path) ?: return null
        val (id, sheet, fromCol, fromRow, toCol, toRow) = match.destructured
        if (id != spreadsheetId) return null
        val rows = sheets.getAsJsonArray(sheet) ?: return null
        val columns = column(fromCol)..column(toCol)
        val values = (fromRow.toInt() - 1 until minOf(toRow.toInt(), rows.size())).map { r ->
            val row = rows[r].asJsonArray
            columns.filter { it < row.size() }.map { row[it].asString }.dropLastWhile { it.isEmpty() }
        }.dropLastWhile { it.isEmpty() }
        return JsonObject().apply {
            addProperty("range", "$sheet!$fromCol$fromRow:$toCol$toRow")
            add("values", JsonArray().apply { values.forEach { row -> add(JsonArray().apply { row.forEach { add(it) } }) } })
        }.toString()
    }

    private fun column(letters: String) = letters.fold(0) { n, c -> n * 26 + (c - 'A' + 1) } - 1

    override fun close() = server.stop(0)

    companion object {
        private val PATH = Regex("/v4/spreadsheets/([^/]+)/values/([^!]+)!([A-Z]+)(\\d+):([A-Z]+)(\\d+)")
    }
}
