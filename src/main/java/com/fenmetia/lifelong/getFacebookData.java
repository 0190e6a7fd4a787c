/*
 * Declares an empty public class with no fields or methods.
 */
package com.fenmetia.lifelong;

public class getFacebookData {
}
