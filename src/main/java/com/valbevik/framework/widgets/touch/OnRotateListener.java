/*
 * Package-private callback for a change of rotation angle at a given point.
 */
package com.valbevik.framework.widgets.touch;

interface OnRotateListener {
    void onRotate(float deltaAngle, float x, float y);
}
