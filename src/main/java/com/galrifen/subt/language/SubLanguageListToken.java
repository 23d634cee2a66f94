package com.galrifen.subt.language;

import com.google.gson.reflect.TypeToken;

import java.util.List;

// Gson type token for a list of SubLanguage.
public final class SubLanguageListToken extends TypeToken<List<? extends SubLanguage>> {}
