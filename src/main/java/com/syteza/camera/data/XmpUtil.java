/*
 * Empty utility class in the data package; it declares no members.
 */
package com.syteza.camera.data;

public class XmpUtil {
}
