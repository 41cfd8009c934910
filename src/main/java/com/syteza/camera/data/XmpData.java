package com.syteza.camera.data;

/**
 * xmp数据类
 */
public class XmpData {
}
