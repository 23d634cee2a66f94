package com.galrifen.dl.http.protocol.parser.impl

import com.galrifen.dl.http.protocol.parser.MalformedInputException
import com.galrifen.dl.http.protocol.parser.StringParser
import com.galrifen.dl.http.servlet.ByteRange

/** Parses a Range header such as "bytes=0-499,1000-" into byte ranges; an open end is -1. */
class RangeHeaderParser : StringParser<List<ByteRange>> {
    override fun parse(input: String): List<ByteRange> {
        val spec = input.trim()
        if (!spec.startsWith("bytes=")) throw MalformedInputException("unsupported range unit: $input")
        val ranges = ArrayList<ByteRange>()
        for (part in spec.substring(6).split(',')) {
            val dash = part.indexOf('-')
            if (dash < 0) throw MalformedInputException("malformed range: $input")
            val from = part.substring(0, dash).trim().toLongOrNull() ?: throw MalformedInputException("malformed range: $input")
            val toText = part.substring(dash + 1).trim()
            val to = if (toText.isEmpty()) -1L else toText.toLongOrNull() ?: throw MalformedInputException("malformed range: $input")
            ranges.add(ByteRange(from, to))
        }
        return ranges
    }
}
