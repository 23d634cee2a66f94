// Danmaku quad: aPosition is in view pixels (y down); offsetX/offsetY are the item's translation, negated.
uniform mat4 uMVPMatrix;
uniform float offsetX;
uniform float offsetY;
uniform float offsetZ;
uniform float mViewWidth;
uniform float mViewHeight;
attribute vec3 aPosition;
attribute vec2 aTexCoor;
varying vec2 vTexCoor;
void main() {
    float x = (aPosition.x + offsetX) / mViewWidth * 2.0 - 1.0;
    float y = 1.0 - (aPosition.y - offsetY) / mViewHeight * 2.0;
    gl_Position = uMVPMatrix * vec4(x, y, aPosition.z + offsetZ, 1.0);
    vTexCoor = aTexCoor;
}
