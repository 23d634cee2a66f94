/*
 * Holds the transfer database and its transfer-record DAO in public static fields, shared by the
 * whole app.
 */
package com.elvino.file.transfer.protocol.db;

public final class DatabaseHolder {
    public static TransferObjectDatabase database;
    public static TransferObjectDao transferObjectDao;

}
