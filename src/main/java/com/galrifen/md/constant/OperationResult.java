package com.galrifen.md.constant;

/**
 * FILE_EXIST is kept apart from ERROR so a name clash can be told from a failure.
 */
public enum OperationResult {
    SUCCESS,//成功
    FILE_EXIST,//文件已存在
    ERROR;//错误
}
