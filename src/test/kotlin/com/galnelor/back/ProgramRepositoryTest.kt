/*
 * Feeds ProgramRepository hand-written sheet rows through a local SheetsServer and checks the
 * programs it builds. read writes the rows into a temp JSON file after two empty rows and serves
 * that file under the id sheet. It then blocks on the first list emitted. An id the server does
 * not serve makes the read fail.
 */
package com.galnelor.back

import com.galnelor.back.model.network.program.ProgramRepository
import org.junit.Assert.assertEquals
import org.junit.Test
import sheets.SheetsServer
import java.io.File

class ProgramRepositoryTest {

    private fun read(id: String, vararg rows: String) = File.createTempFile("sheet", ".json").let { file ->
        file.writeText("""{"sheets": {"Sheet1": [[], [], ${rows.joinToString()}]}}""")
        // use closes the server once the first list has been taken.
        SheetsServer("sheet", file).use { ProgramRepository(id, "key", it.url).requestPrograms().blockingFirst() }
    }

    @Test
    fun rowsBecomeProgramsAndLevels() {
        // The first row is a level with no program above it and must be dropped; a row with an id
        // starts a program, and the rows without one that follow are its levels.
        val programs = read(
            "sheet",
            """["", "", "", "", "9", "Orphan", "d", "r", "v", "0", "1 min"]""",
            """["p1", "Back", "About back", "gs://b/p1.png", "0", "Warm-up", "Easy", "a, b", "vid0", "0", "5 min", "10,x,30,"]""",
            """["", "", "", "", "2", "Hard one", "Hard", "c", "vid2", "1", "9 min"]""",
            """[]""",
            """["p2", "Neck", "About neck", "gs://b/p2.png"]"""
        )
        assertEquals(listOf("p1", "p2"), programs.map { it.id })
        // sortOrder is the row's index among the data rows: the orphan is 0, p1 is 1, and p2 is 4
        // because the empty row counts as 3.
        assertEquals(listOf(1, 4), programs.map { it.sortOrder })
        val p1 = programs[0]
        assertEquals(listOf("Back", "About back", "gs://b/p1.png"), listOf(p1.title, p1.description, p1.photo))
        val (warmUp, hard) = p1.levels
        assertEquals(listOf(0, 2), p1.levels.map { it.number })
        assertEquals(listOf("Warm-up", "Easy", "a, b", "vid0", "5 min"), with(warmUp) { listOf(title, description, results, videoId, duration) })
        // The tenth cell, 0 or 1, decides isFree: 0 gives a free level and 1 a paid one.
        assertEquals(listOf(true, false), listOf(warmUp.isFree, hard.isFree))
        // The checkpoint cell 10,x,30, keeps only the numbers 10 and 30; a missing cell gives an
        // empty list.
        assertEquals(listOf(10, 30), warmUp.checkPoints)
        assertEquals(emptyList<Int>(), hard.checkPoints)
        assertEquals(0, programs[1].levels.size)
    }

    @Test(expected = RuntimeException::class)
    fun aFailedReadEndsInAnError() {
        // Only the id sheet is served, so unknown-sheet fails, and blockingFirst rethrows the
        // failure as a RuntimeException.
        read("unknown-sheet", """["p1", "Back", "About back", "gs://b/p1.png"]""")
    }
}
