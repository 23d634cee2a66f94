package com.elvino.qrcode;

public interface QrCodeTag {
}
