/*
 * A shared function that returns each path string exactly as given.
 */
package com.galrifen.md.repository

class IdentityStringMapper : Function1<String, String> {
    override fun invoke(path: String): String {
        return path
    }

    companion object {
        val INSTANCE = IdentityStringMapper()
    }
}
