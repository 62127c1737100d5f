/*
 * Loads the program list from a spreadsheet values endpoint and reads stored programs from the
 * default Realm. requestPrograms downloads the sheet as JSON and walks its rows in order. A row
 * with a non-blank first cell becomes a program, and a row with more than five cells becomes a
 * training attached to the most recently created program. A program's row index becomes its sort
 * order.
 */
package com.galnelor.back.model.network.program

import com.galnelor.back.model.data.Program
import com.galnelor.back.model.data.Training
import com.jayway.jsonpath.DocumentContext
import com.jayway.jsonpath.JsonPath

import io.reactivex.rxjava3.core.Observable
import io.realm.Realm
import io.realm.RealmList

import java.net.URL

/**
 * Репозиторий, предоставляющий доступ к сетевым и локальным
 * данным, связанным со списком программ
 */
class ProgramRepository(spreadsheetId: String, apiKey: String, sheetsUrl: String = SHEETS_URL) {

    /**
     * Requests columns A through L from sheet row 3 onward, with the API key passed as a query
     * parameter.
     */
    private val PROGRAMS_REQUEST_URL =
        "${sheetsUrl}/v4/spreadsheets/${spreadsheetId}/values/Sheet1!A3:L40000?key=${apiKey}"


    /**
     * Запросить у локальной БД весь список программ, отсортированный по порядку программы
     */
    fun getAllLocalPrograms(): List<Program> =
        Realm.getDefaultInstance().where(Program::class.java).sort("sortOrder").findAll().toList()

    /**
     * Запросить с сервера весь список программ
     */
    fun requestPrograms(): Observable<List<Program>> =
        Observable
            .fromSupplier {
                // The blocking download and parse run only when the Observable is subscribed, on
                // the subscriber's thread.
                val lessonJson = JsonPath.parse(URL(PROGRAMS_REQUEST_URL).openStream())
                val programs = mutableListOf<Program>()
                // Index i counts from the first requested row, so i = 0 is sheet row 3.
                val programsCount = lessonJson.read<Int>("$.values.length()")
                for (i in 0 until programsCount) {
                    if (!isEmptyRow(i, lessonJson)) {
                        // A row that has an id and more than five cells first creates a program,
                        // then the level check below attaches a training to that same program.
                        if (rowIsProgram(i, lessonJson)) {
                            programs.add(
                                createProgram(
                                    i,
                                    lessonJson
                                )
                            )
                        }
                        if (rowIsLevel(i, lessonJson)) {
                            val level =
                                createLevel(
                                    i,
                                    lessonJson
                                )
                            // A level row that comes before any program row is dropped because
                            // lastOrNull yields null.
                            programs.lastOrNull()?.apply {
                                levels?.add(level)
                            }
                        }
                    }
                }
                // sortOrder equals the row index, so this keeps the sheet's row order.
                programs.sortedBy { it.sortOrder }
            }

    private fun isEmptyRow(i: Int, lessonJson: DocumentContext): Boolean {
        val rowLength = lessonJson.read<Number>("$.values[$i].length()").toInt()
        return rowLength <= 0
    }

    private fun createProgram(i: Int, lessonJson: DocumentContext): Program {
        val id = lessonJson.read<String>("$.values[$i][0]")
        val title = lessonJson.read<String>("$.values[$i][1]")
        val description = lessonJson.read<String>("$.values[$i][2]")
        val picturePath = lessonJson.read<String>("$.values[$i][3]")
        return Program(
            id = id,
            sortOrder = i,
            title = title,
            description = description,
            photo = picturePath
        )
    }

    private fun rowIsLevel(i: Int, lessonJson: DocumentContext): Boolean {
        val rowLength = lessonJson.read<Int>("$.values[$i].length()")
        return rowLength > 5
    }

    /**
     * A row is a program only if cell A is non-null and non-blank, so an id made only of spaces
     * does not count.
     */
    private fun rowIsProgram(i: Int, lessonJson: DocumentContext): Boolean {
        val rowLength = lessonJson.read<Int>("$.values[$i].length()")
        if (rowLength > 0) {
            val id = lessonJson.read<String?>("$.values[$i][0]")
            if (id == null || id.isBlank()) {
                return false
            }
            return true
        }
        return false
    }

    /**
     * Columns E through K hold the number, title, description, results, video id, free flag and
     * duration. toInt throws if column E is not an integer.
     */
    private fun createLevel(i: Int, lessonJson: DocumentContext): Training {
        val trainingNum = lessonJson.read<String>("$.values[$i][4]")
        val title = lessonJson.read<String>("$.values[$i][5]")
        val description = lessonJson.read<String>("$.values[$i][6]")
        val results = lessonJson.read<String>("$.values[$i][7]")
        val videoId = lessonJson.read<String>("$.values[$i][8]")
        // isFree is true only when column J is exactly "0".
        val isFree = lessonJson.read<String>("$.values[$i][9]") == "0"
        val rowLength = lessonJson.read<Int>("$.values[$i].length()")
        val videoDuration = lessonJson.read<String>("$.values[$i][10]")
        // Column L is optional; without it the checkpoint text is empty.
        val checkpoints = if (rowLength > 11) {
            lessonJson.read<String>("$.values[$i][11]")
        } else ""
        // Pieces that do not parse are dropped, so "10, 20,30" yields [10, 30] because " 20"
        // fails, and an empty string yields an empty list.
        val checkPoints = checkpoints.split(",").map { it.toIntOrNull() }.filter { it != null }.map { it!! }
        return Training(
            number = trainingNum.toInt(),
            title = title,
            description = description,
            results = results,
            videoId = videoId,
            duration = videoDuration,
            isFree = isFree,
            checkPoints = RealmList(*checkPoints.toTypedArray())
        )
    }

    companion object {
        const val SHEETS_URL = "https://sheets.googleapis.com"
    }
}
