// Stand-in for BGAQRCode's ScanBoxView (not served): the scan frame's place and size within QRCodeView.
package cn.bingoogolapple.qrcode.core;

public class ScanBoxView {
    private int topOffset;
    private int rectWidth;

    ScanBoxView(int rectWidth) {
        this.rectWidth = rectWidth;
    }

    public void setTopOffset(int topOffset) {
        this.topOffset = topOffset;
    }

    public int getTopOffset() {
        return topOffset;
    }

    public int getRectWidth() {
        return rectWidth;
    }
}
