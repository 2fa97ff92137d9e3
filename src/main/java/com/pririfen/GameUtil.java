/*
 * Declares an empty utility class with no fields or methods.
 */
package com.pririfen;

public class GameUtil {
}
