/*
 * Gson type token describing a HashMap with String keys and String values.
 */
package com.galrifen.bwsr.analyze

import com.google.gson.reflect.TypeToken
import java.util.HashMap

class HeaderMapType : TypeToken<HashMap<String, String>>()
