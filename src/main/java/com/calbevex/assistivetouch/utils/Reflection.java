/*
 * Declares an empty public class with no fields or methods.
 */
package com.calbevex.assistivetouch.utils;

public class Reflection {

}
