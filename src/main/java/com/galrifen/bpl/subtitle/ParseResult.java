package com.galrifen.bpl.subtitle;

public class ParseResult {
  //0 성공 ,-1 에러, -2 exception error, -3 no strings
  public int resultCode;
  public String path;//파일 경로
  public String format;
  public Subtitle subtitle;
  public String errorMessage;
  public long parseTime;
  /**
   * Raw start of the file, filled only when resultCode is below -1.
   */
  public String content;
}
