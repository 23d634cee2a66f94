/*
 * Gives Gson the full generic List of HotSearchInfo type for parsing.
 */
package com.galrifen.player.search.viewmodel

import com.google.gson.reflect.TypeToken
import com.galrifen.player.search.data.HotSearchInfo

class HotSearchListType : TypeToken<List<HotSearchInfo>>()
