package com.galrifen.bwsr.parse.analyzer;

/**
 * 见 {@link AbsAnalyzer}
 */
public final class SiteAnalyzer extends AbsAnalyzer {
}
