/*
 * Exposes a reader's remaining lines as a one-pass iterator that reads one line ahead, so hasNext
 * only checks the held line.
 */
package com.miviro.miviRoBussiness.utilities

import java.io.BufferedReader
import java.util.NoSuchElementException

internal val BufferedReader.lines: Iterator<String>
    get() = object : Iterator<String> {
        // Each access to lines builds a new iterator, and each one reads a line from the shared
        // reader when it is created.
        var line = readLine()

        override fun next(): String {
            val line = line ?: throw NoSuchElementException()
            this.line = readLine()
            return line
        }

        override fun hasNext(): Boolean = line != null
    }
