/*
 * Declares a final class with no members of its own beyond what it inherits.
 */
package com.calbevex.easytouch.pink.util;

public final class LibraryStub extends com.b.a.a.h {
}
