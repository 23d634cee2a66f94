package com.elvino.file.transfer.controller;

/**
 * No methods; implementations carry no contract beyond this type.
 */
public interface TransferController {
}
