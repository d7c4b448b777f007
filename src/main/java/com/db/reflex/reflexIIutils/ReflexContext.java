package com.db.reflex.reflexIIutils;

/**
 * The running application, handed in by the library's caller.
 */
public interface ReflexContext {

    String getApplicationUser();

    String getApplicationName();
}
